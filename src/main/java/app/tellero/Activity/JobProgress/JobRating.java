/*
 * Shows one job's details to a vendor and lets the vendor rate the job and its customer with
 * stars, feedback text and up to three completion photos. onCreate binds the views and sends a
 * details request. SuccessResponse fills the screen from the reply, stores the customer id in the
 * logindetails preferences, and shows either the rating form or the rating already given. Each
 * photo slot runs a permission chain (storage, then camera), a camera-or-gallery picker, the
 * cropper and a save to internal storage; rate() then uploads the three saved paths. Job photos
 * and completion photos share ZoomImageSliderActivity.imageList, so one viewer can page through
 * both.
 */
package app.tellero.Activity.JobProgress;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.tellero.Activity.Chat.ChatWindow;
import app.tellero.Activity.Payment.PaymentReceipt;
import app.tellero.Activity.Payment.PaymentSuccessfull;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.Utils.Constant;
import app.tellero.Utils.ZoomImageSliderActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets both network callbacks through IJSONParseListener. The int request_type passed back tells a
 * details reply from a rating reply, so one listener serves every request this screen sends.
 */
public class JobRating extends AppCompatActivity implements IJSONParseListener {

    Context context;
    LinearLayout red_progressbar_container;
    FrameLayout upload_pic_one_job_rating, upload_pic_two_job_rating, upload_pic_three_job_rating;
    ImageView image_one_job_rating, image_two_job_rating, image_three_job_rating;
    TextView submit_btn_job_rating, time_job_rating;
    ScaleRatingBar raingbar_job_rating;
    ImageView back_btn_job_rating;
    EditText feedback_job_rating;
    TextView timing_constraints_job_rating, view_receipt_job_rating, download_invoice_job_rating;
    TextView job_details_job_rating, address_job_rating, customer_name_job_rating, send_joblink_job_rating;
    ImageView imageone_job_rating, imagetwo_job_rating, imagethree_job_rating, customer_icon_job_rating,imgHelp;
    FrameLayout chat_btn_job_rating, call_btn_job_rating;
    LinearLayout layout_given_completion_details_job_rating, layout_details_job_rating,layout_view_receipt_job_rating,job_info_job_rating;
    ScaleRatingBar given_ratingbyvendor_job_rating;
    TextView rated_customer_name_job_rating, feedback_givenbyvendor_job_rating,job_amount_job_rating,job_duration_job_rating;
    ImageView job_completion_showpic_one_jobrating, job_completion_showpic_two_jobrating, job_completion_showpic_three_jobrating;
    FrameLayout layout_job_completion_photos_and_rate,job_details_dropdown_job_rating;
    ImageView image_job_details_job_rating_arrow;
    TextView text_job_completion_details_job_rating;
    /**
     * Request code for the capture intent in startActivityForResult. The cropper answers with its
     * own code, which onActivityResult checks separately.
     */
    int CAMERA_REQUEST = 1001;
    /**
     * RATE_JOB and GET_JOBDETAILS_BYID are request_type tags handed to getResponse and echoed back
     * to SuccessResponse. They share values with camera_request and write_ex_request, but those
     * arrive through onRequestPermissionsResult, so the two sets never meet.
     */
    int PICK_IMAGE_REQUEST = 1002, RATE_JOB = 101, GET_JOBDETAILS_BYID = 102;
    ProgressDialog pDialog;
    SharedPreferences logindetails,paymentdetails;
    /**
     * flag_image is "one", "two" or "three". It is set by the slot the user tapped and read only
     * when the cropped image returns, so it decides which slot gets the picture.
     * customer_phonenumber stays empty until the details reply arrives.
     */
    String flag_image = "",customer_phonenumber ="";
    /**
     * Local paths of the saved completion photos, where an empty string means the slot holds no
     * picture. mCurrentPhotoPath is the file the camera writes into; getPictureFile sets it before
     * capture and onActivityResult reads it back.
     */
    String imgfilepathone = "", imgfilepathtwo = "", imgfilepaththree = "",mCurrentPhotoPath="";
    String jobphotosone = "", jobphotostwo = "", jobphotosthree = "";
    /**
     * Number of job photos in the shared zoom list, recorded before any completion photo is
     * appended. For example, with two job photos it is 2, so the first completion photo sits at
     * index 2.
     */
    int jobImageCount = 0;
    ProgressBar progressbar_green_jobrating;

    TextView accepted_text_jobrating,enroute_text_jobrating,inprogress_text_jobrating,completed_text_jobrating;



    /**
     * Permission request code for the help popup's call button; the call is placed from its
     * result.
     */
    final int REQUEST_CALL = 2000;

    /**
     * Chooses what a granted camera permission does in onRequestPermissionsResult. True launches
     * the capture intent directly; false goes on to ask for storage and then opens chat.
     */
    boolean isForCam = false;

    /**
     * Permission request codes that requestPermission uses for the chat flow. The photo slots use
     * the literal codes 0 (camera) and 2 (storage) instead.
     */
    public static final int camera_request = 101, write_ex_request = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_rating);
        context = this;
        // initView must run before getJobDetails because it loads the logindetails preferences,
        // which the request reads its ids and token from. It also binds the views that the reply
        // fills.
        initView();
        getJobDetails();
        submit_btn_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate();
            }
        });
        // Each slot first records which slot is the target, then starts the storage-then-camera
        // permission chain that ends in the picker dialog.
        upload_pic_one_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag_image = "one";
                takePermission();
            }
        });
        upload_pic_two_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag_image = "two";
                takePermission();
            }
        });
        upload_pic_three_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag_image = "three";
                takePermission();
            }
        });

        // Job photo taps pass a fixed position as a string, matching the order in which the
        // details reply appends job photos to the shared list.
        imageone_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JobRating.this, ZoomImageSliderActivity.class);
                intent.putExtra("pos", "0");
                startActivity(intent);
            }
        });
        imagetwo_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JobRating.this, ZoomImageSliderActivity.class);
                intent.putExtra("pos", "1");
                startActivity(intent);
            }
        });
        imagethree_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JobRating.this, ZoomImageSliderActivity.class);
                intent.putExtra("pos", "2");
                startActivity(intent);
            }
        });


        // Completion photos are appended to the same list after the job photos, so their indexes
        // start after the job photos' count.
        job_completion_showpic_one_jobrating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JobRating.this, ZoomImageSliderActivity.class);
                intent.putExtra("pos", String.valueOf(jobImageCount));
                startActivity(intent);

            }
        });

        job_completion_showpic_two_jobrating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JobRating.this, ZoomImageSliderActivity.class);
                intent.putExtra("pos", String.valueOf(jobImageCount + 1));
                startActivity(intent);
            }
        });
        job_completion_showpic_three_jobrating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JobRating.this, ZoomImageSliderActivity.class);
                intent.putExtra("pos", String.valueOf(jobImageCount + 2));
                startActivity(intent);
            }
        });
        // With Constant.JOBDONEFLAG set, the flag is cleared and this screen finishes, returning
        // to whatever started it. Otherwise the dashboard is started and this screen stays in the
        // back stack beneath it.
        back_btn_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constant.JOBDONEFLAG)
                {
                    Constant.JOBDONEFLAG=false;
                    finish();
                }
                else {
                    startActivity(new Intent(JobRating.this, DashboardActivity.class));
                }
            }
        });
        view_receipt_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(JobRating.this, PaymentReceipt.class));
            }
        });
        chat_btn_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isForCam false means a granted camera result opens chat after also requesting
                // storage, not the camera; chat starts from the storage result.
                isForCam = false;
                requestPermission("cam");
                // The chat statics are set right away, before any permission answer. The storage
                // result that later opens ChatWindow sets them again from the same sources.
                ChatWindow.DEFAULT_CHANNEL_SID = logindetails.getString("job_id","");
                ChatWindow.job_id = logindetails.getString("job_id","");
                ChatWindow.customerName = customer_name_job_rating.getText().toString();
            }
        });

        // Toggles the job info section and swaps the arrow drawable to match the new state.
        job_details_dropdown_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (job_info_job_rating.getVisibility() == View.VISIBLE) {
                    job_info_job_rating.setVisibility(View.GONE);
                    image_job_details_job_rating_arrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow_cities));
                } else {
                    job_info_job_rating.setVisibility(View.VISIBLE);
                    image_job_details_job_rating_arrow.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow_cities));
                }
            }
        });
        call_btn_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed. Until the details reply arrives, the number is empty.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", customer_phonenumber, null));
                startActivity(intent);
            }
        });
        download_invoice_job_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(JobRating.this, PaymentSuccessfull.class));

            }
        });

        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh popup on each tap; each of its three buttons dismisses it before
                // acting.
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.dialog_help, null);

                final PopupWindow popupWindow = new PopupWindow(
                        popupView,
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        true
                );

                TextView txtCancel = (TextView) popupView.findViewById(R.id.txtCancel);
                TextView txtCallUs = (TextView) popupView.findViewById(R.id.txtCallUs);
                TextView txtMailUs = (TextView) popupView.findViewById(R.id.txtMailUs);

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                txtCallUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // The call itself is placed from the REQUEST_CALL branch of
                        // onRequestPermissionsResult once CALL_PHONE is granted.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                    }
                });
                txtMailUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // Opens a chooser of the apps that handle mailto links.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@vendorhub.example"));
                        startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
                    }
                });
                // Anchors the popup below the help icon, shifted up by 180 pixels.
                popupWindow.showAsDropDown(v, 0, -180, 0);
            }


        });


    }

    void initView() {
        // The zoom list is static and outlives this screen, so it is emptied first. Otherwise
        // photos from a previously viewed job would shift every index this screen passes to the
        // viewer.
        ZoomImageSliderActivity.imageList.clear();
        paymentdetails=getSharedPreferences("paymentdetails",Context.MODE_PRIVATE);
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        job_duration_job_rating=findViewById(R.id.job_duration_job_rating);
        job_amount_job_rating=findViewById(R.id.job_amount_job_rating);
        submit_btn_job_rating = findViewById(R.id.submit_btn_job_rating);
        upload_pic_one_job_rating = findViewById(R.id.upload_pic_one_job_rating);
        upload_pic_two_job_rating = findViewById(R.id.upload_pic_two_job_rating);
        upload_pic_three_job_rating = findViewById(R.id.upload_pic_three_job_rating);
        image_one_job_rating = findViewById(R.id.image_one_job_rating);
        image_two_job_rating = findViewById(R.id.image_two_job_rating);
        image_three_job_rating = findViewById(R.id.image_three_job_rating);
        raingbar_job_rating = findViewById(R.id.raingbar_job_rating);
        feedback_job_rating = findViewById(R.id.feedback_job_rating);
        timing_constraints_job_rating = findViewById(R.id.timing_constraints_job_rating);
        time_job_rating = findViewById(R.id.time_job_rating);
        job_details_job_rating = findViewById(R.id.job_details_job_rating);
        address_job_rating = findViewById(R.id.address_job_rating);
        imageone_job_rating = findViewById(R.id.imageone_job_rating);
        imagetwo_job_rating = findViewById(R.id.imagetwo_job_rating);
        imagethree_job_rating = findViewById(R.id.imagethree_job_rating);
        customer_icon_job_rating = findViewById(R.id.customer_icon_job_rating);
        customer_name_job_rating = findViewById(R.id.customer_name_job_rating);
        send_joblink_job_rating = findViewById(R.id.send_joblink_job_rating);
        chat_btn_job_rating = findViewById(R.id.chat_btn_job_rating);
        call_btn_job_rating = findViewById(R.id.call_btn_job_rating);
        layout_given_completion_details_job_rating = findViewById(R.id.layout_given_completion_details_job_rating);
        layout_details_job_rating = findViewById(R.id.layout_details_job_rating);
        given_ratingbyvendor_job_rating = findViewById(R.id.given_ratingbyvendor_job_rating);
        rated_customer_name_job_rating = findViewById(R.id.rated_customer_name_job_rating);
        feedback_givenbyvendor_job_rating = findViewById(R.id.feedback_givenbyvendor_job_rating);
        job_completion_showpic_one_jobrating = findViewById(R.id.job_completion_showpic_one_jobrating);
        job_completion_showpic_two_jobrating = findViewById(R.id.job_completion_showpic_two_jobrating);
        job_completion_showpic_three_jobrating = findViewById(R.id.job_completion_showpic_three_jobrating);
        back_btn_job_rating = findViewById(R.id.back_btn_job_rating);
        view_receipt_job_rating = findViewById(R.id.view_receipt_job_rating);
        download_invoice_job_rating = findViewById(R.id.download_invoice_job_rating);
        job_info_job_rating = findViewById(R.id.job_info_job_rating);
        job_details_dropdown_job_rating = findViewById(R.id.job_details_dropdown_job_rating);
        image_job_details_job_rating_arrow = findViewById(R.id.image_job_details_job_rating_arrow);
        layout_job_completion_photos_and_rate = findViewById(R.id.layout_job_completion_photos_and_rate);
        layout_view_receipt_job_rating = findViewById(R.id.layout_view_receipt_job_rating);
        text_job_completion_details_job_rating = findViewById(R.id.text_job_completion_details_job_rating);
        progressbar_green_jobrating = findViewById(R.id.progressbar_green_jobrating);
        red_progressbar_container = findViewById(R.id.red_progressbar_container);
        accepted_text_jobrating = findViewById(R.id.accepted_text_jobrating);
        enroute_text_jobrating = findViewById(R.id.enroute_text_jobrating);
        inprogress_text_jobrating = findViewById(R.id.inprogress_text_jobrating);
        completed_text_jobrating = findViewById(R.id.completed_text_jobrating);
        imgHelp=findViewById(R.id.imgHelp);


    }

    /**
     * Sends the vendor id, job id and job type with the stored access token, and
     * GET_JOBDETAILS_BYID routes the reply. The progress dialog shown here is closed by whichever
     * callback answers.
     */
    void getJobDetails() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle params = new Bundle();
        params.putString("vendor_id", logindetails.getString("id", ""));
        params.putString("job_id", logindetails.getString("job_id", ""));
        params.putString("job_type", Constant.JOB_TYPE);
        ShowProgressDilog(JobRating.this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorhub.example/api/VendorApi/getJobDetailsById", GET_JOBDETAILS_BYID, this, params, false, logindetails.getString("access_token", ""));
    }

    /**
     * Posts the rating: the star value as a float string (4 stars gives "4.0"), the feedback text
     * under the key "feednack", and the customer id that the details reply saved to preferences.
     * Rating before that reply lands therefore sends an older or empty customer id.
     */
    void rate() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle params = new Bundle();
        params.putString("vendor_id", logindetails.getString("id", ""));
        params.putString("job_id", logindetails.getString("job_id", ""));
        params.putString("customer_id", logindetails.getString("customer_id", ""));
        params.putString("rate", String.valueOf(raingbar_job_rating.getRating()));
        params.putString("feednack", feedback_job_rating.getText().toString());
        // The three paths start as empty strings and are only reassigned from SaveImageToFiles,
        // which returns a path or an empty string, so this check passes on every call and all
        // three slots are always handed to setFile, including empty ones for slots the user never
        // filled.
        if (imgfilepathone != null && imgfilepathtwo != null && imgfilepaththree != null) {
            jsonRequestResponse.setFile("completion_image_one", imgfilepathone, "completion_image_two", imgfilepathtwo, "completion_image_three", imgfilepaththree, 3);
        }
        ShowProgressDilog(JobRating.this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorhub.example/api/VendorApi/doRateAndFeedbackTheJob", RATE_JOB, this, params, false, logindetails.getString("access_token", ""));
    }

    /**
     * Creates a new dialog on every call and keeps only the latest in pDialog, so DismissProgress
     * closes only that one. The custom layout is set after show() because the dialog installs its
     * own layout when first shown, which would replace one set earlier. setCancelable(false) keeps
     * back from closing it until a callback does.
     */
    void ShowProgressDilog(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);

    }

    /**
     * Guards against a dialog that was never created or is already closed, since every callback
     * calls this.
     */
    void DismissProgress() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void ErrorResponse(VolleyError error, int request_type) {
        DismissProgress();
        // TimeoutError and NoConnectionError are tested before NetworkError because Volley's
        // NoConnectionError is a NetworkError subclass. In the reverse order, a lost connection
        // would get the generic network message. Any other VolleyError type closes the dialog
        // without an alert.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Constant.showErrorAlert(JobRating.this, "Connection Timed Out");

        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(JobRating.this, "Authorization failure");

        } else if (error instanceof ServerError) {
            Constant.showErrorAlert(JobRating.this, "Please retry after some time");

        } else if (error instanceof NetworkError) {
            Constant.showErrorAlert(JobRating.this, "Network Error");

        }
    }

    @Override
    public void SuccessResponse(JSONObject object, int request_type) {
        DismissProgress();
        // On success the form is swapped for the read-only summary, which is filled from the local
        // inputs rather than from the server reply.
        if (request_type == RATE_JOB) {
            System.out.println("RatingActivity -------- " + object.toString());
            try {
                if (object.getString("status").equalsIgnoreCase("success")) {
                    layout_details_job_rating.setVisibility(View.GONE);
                    layout_given_completion_details_job_rating.setVisibility(View.VISIBLE);
                    rated_customer_name_job_rating.setText("You rated " + customer_name_job_rating.getText().toString());
                    given_ratingbyvendor_job_rating.setRating(raingbar_job_rating.getRating());
                    feedback_givenbyvendor_job_rating.setText(feedback_job_rating.getText().toString());
                    // Each filled slot is decoded from its saved file at full size and appended to
                    // the zoom list after the job photos. An empty slot gets the placeholder and
                    // adds nothing to the list.
                    if (!imgfilepathone.equalsIgnoreCase("")) {
                        File imgFile = new File(imgfilepathone);
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        job_completion_showpic_one_jobrating.setImageBitmap(myBitmap);
                        ZoomImageSliderActivity.imageList.add(imgfilepathone);
                    } else {
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(job_completion_showpic_one_jobrating);
                    }
                    if (!imgfilepathtwo.equalsIgnoreCase("")) {
                        File imgFile = new File(imgfilepathtwo);
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        job_completion_showpic_two_jobrating.setImageBitmap(myBitmap);
                        ZoomImageSliderActivity.imageList.add(imgfilepathtwo);
                    } else {
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(job_completion_showpic_two_jobrating);
                    }

                    if (!imgfilepaththree.equalsIgnoreCase("")) {
                        File imgFile = new File(imgfilepaththree);
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        job_completion_showpic_three_jobrating.setImageBitmap(myBitmap);
                        ZoomImageSliderActivity.imageList.add(imgfilepaththree);
                    } else {
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(job_completion_showpic_three_jobrating);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (request_type == GET_JOBDETAILS_BYID) {
            System.out.println("Response for get job details by id ------- " + object.toString());
            try {
                if (object.getString("status").equalsIgnoreCase("success")) {

                    // getString throws on a missing key. A reply that lacks any field below stops
                    // the fill at that point, leaving earlier fields set and later ones untouched,
                    // and the catch at the end swallows the exception.
                    JSONObject jobDetails = object.getJSONObject("data");
                    time_job_rating.setText(jobDetails.getString("job_timing"));
                    timing_constraints_job_rating.setText(jobDetails.getString("timing_constraint"));
                    job_details_job_rating.setText(jobDetails.getString("job_description"));
                    address_job_rating.setText(jobDetails.getString("job_unit") + " , " + jobDetails.getString("job_address"));
                    customer_name_job_rating.setText(jobDetails.getString("first_name") + " " + jobDetails.getString("last_name"));
                    customer_phonenumber = jobDetails.getString("phone");
                    // The customer id is saved because rate() reads it from preferences rather
                    // than from this reply.
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("customer_id", jobDetails.getString("customer_id"));
                    editor.apply();
                    jobphotosone = jobDetails.getString("image_one");
                    jobphotostwo = jobDetails.getString("image_two");
                    jobphotosthree = jobDetails.getString("image_three");


                    // Only non-empty photo URLs are appended to the zoom list, in the order one,
                    // two, three; empty ones show the placeholder instead.
                    if (!jobDetails.getString("image_one").equalsIgnoreCase("")) {
                        Picasso.with(this).load(jobDetails.getString("image_one")).resize(100, 100).centerCrop().into(imageone_job_rating);
                        ZoomImageSliderActivity.imageList.add(jobDetails.getString("image_one"));
                    } else {
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(imageone_job_rating);
                    }
                    if (!jobDetails.getString("image_two").equalsIgnoreCase("")) {
                        Picasso.with(this).load(jobDetails.getString("image_two")).resize(100, 100).centerCrop().into(imagetwo_job_rating);
                        ZoomImageSliderActivity.imageList.add(jobDetails.getString("image_two"));
                    } else {
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(imagetwo_job_rating);
                    }
                    if (!jobDetails.getString("image_three").equalsIgnoreCase("")) {
                        Picasso.with(this).load(jobDetails.getString("image_three")).resize(100, 100).centerCrop().into(imagethree_job_rating);
                        ZoomImageSliderActivity.imageList.add(jobDetails.getString("image_three"));
                    } else {
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(imagethree_job_rating);
                    }

                    JSONObject completion_details=jobDetails.getJSONObject("completion_details");
                    // Taken after the three job photos and before any completion photo, so it is
                    // the index of the first completion photo. For example, a job with only photos
                    // one and three gives 2.
                    jobImageCount = ZoomImageSliderActivity.imageList.size();
                    // An empty completion object means the job has no completion record yet, so
                    // the duration and completion photos are left alone.
                    if(completion_details.length()!=0) {
                        job_duration_job_rating.setText(completion_details.getString("edited_duration_formatted"));
                        if(!completion_details.getString("completion_image_one").equalsIgnoreCase("")) {
                            Picasso.with(this).load(completion_details.getString("completion_image_one")).resize(100, 100).centerCrop().into(job_completion_showpic_one_jobrating);
                            ZoomImageSliderActivity.imageList.add(completion_details.getString("completion_image_one"));
                        }
                        else {
                            Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(job_completion_showpic_one_jobrating);
                        }
                        if(!completion_details.getString("completion_image_two").equalsIgnoreCase("")) {
                            Picasso.with(this).load(completion_details.getString("completion_image_two")).resize(100, 100).centerCrop().into(job_completion_showpic_two_jobrating);
                            ZoomImageSliderActivity.imageList.add(completion_details.getString("completion_image_two"));
                        }
                        else {
                            Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(job_completion_showpic_two_jobrating);
                        }
                        if(!completion_details.getString("completion_image_three").equalsIgnoreCase("")) {
                            Picasso.with(this).load(completion_details.getString("completion_image_three")).resize(100, 100).centerCrop().into(job_completion_showpic_three_jobrating);
                            ZoomImageSliderActivity.imageList.add(completion_details.getString("completion_image_three"));
                        }
                        else {
                            Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(job_completion_showpic_three_jobrating);
                        }
                    }

                    // The amount is shown with a dollar sign only when payment details are
                    // present. For example, total_amount "45" shows as "$45".
                    JSONObject payment_details=jobDetails.getJSONObject("payment_details");
                        if(payment_details.length()!=0) {
                            job_amount_job_rating.setText("$" + payment_details.getString("total_amount"));
                    }

                    // A cancelled job hides the completion, rating, summary and receipt sections
                    // and the chat button. It sets the green bar to 20, shows the red bar,
                    // relabels the first step Cancelled and hides the later step labels. Rate
                    // details are not read in this branch.
                    if(jobDetails.getString("sub_status").equalsIgnoreCase("cancelled"))
                    {
                        layout_job_completion_photos_and_rate.setVisibility(View.GONE);
                        layout_details_job_rating.setVisibility(View.GONE);
                        layout_given_completion_details_job_rating.setVisibility(View.GONE);
                        layout_view_receipt_job_rating.setVisibility(View.GONE);
                        text_job_completion_details_job_rating.setVisibility(View.GONE);
                        progressbar_green_jobrating.setProgress(20);
                        red_progressbar_container.setVisibility(View.VISIBLE);
                        accepted_text_jobrating.setText("Cancelled");
                        accepted_text_jobrating.setTextColor(Color.parseColor("#D80505"));
                        enroute_text_jobrating.setVisibility(View.INVISIBLE);
                        inprogress_text_jobrating.setVisibility(View.INVISIBLE);
                        completed_text_jobrating.setVisibility(View.INVISIBLE);
                        chat_btn_job_rating.setVisibility(View.GONE);
                    }
                    else {
                        JSONObject rate_details = jobDetails.getJSONObject("rate_details");
                        // An empty rate_details object means no rating has been given yet, so the
                        // form is shown. Otherwise the saved rating is shown read-only, with the
                        // rating string parsed as a float, e.g. "4.5" becomes 4.5 stars.
                        if (rate_details.length() == 0) {
                            layout_details_job_rating.setVisibility(View.VISIBLE);
                            layout_given_completion_details_job_rating.setVisibility(View.GONE);

                        } else {
                            layout_details_job_rating.setVisibility(View.GONE);
                            layout_given_completion_details_job_rating.setVisibility(View.VISIBLE);
                            rated_customer_name_job_rating.setText("You rated " + customer_name_job_rating.getText().toString());
                            given_ratingbyvendor_job_rating.setRating(Float.parseFloat(rate_details.getString("rating")));
                            feedback_givenbyvendor_job_rating.setText(rate_details.getString("feedback"));
                        }
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray object, int request_type) {
        DismissProgress();
        Constant.showErrorAlert(JobRating.this, "Please retry after some time");

    }

    @Override
    public void SuccessResponseRaw(String object, int request_type) {
        DismissProgress();
        Constant.showErrorAlert(JobRating.this, "Please retry after some time");

    }

    /**
     * Asks whether to use the camera or the gallery. Both results go to onActivityResult, which
     * passes the image to the cropper. The dialog also closes on an outside touch, and then
     * nothing is started.
     */
    void TakeImage() {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Take Image");
        builder.setMessage("Please Choose option");
        builder.setCancelable(false);
        builder.setPositiveButton("CAMERA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // On this path the camera gets a file URI from getPictureFile through
                    // EXTRA_OUTPUT, so it writes the full-size photo to mCurrentPhotoPath. The
                    // authority string must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = getPictureFile();
                        } catch (IOException ex) {
                            // If the file cannot be created, the camera is not opened.
                            return;
                        }
                        if (photoFile != null) {
                            Uri photoURI = FileProvider.getUriForFile(JobRating.this, "app.tellero.fileprovider", photoFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(intent, CAMERA_REQUEST);
                        }
                    }
                } else {
                    // Below Lollipop no output file is given, so the camera returns a small bitmap
                    // in the result's "data" extra, which onActivityResult saves itself.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                    }
                }
            }
        });
        builder.setNegativeButton("GALLERY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picks from the shared image store; the chosen item's content URI comes back as
                // the result data.
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(i, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Any type other than "cam" asks for storage, so the chat flow's "ex" lands in the
     * write_ex_request branch.
     */
    private void requestPermission(String type) {
        if (type.equalsIgnoreCase("cam")) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA}, camera_request);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, write_ex_request);
        }
    }

    /**
     * Routes five request codes. camera_request and write_ex_request form the chat chain (camera,
     * then storage, then ChatWindow), unless isForCam sends camera_request to the capture intent.
     * Codes 2 and 0 form the photo-slot chain (storage, then camera, then TakeImage), and
     * REQUEST_CALL places the help call. An empty grantResults, as on a cancelled request, counts
     * as a denial in every branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case camera_request: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Here the capture intent starts at once, without the camera-or-gallery
                    // dialog. Its result still flows to the cropper and into the slot named by
                    // flag_image.
                    if (isForCam) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                try {
                                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                    m.invoke(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                File photoFile = null;
                                try {
                                    photoFile = getPictureFile();
                                } catch (IOException ex) {
                                    return;
                                }
                                if (photoFile != null) {
                                    // Rechecked just before launching; if the permission is still
                                    // denied, isForCam stays true so the next grant comes back to
                                    // this branch.
                                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                                        isForCam = true;
                                        requestPermission("cam");
                                        return;
                                    }
                                    Uri photoURI = FileProvider.getUriForFile(this, "app.tellero.fileprovider", photoFile);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    startActivityForResult(intent, CAMERA_REQUEST);
                                }
                            }
                        } else {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                            }
                        }
                    } else {
                        // With isForCam false, the camera grant moves on to the storage request,
                        // and chat opens from the write_ex_request branch.
                        requestPermission("ex");
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    // On Marshmallow and later, if camera is still denied, an OK dialog asks
                    // again. That dialog sets isForCam, so a grant from the retry launches the
                    // capture intent rather than continuing toward chat.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                isForCam = true;
                                                requestPermission("cam");
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
            break;
            case write_ex_request: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The chat statics are refreshed before ChatWindow starts, using the job id as
                    // the channel id.
                    ChatWindow.DEFAULT_CHANNEL_SID = logindetails.getString("job_id","");
                    ChatWindow.job_id = logindetails.getString("job_id","");
                    ChatWindow.customerName = customer_name_job_rating.getText().toString();
                    startActivity(new Intent(JobRating.this, ChatWindow.class));
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermission("ex");
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
            break;

            // Code 0 is the camera request of the photo-slot chain. A grant opens the picker
            // dialog; a denial offers YES to ask again through recheckPermission(0) or DISMISS to
            // stop.
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TakeImage();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage("Kindly grant all permission, we respect your privacy and data!");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recheckPermission(0);
                        }
                    });
                    builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
                break;
            // Code 2 is the storage request of the photo-slot chain. A grant asks for camera with
            // code 0 only when camera is not already held, and the picker opens from that result.
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!checkCameraPermission()) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CAMERA}, 0);
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage("Kindly grant all permission, we respect your privacy and data!");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recheckPermission(2);
                        }
                    });
                    builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
                break;
            case REQUEST_CALL:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The number comes from the code, not from the job's customer. ACTION_CALL
                    // dials straight away, which is why CALL_PHONE had to be granted first.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+1555-010-0199")));
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    // A denial shows the toast and, if the permission is still not granted, an OK
                    // dialog that asks again with the same code.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the message with a single OK button that runs okListener; closing the dialog any other
     * way runs nothing.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * Creates an empty JPEG in the app's external pictures directory, named from the current
     * second. createTempFile adds a random part before ".jpg", so two captures in the same second
     * still get distinct files. The path is kept in mCurrentPhotoPath for onActivityResult.
     */
    private File getPictureFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File output = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = output.getAbsolutePath();
        return output;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        String filePath = "";

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            try {
                File reFile = null;
                // On Lollipop and later the photo is already at mCurrentPhotoPath because
                // TakeImage passed that file as EXTRA_OUTPUT. Older versions save the returned
                // thumbnail first, so the cropper gets a file in both cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    reFile = new File(mCurrentPhotoPath);
                } else {
                    bitmap = (Bitmap) data.getExtras().get("data");
                    filePath = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmap);
                    reFile = new File(filePath);
                }
                // Only an existing file is cropped. A failed thumbnail save yields an empty path
                // whose file does not exist, so the cropper is skipped; any exception, such as a
                // missing data extra, is logged.
                if (reFile.exists()) {
                    Uri u = Uri.fromFile(reFile);

                    CropImage.activity(u).setGuidelines(CropImageView.Guidelines.ON)
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .start(this);
                }

            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            CropImage.activity(data.getData())
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .start(this);
        }
        // Both camera and gallery results are routed through the cropper first, so images reach
        // the upload slots only from here.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The cropped image becomes a bitmap through
                    // Constant.getCorrectlyOrientedImage and is saved to a new internal file,
                    // whose path replaces the chosen slot's earlier path. If flag_image matches no
                    // slot, nothing is stored, and a failure anywhere leaves the slot as it was.
                    Bitmap croppedBitmap = Constant.getCorrectlyOrientedImage(this, resultUri);
                    if (flag_image.equalsIgnoreCase("one")) {
                        imgfilepathone = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), croppedBitmap);
                        image_one_job_rating.setVisibility(View.VISIBLE);
                        image_one_job_rating.setImageBitmap(croppedBitmap);
                    } else if (flag_image.equalsIgnoreCase("two")) {
                        imgfilepathtwo = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), croppedBitmap);
                        image_two_job_rating.setVisibility(View.VISIBLE);
                        image_two_job_rating.setImageBitmap(croppedBitmap);
                    } else if (flag_image.equalsIgnoreCase("three")) {
                        imgfilepaththree = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), croppedBitmap);
                        image_three_job_rating.setVisibility(View.VISIBLE);
                        image_three_job_rating.setImageBitmap(croppedBitmap);
                    }
                } catch (Exception e) {

                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }

    }

    /**
     * Writes the bitmap as a quality-90 JPEG to the Hobupro folder under the app's files dir and
     * returns that path, or an empty string if writing failed. For example, fileName "123" gives a
     * path ending in Hobupro/123.jpg. mkdir suffices because the files dir itself already exists.
     * Callers pass the current milliseconds as the name, so each save gets a new file.
     */
    private String SaveImageToFiles(String fileName, Bitmap bitmap) {
        File filepath = new File(getFilesDir() + "/Hobupro/");
        boolean isSave = false;
        if (!filepath.exists()) {
            filepath.mkdir();
        }
        File outFile = new File(filepath, fileName + ".jpg");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            isSave = true;
        } catch (IOException e) {
        }
        if (isSave) {
            return filepath.toString() + "/" + fileName + ".jpg";
        } else {
            return "";
        }
    }

    void setImage(Bitmap bitmap) {
        if (flag_image.equalsIgnoreCase("one")) {
            imgfilepathone = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmap);
            image_one_job_rating.setVisibility(View.VISIBLE);
            image_one_job_rating.setImageBitmap(bitmap);
        } else if (flag_image.equalsIgnoreCase("two")) {
            imgfilepathtwo = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmap);
            image_two_job_rating.setVisibility(View.VISIBLE);
            image_two_job_rating.setImageBitmap(bitmap);
        } else if (flag_image.equalsIgnoreCase("three")) {
            imgfilepaththree = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmap);
            image_three_job_rating.setVisibility(View.VISIBLE);
            image_three_job_rating.setImageBitmap(bitmap);

        }
    }

    /**
     * Mirrors the back arrow: with JOBDONEFLAG set, the flag is cleared and the normal back runs.
     * Otherwise the dashboard opens and this screen stays beneath it.
     */
    @Override
    public void onBackPressed() {
        if(Constant.JOBDONEFLAG)
        {
            Constant.JOBDONEFLAG=false;
            super.onBackPressed();
        }
        else {
            startActivity(new Intent(JobRating.this, DashboardActivity.class));
        }
    }

    /**
     * Maps an EXIF orientation tag to the transform that shows the bitmap upright; for example,
     * ORIENTATION_ROTATE_90 gives a 90-degree clockwise turn. Transposed and transversed tags, and
     * unknown values, return the bitmap unchanged.
     */
    public static Bitmap checkOrientation(Bitmap bitmap, int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flip(bitmap, true, false);
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flip(bitmap, false, true);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            default:
                return bitmap;

        }

    }

    /**
     * Rotates about the origin and lets createBitmap re-fit the bounds, so a 90 or 270 degree turn
     * swaps the size, e.g. 400x300 becomes 300x400. Filtering smooths the resampled pixels.
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * A scale of -1 on an axis mirrors along it, and createBitmap shifts the result back into
     * view, so width and height stay the same.
     */
    public static Bitmap flip(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Storage is checked first, then camera, and the picker opens only when both are held. Each
     * missing permission is requested with the code whose result branch continues the chain.
     */
    private void takePermission() {
        if (checkWriteExternalPermission()) {
            if (!checkCameraPermission()) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                TakeImage();
            }
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Both checks query the activity context, so outside a binder call they report this app's own
     * grant.
     */
    private boolean checkWriteExternalPermission() {
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);

    }

    private boolean checkCameraPermission() {
        String permission = android.Manifest.permission.CAMERA;
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * Asks again with the same request code it was given, so the answer lands in the same branch:
     * 0 asks for camera, and any other value asks for storage.
     */
    public void recheckPermission(int constant) {
        if (constant == 0) {
            ActivityCompat.requestPermissions(((Activity) context),
                    new String[]{Manifest.permission.CAMERA},
                    constant);
        } else {
            ActivityCompat.requestPermissions(((Activity) context),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    constant);
        }
    }

}
