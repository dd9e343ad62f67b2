/*
 * Lets a vendor pick front and back images of a verification document from the camera or gallery,
 * save them as JPEG files in app-private storage, and upload both to the vendor API. onCreate
 * wires the views, restores an earlier submission from the "logindetails" preferences, and routes
 * taps. Each image tap sets flagCheck to "front" or "back" before TakeImage, so onActivityResult
 * and setImage know which side to fill. The path fields imgfilepath_frontside and
 * imgfilepath_backside are shared state: setImage, setVerificationData and the Picasso callbacks
 * write them, and uploadDocuments reads them. Network results arrive through the
 * IJSONParseListener callbacks, which close the progress dialog and, on success, store the paths
 * and open UnverifiedDetails.
 */
package app.tellero.Activity.VendorDetails;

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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VerificationActivity extends AppCompatActivity implements IJSONParseListener{

    //View
    FrameLayout upload_frontside_layout_verification, upload_backside_layout_verification;
    ImageView upload_frontside_image, upload_backside_image;
    TextView backbtn_verification, savebtn_verification, vendor_small_name_verification;
    CircleImageView vendor_small_profilepic_verification;
    LinearLayout layout_logout_verification;

    //Variable
    ProgressDialog pDialog;
    /**
     * Replaced with an empty object in initView and filled with the two paths in uploadDocuments.
     * It is written to preferences only after a "success" response, so a failed upload leaves the
     * stored copy unchanged.
     */
    JSONObject verifcationdetails = null;
    SharedPreferences logindetails;
    /**
     * CAMERA_REQUEST and PICK_IMAGE_REQUEST pair the startActivityForResult calls in TakeImage
     * with onActivityResult. UPLOAD_DOCUMENT is the service flag passed to getResponse and checked
     * in SuccessResponse.
     */
    int CAMERA_REQUEST = 3001, PICK_IMAGE_REQUEST = 3002, UPLOAD_DOCUMENT = 3003;
    /**
     * flagCheck starts empty, and setImage sends any value other than "front" to the back side.
     * Both path fields stay null until an image is set or restored.
     */
    String flagCheck = "", imgfilepath_frontside, imgfilepath_backside;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so this activity's text views use the fonts
        // configured for that library.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        // initView must run first because it assigns logindetails and the views that
        // setProfilePicture and setVerificationData use.
        initView();
        setProfilePicture();
        // The empty default means nothing was stored, so restoring happens only after an earlier
        // successful upload saved its JSON under this key.
        if(!logindetails.getString("verifcationdetails", "").equalsIgnoreCase("")) {
            setVerificationData();
        }

        upload_frontside_layout_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagCheck = "front";
                TakeImage();
            }
        });

        upload_backside_layout_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagCheck = "back";
                TakeImage();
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
                finish();
            }
        });

        layout_logout_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.showPopupLogout(VerificationActivity.this, layout_logout_verification);
            }
        });

    }
    //initialize view component
    void initView() {
        // This one preferences file supplies every stored value the screen reads: "personalinfo",
        // "id", "access_token" and "verifcationdetails".
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        verifcationdetails = new JSONObject();

        upload_frontside_layout_verification = (FrameLayout)findViewById(R.id.upload_frontside_layout_verification);
        upload_backside_layout_verification = (FrameLayout)findViewById(R.id.upload_backside_layout_verification);
        upload_frontside_image = (ImageView)findViewById(R.id.upload_frontside_image);
        upload_backside_image = (ImageView)findViewById(R.id.upload_backside_image);
        backbtn_verification = (TextView)findViewById(R.id.backbtn_verification);
        savebtn_verification = (TextView)findViewById(R.id.savebtn_verification);
        vendor_small_name_verification = (TextView)findViewById(R.id.vendor_small_name_verification);
        vendor_small_profilepic_verification  = (CircleImageView)findViewById(R.id.vendor_small_profilepic_verification);
        layout_logout_verification = (LinearLayout)findViewById(R.id.layout_logout_verification);
    }


    void setProfilePicture() {
        try {
            // If "personalinfo" is missing, the empty default makes the JSONObject constructor
            // throw, and the outer catch skips both the picture and the name.
            JSONObject jsuser = new JSONObject(logindetails.getString("personalinfo", ""));
            // A URL containing "http" is loaded by Picasso at 100x100 with a centre crop. Any
            // other value is treated as a local file path and decoded only if the file exists.
            if(jsuser.getString("image_url").contains("http")) {
                try {
                    if (!jsuser.getString("image_url").equalsIgnoreCase("") && !jsuser.getString("image_url").equals(null)) {
                        Picasso.with(this).load(jsuser.getString("image_url")).resize(100, 100).centerCrop().into(vendor_small_profilepic_verification);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }else {

                try {
                    File imgFile = new File(jsuser.getString("image_url"));
                    if (imgFile.exists()) {

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        vendor_small_profilepic_verification.setImageBitmap(myBitmap);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The inner catch blocks swallow image failures, so the first name is still shown when
            // the picture cannot be loaded.
            vendor_small_name_verification.setText(jsuser.getString("first_name"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    //upload verification documents
    void uploadDocuments() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(VerificationActivity.this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        // Files are attached only when both sides have paths. With a single side chosen, the
        // request carries only vendor_id. An empty path from a failed save is not null, so it
        // passes this check.
        if(imgfilepath_frontside!=null && imgfilepath_backside!=null) {
            jsonRequestResponse.setFile("document_fs", imgfilepath_frontside, "document_bs", imgfilepath_backside, 2);
        }
        try {
            // org.json drops a key whose value is null, so an unset side is left out of the object
            // rather than stored as null.
            verifcationdetails.put("document_front_side", imgfilepath_frontside);
            verifcationdetails.put("document_back_side", imgfilepath_backside);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The dialog is shown before the request starts, and every listener callback closes it
        // through DismissProgress.
        ShowProgressDilog(VerificationActivity.this);
        MyVolley.init(VerificationActivity.this);
        // The stored access token goes with the request, and the reply comes back to this
        // activity's listener methods tagged with UPLOAD_DOCUMENT.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/portal/VendorApi/doCreateVerifyDocument", UPLOAD_DOCUMENT
                , VerificationActivity.this, bundle, false, logindetails.getString("access_token", ""));
    }

    //show progress dialog
    void ShowProgressDilog(Context cntx) {
        // The content view is replaced after show(), once the dialog window exists. With the
        // transparent window background, only the custom progress layout is visible.
        pDialog = new ProgressDialog(cntx);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    //dismiss progress dialog
    void DismissProgress(){
        // Guards against callbacks that arrive before any dialog was created, or after it was
        // already dismissed.
        if (pDialog!=null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    @Override
    public void ErrorResponse(VolleyError volleyError, int ServiceFlag) {

        DismissProgress();
        // Timeout and no-connection are tested before NetworkError because Volley's
        // NoConnectionError is a subclass of NetworkError. Testing NetworkError first would show
        // "Network Error" instead. Other error types only close the dialog.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            Constant.showErrorAlert(VerificationActivity.this, "Connection Timed Out");
        } else if (volleyError instanceof AuthFailureError) {
            Constant.showErrorAlert(VerificationActivity.this, "Authorization failure");
        } else if (volleyError instanceof ServerError) {
            Constant.showErrorAlert(VerificationActivity.this, "Please retry after some time");
        } else if (volleyError instanceof NetworkError) {
            Constant.showErrorAlert(VerificationActivity.this, "Network Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject jsonObject, int ServiceFlag) {

        DismissProgress();
        // Only the upload flag is handled here; any other flag just closes the dialog.
        if(ServiceFlag == UPLOAD_DOCUMENT){
            System.out.println("Create verification info response -- "+jsonObject.toString());
            try {
                // The status is compared without regard to case. A missing "status" or "message"
                // key throws a JSONException, which is caught below, so the user sees nothing
                // beyond the closed dialog.
                if(jsonObject.getString("status").equalsIgnoreCase("success")){
                    Toast.makeText(this, "Document Uploaded Successfully", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = logindetails.edit();
                    // The stored paths point at the files that setVerificationData reloads the
                    // next time this screen opens.
                    editor.putString("verifcationdetails", verifcationdetails.toString());
                    editor.apply();
                    // UnverifiedDetails opens without finishing this activity, so Back returns
                    // here.
                    startActivity(new Intent(this, UnverifiedDetails.class));
                }else {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    @Override
    public void SuccessResponseArray(JSONArray jsonArray, int ServiceFlag) {
        DismissProgress();
        // The upload expects a JSON object, so an array reply is treated as a failure and the user
        // is asked to retry.
        Constant.showErrorAlert(VerificationActivity.this, "Please retry after some time");
        System.out.println("Create verification info response -- "+jsonArray.toString());
    }

    @Override
    public void SuccessResponseRaw(String jsonObject, int ServiceFlag) {
        DismissProgress();
        // A raw string reply is treated the same way: logged, and reported to the user as a
        // failure.
        Constant.showErrorAlert(VerificationActivity.this, "Please retry after some time");
        System.out.println("Create verification info response -- "+jsonObject);
    }

    //set Verifcation data if already applied
    void setVerificationData(){
        try {
            // The "http" test on the front side decides the branch for both sides. If the front is
            // a URL, both are fetched remotely; otherwise both are read as local paths.
            JSONObject verification_details = new JSONObject(logindetails.getString("verifcationdetails", ""));
           if(verification_details.getString("document_front_side").contains("http")){
               try {
                   // The view becomes visible before the empty-URL check, so an empty value leaves
                   // a visible but unfilled image.
                   upload_frontside_image.setVisibility(View.VISIBLE);
                   if (!verification_details.getString("document_front_side").equalsIgnoreCase("") && !verification_details.getString("document_front_side").equals(null)) {
                       // Picasso loads asynchronously. onSuccess reads the bitmap back from the
                       // ImageView and writes it to a local JPEG, so the path field holds a file
                       // that uploadDocuments can attach. The saved copy is the 100x100 resized
                       // image, and the path stays null until this callback fires.
                       Picasso.with(this).load(verification_details.getString("document_front_side")).resize(100, 100).centerCrop().into(upload_frontside_image, new Callback() {
                           @Override
                           public void onSuccess() {
                               if (upload_frontside_image.getDrawable() != null) {
                                   Bitmap mBitmap = ((BitmapDrawable) upload_frontside_image.getDrawable()).getBitmap();
                                   // The file is named with the current time in milliseconds, so
                                   // each save produces "<millis>.jpg" and does not overwrite an
                                   // earlier file.
                                   imgfilepath_frontside = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), mBitmap);
                               }
                           }

                           @Override
                           public void onError() {

                           }
                       });
                   }
               }
               catch (Exception e){
                   e.printStackTrace();
               }

               try {
                   upload_backside_image.setVisibility(View.VISIBLE);
                   if (!verification_details.getString("document_back_side").equalsIgnoreCase("") && !verification_details.getString("document_back_side").equals(null)) {
                       Picasso.with(this).load(verification_details.getString("document_back_side")).resize(100, 100).centerCrop().into(upload_backside_image, new Callback() {
                           @Override
                           public void onSuccess() {
                               if (upload_backside_image.getDrawable() != null) {
                                   Bitmap mBitmap = ((BitmapDrawable) upload_backside_image.getDrawable()).getBitmap();
                                   imgfilepath_backside = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), mBitmap);
                               }
                           }

                           @Override
                           public void onError() {

                           }
                       });
                   }
               }
               catch (Exception e){
                   e.printStackTrace();
               }
            }
            else {
                // Both paths are assigned whether or not the files still exist; only the previews
                // depend on exists().
                File frontFile = new File(verification_details.getString("document_front_side"));
                File backFile = new File(verification_details.getString("document_back_side"));
                imgfilepath_frontside = verification_details.getString("document_front_side");
                imgfilepath_backside = verification_details.getString("document_back_side");
                if(frontFile.exists()){
                    Bitmap myBitmap = BitmapFactory.decodeFile(frontFile.getAbsolutePath());
                    upload_frontside_image.setImageBitmap(myBitmap);
                    upload_frontside_image.setVisibility(View.VISIBLE);
                }

                if(backFile.exists()){
                    Bitmap myBitmap = BitmapFactory.decodeFile(backFile.getAbsolutePath());
                    upload_backside_image.setImageBitmap(myBitmap);
                    upload_backside_image.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    //take Image method
    void TakeImage(){
        AlertDialog.Builder builder;
        // Uses the Material alert theme on API 21 and above, and the default dialog theme below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(VerificationActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(VerificationActivity.this);
        }
        builder.setTitle("Take Image");
        builder.setMessage("Please Choose option");
        builder.setCancelable(false);
        builder.setPositiveButton("CAMERA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No EXTRA_OUTPUT is supplied, so the camera app may return only a small thumbnail
                // in the "data" extra and no URI.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        });

        builder.setNegativeButton("GALLERY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();

                intent.setType("image/*");

                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });
        AlertDialog alertDialog = builder.create();
        // Turning on outside-touch cancelling also makes the Dialog cancelable again, so Back
        // dismisses it despite the setCancelable(false) call above.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    //activity result method
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception here, including missing extras, is swallowed, and the chosen side keeps
        // its previous image and path.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            try {
                Uri imageUri = data.getData();
                Bitmap image = null;
                try {
                    image = Constant.getCorrectlyOrientedImage(this, imageUri);
                } catch (Exception e) {
                    // fall back to the thumbnail returned by the camera
                    image = (Bitmap) data.getExtras().get("data");
                }
                setImage(image);
            }
            catch (Exception e){
            }
        }
        else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            // The chooser can return no URI, for example when nothing was picked; in that case
            // nothing changes.
            if (data == null || data.getData() == null) {
                return;
            }
            Uri imageUri = data.getData();
            Bitmap image = null;
            try {
                // setImage runs only if decoding succeeds; an IOException leaves the current side
                // untouched.
                image = Constant.getCorrectlyOrientedImage(this, imageUri);
                setImage(image);
            } catch (IOException e) {
            }
        }
    }

    //set image into imageview of the chosen side
    void setImage(Bitmap image){
        // flagCheck was set by the tapped layout before TakeImage. Each new image gets a fresh
        // timestamped file, and this code does not delete the file it replaces.
        if(flagCheck.equalsIgnoreCase("front")){
            upload_frontside_image.setVisibility(View.VISIBLE);
            upload_frontside_image.setImageBitmap(image);
            imgfilepath_frontside = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), image);
        }
        else {
            upload_backside_image.setVisibility(View.VISIBLE);
            upload_backside_image.setImageBitmap(image);
            imgfilepath_backside = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), image);
        }
    }

    //save image to local storage
    private String SaveImageToFiles(String imgname, Bitmap bitmap) {
        boolean isImageSaved = false;
        // The directory lives under getFilesDir(), which is app-private storage. mkdir creates
        // only this one level, whose parent always exists.
        File imageDir = new File(getFilesDir() + "/Hobupro/");

        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        File file = new File(imageDir, imgname + ".jpg");
        FileOutputStream outStream;

        try {
            outStream = new FileOutputStream(file);
            // JPEG at quality 90. Any IOException from opening, writing or closing the stream
            // leaves isImageSaved false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
            outStream.close();
            isImageSaved = true;
        } catch (IOException e) {

        }
        // Returns the full path on success and an empty string on failure. Callers store the empty
        // string as the side's path.
        if (isImageSaved) {
            return imageDir.toString() + "/" + imgname + ".jpg";
        } else {
            return "";
        }

    }

    //Show popup window to crop image
    private void ShowPopUpImage(Activity context, Bitmap bitmap) {

        // The popup is sized to the full display width and height reported by the deprecated
        // Display getters.
        Display display = context.getWindowManager().getDefaultDisplay();
        int WIDTH = display.getWidth();
        int HEIGHT = display.getHeight();

        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.llpopupcropimage);

        // When the activity contains llpopupcropimage, inflate attaches the crop layout there and
        // returns that container; otherwise it returns the new layout alone.
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE); // Initializing a new
        // layout inflater
        // instance
        View layout = layoutInflater.inflate(R.layout.layout_popup_cropimage,
                viewGroup); // Inflating the custom layout

        final PopupWindow popup = new PopupWindow(context);// Creating the
        // PopupWindow
        popup.setContentView(layout);
        popup.setWidth(WIDTH);
        popup.setHeight(HEIGHT);
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // A background drawable is set on the PopupWindow alongside focusable(true), which lets
        // touches outside the window and the Back key dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());

        CropImageView cropImageView = (CropImageView) layout
                .findViewById(R.id.cropImageView);

        Button cropbutton = (Button) layout.findViewById(R.id.crop_button);
        // The crop view shows the given bitmap. The crop button only closes the popup and reads no
        // cropped result.
        cropImageView.setImageBitmap(bitmap);
        cropbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        // The popup is centred with no offset, anchored through the inflated layout's window
        // token.
        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }
}
