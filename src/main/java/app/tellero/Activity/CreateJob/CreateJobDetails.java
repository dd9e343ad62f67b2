/*
 * Collects the details of a new job: a time chosen on the SelectTime1 screen, timing constraints,
 * a description, an address picked from autocomplete suggestions, an optional unit and up to three
 * photos. The time comes back through static fields of SelectTime1, which onResume reads, not
 * through an activity result. A photo runs through a chain of steps: the slot is recorded in
 * flag_image, storage and then camera permission are requested, a camera-or-gallery dialog opens,
 * the image is cropped, and the cropped copy is saved as a JPEG in the app's internal files
 * directory, with its path stored in that slot's imgpath field. Continue re-runs validation,
 * requires the address text to still equal the last chosen suggestion, copies every value into the
 * static jobdetails map and then opens CreateJobCustomerDetails.
 */
package app.tellero.Activity.CreateJob;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.tellero.GooglePlaceApi.GooglePlacesAutocompleteAdapter;
import app.tellero.R;
import app.tellero.Utils.Constant;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CreateJobDetails extends AppCompatActivity implements View.OnFocusChangeListener {
    public static final int camera_request = 101;
    ImageView back_btn_createjob_details, image_one_create_job_details, image_two_create_job_details, image_three_create_job_details;
    TextView select_time_create_job_details, continue_btn_create_job_details;
    EditText timing_constraints_create_job_details, job_desc_create_job_details;
    /**
     * Static, so it outlives this activity instance and any class can read it without a reference
     * to the activity. It is filled only when Continue passes all checks, and each pass overwrites
     * the same eight keys.
     */
    public static HashMap jobdetails = new HashMap();
    AutoCompleteTextView search_address_create_job_details;
    EditText search_unit_create_job_details;
    LinearLayout layout_select_time, main_layout_create_job_details;

    FrameLayout upload_pic_one_create_job_details, upload_pic_two_create_job_details, upload_pic_three_create_job_details;

    /**
     * Holds the view ids of the warning labels, not of the input fields. checkRequiredField judges
     * the form by whether these labels are visible, so a field counts as required only if its
     * label id is added here.
     */
    ArrayList<Integer> requiredFieldList;
    /**
     * Each slot's path stays "" until a crop result is saved for it, and a new crop for the same
     * slot replaces the path.
     */
    public String imgpathone = "";
    public String imgpathtwo = "";
    public String imgpaththree = "";
    TextView req_fld_select_time_create_job_details, req_fld_select_timing_const_details, req_fld_job_desc_create_job_details, req_fld_search_address_create_job_details,
            req_fld_unit_create_job_details;

    /**
     * One watcher instance is shared by every EditText that GetAllEditText finds. Any edit
     * re-validates the whole form, so warnings on other fields refresh as well.
     */
    public TextWatcher edittextwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            validationCheck();
        }
    };
    Context context;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the Calligraphy wrapper is in place before
        // any view is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_job_details);
        context = CreateJobDetails.this;
        // initView must run first because it creates requiredFieldList, which setRequiredFieldList
        // appends to; the other order would throw a NullPointerException.
        initView();
        setRequiredFieldList();

        layout_select_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen time is not returned as a result. SelectTime1 leaves it in its static
                // time and dateglobal fields, and onResume reads them when this screen comes back
                // to the front.
                Intent intent = new Intent(context, SelectTime1.class);
                intent.putExtra("isDecor", "yes");
                startActivity(intent);
            }
        });
        upload_pic_one_create_job_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag_image has to stay unchanged until the crop result arrives, because
                // onActivityResult reads it then to decide which of the three slots gets the
                // image.
                flag_image = "one";
                takePermission();

            }
        });


        upload_pic_two_create_job_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag_image = "two";
                takePermission();
            }
        });


        upload_pic_three_create_job_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag_image = "three";
                takePermission();
            }
        });
        back_btn_createjob_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        continue_btn_create_job_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Refreshes the warning labels first, so that checkRequiredField below reads
                // visibilities that match the current text.
                validationCheck();

                // The address passes only if a suggestion was tapped and the field still holds
                // that text, compared ignoring case. For example, picking "12 Main St" and then
                // typing " Apt" makes the strings differ and shows the toast. isSelect is never
                // set back to false, so typing the last picked text again also passes.
                if (isSelect && selectedAddress.equalsIgnoreCase(search_address_create_job_details.getText().toString())) {
                    // When a required label is visible, nothing more happens here; the red
                    // warnings from validationCheck are the only feedback.
                    if (checkRequiredField() == true) {

                        jobdetails.put("time", select_time_create_job_details.getText().toString());
                        jobdetails.put("timing_const", timing_constraints_create_job_details.getText().toString());
                        jobdetails.put("job_Desc", job_desc_create_job_details.getText().toString());
                        jobdetails.put("job_address", search_address_create_job_details.getText().toString());
                        jobdetails.put("job_unit", search_unit_create_job_details.getText().toString());

                        jobdetails.put("imgpathone", imgpathone);
                        jobdetails.put("imgpathtwo", imgpathtwo);
                        jobdetails.put("imgpaththree", imgpaththree);
                        // Copied from a static field of SelectTime1 instead of from a view on this
                        // screen.
                        jobdetails.put("formatted_date", SelectTime1.formattedDate);
                        // This activity is not finished, so pressing back on the next screen
                        // returns to this filled-in form.
                        startActivity(new Intent(CreateJobDetails.this, CreateJobCustomerDetails.class));

                    }
                } else {

                    search_address_create_job_details.requestFocus();
                    Toast.makeText(context, "invalid address", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    void initView() {
        // Clears the shared time left from an earlier visit. onResume runs right after onCreate,
        // and it would otherwise write the old time into the field.
        SelectTime1.time = "";
        SelectTime1.dateglobal = "";
        requiredFieldList = new ArrayList<>();
        back_btn_createjob_details = findViewById(R.id.back_btn_createjob_details);
        select_time_create_job_details = findViewById(R.id.select_time_create_job_details);
        continue_btn_create_job_details = findViewById(R.id.continue_btn_create_job_details);
        timing_constraints_create_job_details = findViewById(R.id.timing_constraints_create_job_details);
        job_desc_create_job_details = findViewById(R.id.job_desc_create_job_details);
        search_address_create_job_details = findViewById(R.id.search_address_create_job_details);
        search_unit_create_job_details = findViewById(R.id.search_unit_create_job_details);

        upload_pic_one_create_job_details = findViewById(R.id.upload_pic_one_create_job_details);
        upload_pic_two_create_job_details = findViewById(R.id.upload_pic_two_create_job_details);
        upload_pic_three_create_job_details = findViewById(R.id.upload_pic_three_create_job_details);
        image_one_create_job_details = findViewById(R.id.image_one_create_job_details);
        image_two_create_job_details = findViewById(R.id.image_two_create_job_details);
        image_three_create_job_details = findViewById(R.id.image_three_create_job_details);
        layout_select_time = findViewById(R.id.layout_select_time);
        main_layout_create_job_details = findViewById(R.id.main_layout_create_job_details);

        req_fld_select_time_create_job_details = findViewById(R.id.req_fld_select_time_create_job_details);
        req_fld_select_timing_const_details = findViewById(R.id.req_fld_select_timing_const_details);
        req_fld_job_desc_create_job_details = findViewById(R.id.req_fld_job_desc_create_job_details);
        req_fld_search_address_create_job_details = findViewById(R.id.req_fld_search_address_create_job_details);
        req_fld_unit_create_job_details = findViewById(R.id.req_fld_unit_create_job_details);

        // Walks the whole layout and attaches the text watcher and focus listener to every
        // EditText. The autocomplete address field is an EditText subclass, so it is included.
        GetAllEditText(main_layout_create_job_details);
        search_address_create_job_details.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.list_item));
        search_address_create_job_details.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped suggestion. The Continue check compares the field against
                // selectedAddress, so later edits to the text invalidate this choice.
                isSelect = true;
                selectedAddress = search_address_create_job_details.getText().toString();
            }
        });


    }


    /**
     * The unit label is not added, so the unit field never blocks Continue. validationCheck does
     * not change that label either.
     */
    void setRequiredFieldList() {

        requiredFieldList.add(R.id.req_fld_select_time_create_job_details);
        requiredFieldList.add(R.id.req_fld_select_timing_const_details);
        requiredFieldList.add(R.id.req_fld_job_desc_create_job_details);
        requiredFieldList.add(R.id.req_fld_search_address_create_job_details);


    }

    /**
     * Returns true only when the list is not empty and no listed label is VISIBLE. GONE and
     * INVISIBLE both count as hidden, which matters because the address label is set to INVISIBLE.
     * An empty list returns false.
     */
    private boolean checkRequiredField() {
        boolean flag = false;

        for (int i = 0; i < requiredFieldList.size(); i++) {
            if (((TextView) findViewById(requiredFieldList.get(i))).getVisibility() == View.VISIBLE) {
                flag = false;
                break;


            } else {
                flag = true;
            }

        }

        return flag;
    }

    /**
     * Recurses into nested ViewGroups. text starts as null and is only ever assigned the result of
     * a recursive call, so every call returns null, the break never runs, and the entire tree is
     * visited.
     */
    private EditText GetAllEditText(ViewGroup viewGroup) {
        EditText text = null;
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                // Gives every field a non-null tag. onFocusChange calls getTag().toString(), which
                // would throw on a null tag.
                editText.setTag("");
                editText.addTextChangedListener(edittextwatcher);
                editText.setOnFocusChangeListener(this);
            } else if (v instanceof ViewGroup) {
                text = GetAllEditText((ViewGroup) v);
                if (text != null) {
                    break;
                }
            }
        }
        return text;
    }

    /**
     * Each field follows the same rule. Empty text shows its label, sets a red background and sets
     * the tag to "error". Any other text hides the label, restores the normal background and
     * clears the tag. onFocusChange reads that tag so it does not replace the red background.
     */
    void validationCheck() {

        // The time field also counts its placeholder as empty, ignoring case, so "select time"
        // still fails until onResume writes a real time such as "T on D".
        if (select_time_create_job_details.getText().toString().equalsIgnoreCase("") || select_time_create_job_details.getText().toString().equalsIgnoreCase("Select Time")) {
            req_fld_select_time_create_job_details.setVisibility(View.VISIBLE);
            layout_select_time.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            layout_select_time.setTag("error");
        } else {
            req_fld_select_time_create_job_details.setVisibility(View.GONE);
            layout_select_time.setBackground(getResources().getDrawable(R.drawable.small_edittext_bg));
            layout_select_time.setTag("");
        }
        if (timing_constraints_create_job_details.getText().toString().equalsIgnoreCase("")) {
            req_fld_select_timing_const_details.setVisibility(View.VISIBLE);
            timing_constraints_create_job_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            timing_constraints_create_job_details.setTag("error");
        } else {
            req_fld_select_timing_const_details.setVisibility(View.GONE);
            timing_constraints_create_job_details.setBackground(getResources().getDrawable(R.drawable.large_edittext_bg));
            timing_constraints_create_job_details.setTag("");
        }

        if (job_desc_create_job_details.getText().toString().equalsIgnoreCase("")) {
            req_fld_job_desc_create_job_details.setVisibility(View.VISIBLE);
            job_desc_create_job_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            job_desc_create_job_details.setTag("error");
        } else {
            req_fld_job_desc_create_job_details.setVisibility(View.GONE);
            job_desc_create_job_details.setBackground(getResources().getDrawable(R.drawable.large_edittext_bg));
            job_desc_create_job_details.setTag("");
        }
        if (search_address_create_job_details.getText().toString().equalsIgnoreCase("")) {
            req_fld_search_address_create_job_details.setVisibility(View.VISIBLE);
            search_address_create_job_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            search_address_create_job_details.setTag("error");
        } else {
            // INVISIBLE, unlike GONE for the other labels, keeps the label's space in the layout,
            // so the view under the address field does not shift.
            req_fld_search_address_create_job_details.setVisibility(View.INVISIBLE);
            search_address_create_job_details.setBackground(getResources().getDrawable(R.drawable.transparent_grey_radius));
            search_address_create_job_details.setTag("");
        }


    }



    /**
     * Offers two choices, CAMERA and GALLERY. Their results come back through onActivityResult
     * under CAMERA_REQUEST or PICK_IMAGE_REQUEST.
     */
    void TakeImage() {
        AlertDialog.Builder alertdialogbuilder = null;

        // From Lollipop on, the dialog uses the platform Material alert theme; older versions use
        // the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertdialogbuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);

        } else {
            alertdialogbuilder = new AlertDialog.Builder(this);

        }
        alertdialogbuilder.setTitle("Take Image");
        alertdialogbuilder.setMessage("Please Choose option");
        alertdialogbuilder.setCancelable(false);
        alertdialogbuilder.setPositiveButton("CAMERA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            // Besides creating the file, getPictureFile stores its path in
                            // mCurrentPhotoPath, which is the only way onActivityResult finds the
                            // photo. If the file cannot be created, the dialog action ends with no
                            // message.
                            photoFile = getPictureFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            return;
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // FileProvider looks up this authority among the providers declared
                            // for the app and throws IllegalArgumentException if none matches. The
                            // content URI it returns is the one given to the camera app as the
                            // output location.
                            Uri photoURI = FileProvider.getUriForFile(CreateJobDetails.this, "app.tellero.fileprovider", photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                        }
                    }
                } else {
                    // No EXTRA_OUTPUT is set on this path, so the camera returns only a small
                    // bitmap in the "data" extra, which onActivityResult reads on versions before
                    // Lollipop.
                    Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (cameraintent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(cameraintent, CAMERA_REQUEST);
                    }
                }
            }
        });
        alertdialogbuilder.setNegativeButton("GALLERY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image's URI comes back as the data of the result intent.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });
        AlertDialog alertDialog = alertdialogbuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Request codes for the camera and gallery results. The crop library uses its own request
     * code, so these do not clash with it.
     */
    int CAMERA_REQUEST = 1001;
    int PICK_IMAGE_REQUEST = 1002;

    String flag_image = "";
    String mCurrentPhotoPath = "";

    private File getPictureFile() throws IOException {
        // createTempFile adds random characters between the prefix and ".jpg", so two photos taken
        // in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when shared storage is unavailable. createTempFile
        // then uses the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File pickedImage = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = pickedImage.getAbsolutePath();
        return pickedImage;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is the camera permission and code 2 is the storage permission, matching the codes
        // used in takePermission and recheckPermission.
        switch (requestCode) {
            case 0: {
                // grantResults can be empty when the request is interrupted, so length is checked
                // before reading the first entry.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    TakeImage();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage("Kindly grant all permission, we respect your privacy and data!");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // YES requests the camera permission again, and its answer returns to
                            // this same case.
                            recheckPermission(0);
                        }
                    });
                    builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
            }

            // Once storage is granted, camera permission is requested with code 0. Its grant is
            // then handled by case 0, which opens the picker; a camera already held opens it here.
            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (!checkCameraPermission()) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 0);
                    } else {
                        TakeImage();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage("Kindly grant all permission, we respect your privacy and data!");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Requests the storage permission again; its answer comes back to case
                            // 2 and goes on to the camera step from there.
                            recheckPermission(2);
                        }
                    });
                    builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            try {
                File imgFile = null;
                // From Lollipop on, the full-size photo is in the file at mCurrentPhotoPath. It is
                // decoded, then turned by its EXIF orientation, where a missing tag reads as 0 and
                // leaves it unchanged. It is re-saved under a millisecond-based name in the
                // internal directory, and that copy is what the crop starts from.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    File photoFile = new File(mCurrentPhotoPath);
                    Uri imageUri = Uri.fromFile(photoFile);
                    Bitmap correctlyOrientedImage = Constant.getCorrectlyOrientedImage(context, imageUri);
                    ExifInterface exif = new ExifInterface(String.valueOf(photoFile));
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);//---------this for fix image orientation---------

                    Bitmap rotated = checkOrientation(correctlyOrientedImage, orientation);//--------this for fix image orientation-------

                    String path = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), rotated);
                    imgFile = new File(path);
                } else {
                    // Older versions have no output file, so the thumbnail bitmap in the "data"
                    // extra is saved instead.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    String path = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmap);
                    imgFile = new File(path);
                }
                // SaveImageToFiles returns "" on failure. new File("") does not exist, so
                // cropping is skipped.
                if (imgFile.exists()) {
                    CropImage.activity(Uri.fromFile(imgFile))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setCropShape(CropImageView.CropShape.RECTANGLE).start(CreateJobDetails.this);
                }
            } catch (Exception er) {
                // Any failure in decoding, reading EXIF or saving is only logged, and no crop
                // starts.
                Log.e("error", er.toString());
            }
        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A gallery image is cropped directly from its content URI, with no copy made first.
            CropImage.activity(Uri.parse(data.getDataString()))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.RECTANGLE).start(CreateJobDetails.this);
        }


        /* THIS IS FOR CROPPING IMAGE*/
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The cropped image is saved again under a new timestamp name.
                    // SaveImageToFiles returns "" on failure, and that "" becomes the slot's path
                    // while the preview still shows. Exceptions here leave the slot as it was.
                    Bitmap correctlyOrientedImage = Constant.getCorrectlyOrientedImage(this, resultUri);
                    if (flag_image.equalsIgnoreCase("one")) {
                        imgpathone = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), correctlyOrientedImage);
                        image_one_create_job_details.setVisibility(View.VISIBLE);
                        image_one_create_job_details.setImageBitmap(correctlyOrientedImage);
                    } else if (flag_image.equalsIgnoreCase("two")) {
                        imgpathtwo = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), correctlyOrientedImage);
                        image_two_create_job_details.setVisibility(View.VISIBLE);
                        image_two_create_job_details.setImageBitmap(correctlyOrientedImage);
                    } else if (flag_image.equalsIgnoreCase("three")) {
                        imgpaththree = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), correctlyOrientedImage);
                        image_three_create_job_details.setVisibility(View.VISIBLE);
                        image_three_create_job_details.setImageBitmap(correctlyOrientedImage);
                    }

                } catch (Exception e) {
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Maps an EXIF orientation value to a flip or rotation. For example, ORIENTATION_ROTATE_90
     * turns a 4000x3000 bitmap into 3000x4000. Transpose, transverse and undefined values fall to
     * default and return the input unchanged.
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
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flip(bitmap, false, true);
            default:
                return bitmap;
        }
    }

    public static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 on an axis mirrors the image across that axis; 1 leaves the axis as it is.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotate(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // With Android's y-down coordinates, a positive angle turns clockwise. createBitmap sizes
        // the output to the rotated bounds and, with filter set to true, smooths the pixels.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Writes the bitmap as a JPEG at quality 90 into a subdirectory of the app's internal files
     * directory and returns its absolute path, or "" if writing failed. Names come from the
     * caller, so a second save with the same name overwrites the first. With millisecond names,
     * that happens when two saves fall in the same millisecond.
     */
    private String SaveImageToFiles(String filename, Bitmap imagetoSave) {
        boolean success = false;
        File imgDirFile = new File(CreateJobDetails.this.getFilesDir() + "/Hobupro/");
        if (!imgDirFile.exists()) {
            // mkdir creates one level only. That is enough here because getFilesDir already
            // exists.
            imgDirFile.mkdir();
        }
        File file = new File(imgDirFile, filename + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            imagetoSave.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            success = true;
        } catch (IOException e) {
        }
        if (success) {
            // Built the same way as file above, so the returned path points to the file just
            // written.
            return imgDirFile.toString() + "/" + filename + ".jpg";
        }
        return "";
    }

    /**
     * Shows the bitmap full-screen in a popup holding a different crop view from the one used in
     * onActivityResult. Its button only dismisses the popup and does not read any crop.
     */
    private void ShowPopUpImage(Activity context, Bitmap bitmap) {

        Display display = context.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();


        LinearLayout linearLayout1 = (LinearLayout) context.findViewById(R.id.llpopupcropimage);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to that root and returns the root. If
        // findViewById found no such view, the inflated layout itself is returned.
        View layout = layoutInflater.inflate(R.layout.layout_popup_cropimage, linearLayout1);
        final PopupWindow popupwindow_cropimage = new PopupWindow(context);

        popupwindow_cropimage.setContentView(layout);
        popupwindow_cropimage.setWidth(width);
        popupwindow_cropimage.setHeight(height);

        popupwindow_cropimage.setFocusable(true);
        popupwindow_cropimage.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // A PopupWindow needs a non-null background for outside touches and back to dismiss it on
        // older platform versions; an empty BitmapDrawable meets that need without drawing
        // anything.
        popupwindow_cropimage.setBackgroundDrawable(new BitmapDrawable());
        com.isseiaoki.simplecropview.CropImageView cropImageView = (com.isseiaoki.simplecropview.CropImageView) layout.findViewById(R.id.cropImageView);
        Button crop_button = (Button) layout.findViewById(R.id.crop_button);


        cropImageView.setImageBitmap(bitmap);
        crop_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupwindow_cropimage.dismiss();
            }
        });

        popupwindow_cropimage.showAtLocation(layout, Gravity.CENTER, 0, 0);


    }


    /**
     * Set only by the suggestion click listener and never cleared, so they always describe the
     * last suggestion tapped.
     */
    boolean isSelect = false;
    String selectedAddress = "";

    @Override
    protected void onResume() {
        super.onResume();
        // Both parts must be set before the field is filled. For example, time "T" and date "D"
        // become "T on D", and validation then hides the time warning. On the first resume both
        // are empty because initView cleared them.
        if (!SelectTime1.time.equalsIgnoreCase("") && !SelectTime1.dateglobal.equalsIgnoreCase("")) {
            select_time_create_job_details.setText(SelectTime1.time + " on " + SelectTime1.dateglobal);
            validationCheck();

        }


    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A field tagged "error" keeps the red background from validationCheck whatever its focus.
        // Otherwise, gaining focus gives a yellow border and losing focus restores a normal
        // background. The two multi-line fields use the large drawables.
        if (!v.getTag().toString().equalsIgnoreCase("error")) {
            if (hasFocus) {

                if (v.getId() == R.id.timing_constraints_create_job_details || v.getId() == R.id.job_desc_create_job_details) {
                    v.setBackground(getResources().getDrawable(R.drawable.yellow_edittext_border_large));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
                }

            } else {
                if (v.getId() == R.id.timing_constraints_create_job_details || v.getId() == R.id.job_desc_create_job_details) {
                    v.setBackground(getResources().getDrawable(R.drawable.edittext_bg_large));
                } else {
                    if (v.getId() == R.id.search_unit_create_job_details)
                        v.setBackground(getResources().getDrawable(R.drawable.edittext_bg_thin_stroke_small));
                    else
                        v.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                }
            }
        }
    }

    /**
     * Storage permission is checked first. If it is missing, only storage is requested (code 2),
     * and the camera check continues in onRequestPermissionsResult. With both permissions granted,
     * the dialog opens at once.
     */
    private void takePermission() {
        if (checkWriteExternalPermission()) {
            if (!checkCameraPermission()) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                TakeImage();
            }
        }else{
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

        }
    }

    private boolean checkWriteExternalPermission() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Called outside of any IPC, checkCallingOrSelfPermission reports this app's own grant
        // state.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private boolean checkCameraPermission() {
        String permission = "android.permission.CAMERA";
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public void recheckPermission(int code) {
        // 0 requests the camera permission again. Any other code requests storage, and the code is
        // passed through so the result reaches the matching case.
        if (code == 0)
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, code);
        else
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }

}
