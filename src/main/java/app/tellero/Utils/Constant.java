package app.tellero.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.tellero.Activity.SignUpAndLogin.CreateAccountActivity;
import app.tellero.Model.JobTimerVo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers and the app state that outlives single screens.
 */
public final class Constant {

    /** Work timers of the accepted jobs, kept while the app runs. */
    public static ArrayList<JobTimerVo> jobTimerVos = new ArrayList<>();
    /** "blue" or "white": the type of the job being worked on. */
    public static String JOB_TYPE = "";
    /** The tab AllJobs opens on: "requested", "accepted", "Completed" or "". */
    public static String JOBS_FLAG = "";
    /**
     * SimpleDateFormat keeps state while it works, so this shared instance must only be used by
     * one thread at a time. It uses the device's default locale.
     */
    public static SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /** The vendor-profile flags below have been loaded. */
    public static boolean isManageLoad = false;
    /**
     * Reset together with isManageLoad on logout.
     */
    public static boolean isManageAvailable = false;
    public static boolean isWhiteJobAvailable = false;
    public static String manageUrl = "";

    /** JobRating was opened from the done jobs list. */
    public static boolean JOBDONEFLAG = false;
    /** AcceptedJob was opened right after creating the job. */
    public static boolean CREATEJOBFLAG = false;
    /** The service terms were accepted. */
    public static boolean SERVICE_DETAIL = false;

    private static final String PREFERENCES = "appdetails";
    /**
     * Longest side, in pixels, that getCorrectlyOrientedImage lets a decoded image keep.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    private Constant() {
    }

    /**
     * Needs an activity context, since it shows a dialog at once.
     */
    public static void showErrorAlert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows a "Logout" action under the anchor. Logging out forgets the saved login and the
     * vendor's loaded state and starts over on the create-account screen.
     */
    public static void showPopupLogout(final Activity activity, View anchor) {
        TextView logout = new TextView(activity);
        // 12dp in pixels, e.g. 24 px at density 2.0; the sides get twice that, 48 px.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        logout.setPadding(2 * padding, padding, 2 * padding, padding);
        logout.setText("Logout");
        logout.setTextColor(Color.BLACK);

        // The last argument makes the popup focusable, so it takes key input, such as back, while
        // it is shown.
        final PopupWindow popup = new PopupWindow(logout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // This clears "logindetails" only. Values written by writeSharePreference live in
                // PREFERENCES and survive logout.
                activity.getSharedPreferences("logindetails", Context.MODE_PRIVATE).edit().clear().apply();
                // Without this, the next vendor to log in would see the old session's timers.
                jobTimerVos.clear();
                isManageLoad = false;
                isManageAvailable = false;
                isWhiteJobAvailable = false;
                manageUrl = "";

                Intent intent = new Intent(activity, CreateAccountActivity.class);
                // CLEAR_TASK drops every screen below, so back cannot lead into the logged-out
                // session.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        popup.showAsDropDown(anchor);
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Decodes the image at the uri no larger than MAX_IMAGE_SIZE on its longer side, turned
     * upright by its EXIF orientation.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // First pass reads only the size and allocates no pixels. If the image can't be read,
        // outWidth stays -1 and the loop below ends at once.
        bounds.inJustDecodeBounds = true;
        InputStream in = open(resolver, uri);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halves until the longer side fits, e.g. 4000 x 3000 gives a sample size of 4 and a 1000
        // x 750 bitmap.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        in = open(resolver, uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        // If the image can't be decoded, callers get an IOException instead of null.
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }

        in = open(resolver, uri);
        // A missing orientation tag counts as normal.
        int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        in.close();
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Normal, undefined and mirrored orientations return the decoded bitmap as it is.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 degrees the result has width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        // openInputStream can return null. Treating it as a missing file means callers see only
        // IOException.
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    public static String GetCurrentDate(String pattern) {
        // Uses the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * True when the first time is strictly before the second, both read with the pattern; false
     * when either can't be read.
     */
    public static boolean checktimings(String first, String second, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            // Equal times give false. Only the pattern's fields are compared, e.g. with a
            // time-only pattern both times fall on 1 Jan 1970. A null string is not caught and
            // throws.
            return format.parse(first).before(format.parse(second));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * A duration as "HH : mm : ss", e.g. 3723000 gives "01 : 02 : 03".
     */
    public static String formatMilliSecondsToTime(long milliseconds) {
        // Whole seconds only. Hours don't wrap at 24, e.g. 90000000 gives "25 : 00 : 00".
        long seconds = milliseconds / 1000;
        // Locale.US keeps the digits ASCII whatever the device language is.
        return String.format(Locale.US, "%02d : %02d : %02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static void writeSharePreference(Context context, String key, String value) {
        // apply writes in the background, but a read made right after still sees the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String readSharePrefrence(Context context, String key) {
        // A missing key reads as "", never null.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }
}
