/*
 * Lets a vendor attach front and back images of a verification document, upload them, and see what
 * was stored before. On create it fetches the vendor profile, caches its sections in the
 * "logindetails" preferences, and fills both image slots from the cached document entry, either by
 * downloading URLs or by decoding local files. Tapping a slot records the side in flagCheck and
 * offers camera or gallery; the result is oriented, shown and saved as a JPEG in internal storage,
 * and that path becomes the side's upload path. Saving posts both paths with the vendor id, and
 * each network callback first dismisses the shared progress dialog, then acts by request number.
 */
package app.tellero.Activity.VendorProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.Utils.Constant;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.isseiaoki.simplecropview.CropImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VendorVerificationIds extends AppCompatActivity implements IJSONParseListener {

    /**
     * Tapping either frame opens the camera/gallery chooser for that side; the ImageViews inside
     * stay hidden until an image is set for them.
     */
    FrameLayout upload_frontside_layout_verification, upload_backside_layout_verification;
    ImageView upload_frontside_image, upload_backside_image;
    ImageView backbtn_verification;
    TextView savebtn_verification;
    /**
     * Holds the vendor id and access token sent with each request, plus the cached profile
     * sections written by SuccessResponse.
     */
    SharedPreferences logindetails;
    /**
     * Shared by both requests; it is replaced on each ShowProgressDilog call, so only the latest
     * dialog can be dismissed.
     */
    ProgressDialog pDialog;
    /**
     * Collects the paths sent in the last upload; they are copied to preferences only when the
     * server reports success.
     */
    JSONObject verifcationdetails = null;
    /**
     * Each side's path is the file that will be uploaded; imgfilepath_beforecamera holds a side's
     * previous path while the camera runs, so it can be put back if no photo is taken.
     */
    String imgfilepath_frontside, imgfilepath_backside, imgfilepath_beforecamera;
    /**
     * CAMERA_REQUEST and PICK_IMAGE_REQUEST tag activity results; UPLOAD_DOCUMENT, like PROFILE,
     * tags network requests so SuccessResponse can tell the replies apart.
     */
    int CAMERA_REQUEST = 3001, PICK_IMAGE_REQUEST = 3002, UPLOAD_DOCUMENT = 3003;
    /**
     * Set to "front" or "back" before the chooser opens and read later by onActivityResult and
     * setImage; any value other than "front" is handled as the back side.
     */
    String flagCheck = "";
    int PROFILE = 909;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_verification_ids);

        // Must run before getProfileInfo, which reads logindetails that initView assigns.
        initView();

        getProfileInfo();

        upload_frontside_layout_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagCheck = "front";
                // The back frame passes "" instead of "back"; getPictureFile treats anything but
                // "front" as the back side, so both spellings reach the same branch.
                TakeImage("front");
            }
        });

        upload_backside_layout_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagCheck = "back";
                TakeImage("");
            }
        });

        savebtn_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDocuments();
            }
        });


        backbtn_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * Requests the full vendor profile; the reply comes back through SuccessResponse with request
     * number PROFILE, where the document section is cached and displayed.
     */
    private void getProfileInfo() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        // Falls back to an empty vendor id when no login has been stored.
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        MyVolley.init(this);
        ShowProgressDilog(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/portal/VendorApi/getVendorProfile", PROFILE, this, bundle, false,
                logindetails.getString("access_token", ""));
    }

    void initView() {
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        // Starts empty, so an upload with no picked images still has an object to write into.
        verifcationdetails = new JSONObject();
        upload_frontside_layout_verification = (FrameLayout) findViewById(R.id.upload_frontside_layout_verification);
        upload_backside_layout_verification = (FrameLayout) findViewById(R.id.upload_backside_layout_verification);
        upload_frontside_image = (ImageView) findViewById(R.id.upload_frontside_image);
        upload_backside_image = (ImageView) findViewById(R.id.upload_backside_image);
        backbtn_verification = (ImageView) findViewById(R.id.backbtn_verification);
        savebtn_verification = (TextView) findViewById(R.id.savebtn_verification);

    }

    /**
     * Posts the vendor id and, when both sides have a path, both image files in one multipart
     * request; the reply arrives as UPLOAD_DOCUMENT.
     */
    void uploadDocuments() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        // Files are attached only as a pair; with just one side picked, the request carries only
        // the vendor id.
        if (imgfilepath_frontside != null && imgfilepath_backside != null) {
            jsonRequestResponse.setFile("document_fs", imgfilepath_frontside, "document_bs", imgfilepath_backside, 2);
        }
        try {
            // The same paths are staged for caching, so after a successful upload
            // setVerificationData finds local paths with no "http" and decodes the files directly
            // instead of downloading them.
            verifcationdetails.put("document_front_side", imgfilepath_frontside);
            verifcationdetails.put("document_back_side", imgfilepath_backside);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/portal/VendorApi/doCreateVerifyDocument", UPLOAD_DOCUMENT, this, bundle, false, logindetails.getString("access_token", ""));
    }

    /**
     * Each call makes a new non-cancelable dialog with a transparent window and the custom
     * progress layout.
     */
    void ShowProgressDilog(Context ct) {
        pDialog = new ProgressDialog(ct);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set after show(), once the dialog has built its own content, so this layout replaces the
        // default progress view instead of being overwritten by it.
        pDialog.setContentView(R.layout.layout_progress_dilog);

    }

    void DismissProgress() {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    @Override
    public void ErrorResponse(final VolleyError error, int REQUESTNO) {
        // Connection failures of any kind dismiss the dialog; only the four listed error types
        // also show an alert.
        DismissProgress();
        // NoConnectionError is a NetworkError subclass in Volley, so testing it here first gives
        // it the timeout message rather than "Network Error".
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Constant.showErrorAlert(VendorVerificationIds.this, "Connection Timed Out");
        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(VendorVerificationIds.this, "Authorization failure");
        } else if (error instanceof ServerError) {
            Constant.showErrorAlert(VendorVerificationIds.this, "Please retry after some time");
        } else if (error instanceof NetworkError) {
            Constant.showErrorAlert(VendorVerificationIds.this, "Network Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int REQUESTNO) {
        DismissProgress();
        if (REQUESTNO == UPLOAD_DOCUMENT) {
            System.out.println("Create verification info response -- " + response.toString());

            try {

                // Only a success status copies the staged paths into the cached
                // "verifcationdetails"; any other status shows the server's message and leaves the
                // cache as it was.
                if (response.getString("status").equalsIgnoreCase("success")) {
                    Toast.makeText(VendorVerificationIds.this, "Document Uploaded Successfully", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("verifcationdetails", verifcationdetails.toString());
                    editor.apply();

                } else {
                    Toast.makeText(VendorVerificationIds.this, response.getString("message"), Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (REQUESTNO == PROFILE) {

            System.out.println("Response for Vendor profile ---- " + response.optString("status"));
            try {
                SharedPreferences.Editor editor = logindetails.edit();

                // All five sections must be present: a missing one throws before editor.apply, so
                // nothing is cached and the image slots are not refreshed.
                JSONObject personal_info = response.getJSONObject("personal_info");
                JSONObject business_info = response.getJSONObject("business_info");
                JSONObject service_info = response.getJSONObject("service_info");
                JSONObject bank_info = response.getJSONObject("bank_info");
                JSONObject document_info = response.getJSONObject("document_info");

                editor.putString("personalinfo", personal_info.toString());
                editor.putString("companyInfo", business_info.toString());
                editor.putString("serviceIDs", service_info.toString());
                editor.putString("bank_data", bank_info.toString());
                // Overwrites any locally cached document paths with the server's values, so the
                // server's record decides what setVerificationData shows.
                editor.putString("verifcationdetails", document_info.toString());

                editor.apply();
                setVerificationData();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The callers expect a JSON object, so an array reply for either request is reported as a
     * failure.
     */
    @Override
    public void SuccessResponseArray(JSONArray response, int REQUESTNO) {
        DismissProgress();
        Constant.showErrorAlert(VendorVerificationIds.this, "Please retry after some time");
        System.out.println("Create verification info response -- " + response.toString());
    }

    @Override
    public void SuccessResponseRaw(String response, int REQUESTNO) {
        DismissProgress();
        Constant.showErrorAlert(VendorVerificationIds.this, "Please retry after some time");
        System.out.println("Create verification info response -- " + response);
    }

    /**
     * Fills both image slots from the cached document JSON; if nothing is cached, the "" default
     * fails to parse, the outer catch absorbs it and both slots stay as they are.
     */
    void setVerificationData() {
        try {
            JSONObject jsonObject = new JSONObject(logindetails.getString("verifcationdetails", ""));
            // Only the front value is checked: when it holds "http", both sides are taken as URLs,
            // otherwise both are taken as local file paths.
            boolean exists = jsonObject.getString("document_front_side").contains("http");
            if (exists) {
                try {
                    // The view is shown before the download, so it stays visible even when loading
                    // fails and onError does nothing.
                    upload_frontside_image.setVisibility(View.VISIBLE);
                    if (!jsonObject.getString("document_front_side").equalsIgnoreCase("")
                            && !jsonObject.getString("document_front_side").equals(null)) {
                        // The image is downloaded at full size; the view's centerCrop fits it.
                        Picasso.with(VendorVerificationIds.this).load(jsonObject.getString("document_front_side")).into(upload_frontside_image, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (upload_frontside_image.getDrawable() != null) {
                                    Bitmap bitmap = ((BitmapDrawable) upload_frontside_image.getDrawable()).getBitmap();
                                    // The downloaded image is re-saved locally, so a later upload
                                    // can send both sides without picking them again.
                                    imgfilepath_frontside = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmap);

                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    upload_backside_image.setVisibility(View.VISIBLE);
                    if (!jsonObject.getString("document_back_side").equalsIgnoreCase("")
                            && !jsonObject.getString("document_back_side").equals(null)) {
                        // Same flow as the front side: a successful load re-saves the shown bitmap
                        // and makes that local copy the back side's upload path.
                        Picasso.with(VendorVerificationIds.this).load(jsonObject.getString("document_back_side")).into(upload_backside_image, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (upload_backside_image.getDrawable() != null) {
                                    Bitmap bitmap = ((BitmapDrawable) upload_backside_image.getDrawable()).getBitmap();
                                    imgfilepath_backside = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmap);

                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    File docfile = new File(jsonObject.getString("document_front_side"));
                    File docbackfile = new File(jsonObject.getString("document_back_side"));
                    // Local paths are adopted as upload paths even when the files no longer exist;
                    // only existing files are decoded and displayed.
                    imgfilepath_frontside = jsonObject.getString("document_front_side");
                    imgfilepath_backside = jsonObject.getString("document_back_side");
                    if (docfile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(docfile.getAbsolutePath());
                        upload_frontside_image.setImageBitmap(myBitmap);
                        upload_frontside_image.setVisibility(View.VISIBLE);
                    }
                    if (docbackfile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(docbackfile.getAbsolutePath());
                        upload_backside_image.setImageBitmap(myBitmap);
                        upload_backside_image.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a two-button chooser; the camera result returns as CAMERA_REQUEST and the gallery
     * result as PICK_IMAGE_REQUEST, both handled in onActivityResult for the side in flagCheck.
     */
    void TakeImage(final String flagCheck) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Take Image");
        builder.setMessage("Please Choose option");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "CAMERA",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From Lollipop on, the photo is written to a file this activity names in
                        // advance; older versions receive only the small bitmap returned in the
                        // result data.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Keep file:// URIs in intents from throwing FileUriExposedException
                                try {
                                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                    m.invoke(null);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                            // If no camera app can handle the intent, nothing is launched and the
                            // side's path stays unchanged.
                            if (takePicture.resolveActivity(VendorVerificationIds.this.getPackageManager()) != null) {
                                File imageFile = null;
                                try {
                                    imageFile = getPictureFile(flagCheck);
                                } catch (IOException e) {
                                    // A failed file creation aborts before getPictureFile changes
                                    // any path, so the side keeps its old image.
                                    return;
                                }
                                if (imageFile != null) {
                                    // The authority must match a FileProvider declared for this
                                    // app whose paths cover the external pictures folder,
                                    // otherwise getUriForFile throws.
                                    Uri photoUri = FileProvider.getUriForFile(VendorVerificationIds.this, "app.tellero.fileprovider", imageFile);
                                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    // The camera writes its full-size photo into the file behind
                                    // photoUri, which onActivityResult later reads back.
                                    startActivityForResult(takePicture, CAMERA_REQUEST);
                                }
                            }
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (intent.resolveActivity(VendorVerificationIds.this.getPackageManager()) != null) {
                                startActivityForResult(intent, CAMERA_REQUEST);
                            }
                        }
                    }
                });
        builder.setNegativeButton(
                "GALLERY",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The chooser lets the user pick any image source; the chosen content URI
                        // arrives as data.getData() in onActivityResult.
                        startActivityForResult(
                                Intent.createChooser(intent, "Select Picture"),
                                PICK_IMAGE_REQUEST);

                    }
                });

        AlertDialog alert = builder.create();
        // Touching outside closes the chooser with no choice made; flagCheck is already set but no
        // path changes.
        alert.setCanceledOnTouchOutside(true);
        alert.show();

    }

    /**
     * Creates an empty uniquely named JPEG in the app's external pictures folder and records its
     * path as that side's image before the camera runs. On Lollipop and later, onActivityResult
     * reads the captured photo back from this recorded path, so the path must be stored here. The
     * side's earlier path is kept for onActivityResult to put back when no photo is taken.
     */
    private File getPictureFile(String flag) throws IOException {
        // The second-level timestamp only prefixes the name; createTempFile adds its own unique
        // digits, so two calls in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String pictureFile = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(pictureFile, ".jpg", storageDir);
        // Saved before the side's path is replaced, so a cancelled capture can restore the
        // previous image path.
        imgfilepath_beforecamera = flag.equalsIgnoreCase("front") ? imgfilepath_frontside : imgfilepath_backside;
        if (flag.equalsIgnoreCase("front")) {
            imgfilepath_frontside = imageFile.getAbsolutePath();
        } else {
            imgfilepath_backside = imageFile.getAbsolutePath();
        }

        return imageFile;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Camera success reads the photo, applies the EXIF rotation or flip, then shows and
        // re-saves it through setImage; any failure is swallowed and the display is left
        // unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            try {
                Bitmap photo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    File photoFile = null;

                    // The side decides which stored path holds the photo the camera just wrote.
                    if (flagCheck.equalsIgnoreCase("front")) {
                        photoFile = new File(imgfilepath_frontside);
                    } else {
                        photoFile = new File(imgfilepath_backside);
                    }

                    photo = Constant.getCorrectlyOrientedImage(this, Uri.fromFile(photoFile));
                    // The orientation tag is read from the original file because the decoded
                    // bitmap carries no EXIF data.
                    ExifInterface ei = new ExifInterface(String.valueOf(photoFile));
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    photo = checkOrientation(photo, orientation);


                } else {
                    // Pre-Lollipop results carry only the small bitmap in the "data" extra, since
                    // no output file was given.
                    photo = (Bitmap) data.getExtras().get("data");
                }
                setImage(photo);

            } catch (Exception e) {
            }

        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null &&
                data.getData() != null) {
            Uri filePath = data.getData();
            try {
                // A picked gallery image goes straight to setImage, which saves a local copy so
                // the upload sends a file path rather than the content URI.
                setImage(Constant.getCorrectlyOrientedImage(VendorVerificationIds.this, filePath));
            } catch (IOException e) {
            }
        } else if (requestCode == CAMERA_REQUEST) {
            // No photo taken: the side keeps the image it had before the camera opened.
            if (flagCheck.equalsIgnoreCase("front")) {
                imgfilepath_frontside = imgfilepath_beforecamera;
            } else {
                imgfilepath_backside = imgfilepath_beforecamera;
            }
        }
    }

    /**
     * Maps an EXIF orientation value to a bitmap transform; for example ORIENTATION_ROTATE_90
     * turns a 4000x3000 bitmap into a 3000x4000 one. Undefined, transpose and transverse values
     * return the bitmap unchanged.
     */
    public static Bitmap checkOrientation(Bitmap bitmap, int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flip(bitmap, true, false);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flip(bitmap, false, true);
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            default:
                return bitmap;
        }
    }

    public static Bitmap rotate(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap sizes the output to the rotated bounds, so no manual translation is needed;
        // true enables filtering for non-right-angle transforms.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap flip(Bitmap src, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors along that axis; createBitmap shifts the result back into positive
        // coordinates, so no translate is needed.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Shows the bitmap in the side named by flagCheck and replaces that side's upload path with a
     * fresh JPEG copy; a failed save leaves the path as "".
     */
    void setImage(Bitmap photo) {


        if (flagCheck.equalsIgnoreCase("front")) {
            upload_frontside_image.setVisibility(View.VISIBLE);
            upload_frontside_image.setImageBitmap(photo);
            // The current time in milliseconds is the file name, so each new image gets its own
            // file and earlier copies are kept.
            imgfilepath_frontside = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), photo);

        } else {
            upload_backside_image.setVisibility(View.VISIBLE);
            upload_backside_image.setImageBitmap(photo);
            imgfilepath_backside = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), photo);

        }
    }


    /**
     * Writes the bitmap as a JPEG at quality 90 to "Hobupro" in internal storage and returns its
     * path, e.g. fileName "12345" gives "<files dir>/Hobupro/12345.jpg", or "" if writing failed.
     */
    private String SaveImageToFiles(String fileName, Bitmap bitmap) {
        boolean saved = false;
        File folder = new File(this.getFilesDir() + "/Hobupro/");
        if (!folder.exists()) {
            // Only one folder level is created; the app's files directory itself is expected to
            // exist.
            folder.mkdir();
        }
        File file = new File(folder, fileName + ".jpg");

        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            saved = true;
        } catch (IOException ignored) {
        }
        // Callers store this value as an upload path, so a failed write yields "" and
        // uploadDocuments still attaches both sides as long as neither path is null.
        String path = "";
        if (saved) {
            path = folder.toString() + "/" + fileName + ".jpg";
        }
        return path;
    }

    /**
     * Shows the bitmap in a full-screen crop view; the crop button only closes the popup, and the
     * cropped area is never read back.
     */
    private void ShowPopUpImage(Activity context, Bitmap image) {
        Display display = context.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        //noinspection ConstantConditions
        LinearLayout linearLayout = (LinearLayout) context.findViewById(R.id.llpopupcropimage);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View pview = inflater.inflate(R.layout.layout_popup_cropimage, linearLayout);

        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(pview);
        popup.setWidth(width);
        popup.setHeight(height);

        // Focusable so the popup receives key and touch input, letting the back key close it.
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        popup.setBackgroundDrawable(new BitmapDrawable());

        final CropImageView cropImageView = (CropImageView) pview.findViewById(R.id.cropImageView);
        Button crop_button = (Button) pview.findViewById(R.id.crop_button);
        cropImageView.setImageBitmap(image);

        crop_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        // Centred with no offset, and sized to the display's full width and height above.
        popup.showAtLocation(pview, Gravity.CENTER, 0, 0);
    }

}
