/*
 * Collects a drawn signature, writes it as a JPEG in the app's private files directory and uploads
 * it with the vendor and job ids from the "logindetails" preferences. Tapping continue runs
 * SaveImageToFiles, then SignatureUpload, which shows a progress dialog the user cannot cancel and
 * posts the file through JSONRequestResponse with this activity as listener. Each listener
 * callback first dismisses that dialog. Only a JSON object whose status is "success" moves on to
 * PaymentSuccessfull. Errors and array or raw replies show an alert and keep the user here to
 * retry.
 */
package app.tellero.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Signature extends AppCompatActivity implements IJSONParseListener {
    SignaturePad mSignaturePad;
    TextView continue_signature;
    ImageView back_btn_signature;
    SharedPreferences paymentdetails,logindetails;
    String imgfilepath = "";
    /**
     * Request code sent with the upload; SuccessResponse only handles replies that carry this
     * code.
     */
    int SIGNATURE_SENT = 1201;
    ProgressDialog pDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its configured fonts are applied to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        initView();
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {

            }

            @Override
            public void onClear() {

            }
        });
        continue_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time in milliseconds becomes the file name, so later taps write new
                // files rather than overwrite earlier ones.
                String sdate = String.valueOf(System.currentTimeMillis());
                imgfilepath = mSignaturePad.isEmpty() ? "" : SaveImageToFiles(sdate,mSignaturePad.getSignatureBitmap());
                // An empty path means nothing was drawn or the JPEG could not be written, and the
                // upload is skipped.
                if(imgfilepath.equalsIgnoreCase("")){
                    Toast.makeText(Signature.this,"Signature cannot be empty",Toast.LENGTH_SHORT).show();
                }else {
                    SignatureUpload();
                }
            }
        });
        back_btn_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void initView(){
        paymentdetails = getSharedPreferences("paymentdetails",MODE_PRIVATE);
        logindetails = getSharedPreferences("logindetails",MODE_PRIVATE);
        mSignaturePad = findViewById(R.id.signature_pad);
        continue_signature = findViewById(R.id.continue_signature);
        back_btn_signature = findViewById(R.id.back_btn_signature);
    }

    /**
     * Form fields come from logindetails, with missing values sent as empty strings. The file at
     * imgfilepath goes under the "signature" field, and the stored access token is passed with the
     * request. The reply arrives in one of the IJSONParseListener callbacks below.
     */
    void SignatureUpload(){
        JSONRequestResponse req = new JSONRequestResponse(this);
        Bundle data = new Bundle();
        data.putString("vendor_id", logindetails.getString("id",""));
        data.putString("job_id", logindetails.getString("job_id",""));
        if (imgfilepath != null){
            req.setFile("signature",imgfilepath,1);
        }
        ShowProgressDilog(Signature.this);
        MyVolley.init(Signature.this);
        req.getResponse(Request.Method.POST, "https://connect.vendorportal.example/api/VendorApi/doUploadSignature", SIGNATURE_SENT, Signature.this, data, false, logindetails.getString("access_token",""));
    }

    /**
     * setContentView comes after show() because ProgressDialog builds its own layout when first
     * shown, which would replace one set earlier. The transparent window leaves only the custom
     * layout visible. Being non-cancelable keeps it up until a callback calls DismissProgress.
     */
    void ShowProgressDilog(Context con) {
        pDialog = new ProgressDialog(con);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        if (pDialog != null)
            if (pDialog.isShowing())
                pDialog.dismiss();
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestcode) {
        DismissProgress();

        // Order matters: Volley's NoConnectionError extends NetworkError, so it must match here
        // first or a lost connection would report "Network Error". Other types, such as a parse
        // error, get no alert; only the dialog closes.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

            Constant.showErrorAlert(Signature.this,"Connection Timed Out");

        } else if (error instanceof AuthFailureError) {

            Constant.showErrorAlert(Signature.this,"Authorization failure");

        } else if (error instanceof ServerError) {

            Constant.showErrorAlert(Signature.this,"Please retry after some time");

        } else if (error instanceof NetworkError) {

            Constant.showErrorAlert(Signature.this,"Network Error");

        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestcode) {
        DismissProgress();
        if (requestcode == SIGNATURE_SENT) {
            try {
                System.out.println("Response for SIGNATURE_SENT -------- "+response.toString());
                // Status is compared case-insensitively. On success the server message is toasted,
                // and finish() drops this screen so it cannot be returned to. A reply without
                // "status" or "message" throws JSONException, which is caught and printed.
                if(response.getString("status").equalsIgnoreCase("success")) {
                    Toast.makeText(this,response.getString("message"),Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Signature.this,PaymentSuccessfull.class));
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void SuccessResponseArray(JSONArray response, int requestcode) {
        DismissProgress();
        Constant.showErrorAlert(Signature.this,"Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int requestcode) {
        DismissProgress();
        Constant.showErrorAlert(Signature.this,"Please retry after some time");
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into a folder under getFilesDir() and returns its
     * path. It returns an empty string when opening or writing the stream throws IOException.
     * mkdir creates this one folder level, and that is enough because the files directory itself
     * already exists.
     */
    private String SaveImageToFiles(String fileName, Bitmap bitmap) {
        boolean result = false;
        File folder = new File(getFilesDir()+"/Hobupro/");
        if (!folder.exists()){
            folder.mkdir();
        }
        File file = new File(folder,fileName+".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            result = true;
        } catch (IOException e) {
        }

        // An empty path tells the caller that saving failed
        if (result)
            return folder.toString()+"/"+fileName+".jpg";
        else
            return "";
        
    }

    /**
     * Left empty so the system back button does nothing. The screen is left only through the back
     * arrow or after a successful upload.
     */
    @Override
    public void onBackPressed() {
    }
}
