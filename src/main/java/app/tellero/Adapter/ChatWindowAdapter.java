/*
 * Shows a chat conversation as a list: messages whose author matches neither the stored login id
 * nor email use the other-participant views, and all others use the current user's views. Each row
 * shows either the text body or a 200×200 thumbnail of the media attachment. Attachments are
 * cached as files under external storage through mediaFile and are downloaded only when no file
 * exists yet. Tapping a thumbnail opens a dialog showing the full image, and horizontal flings
 * move through every media message in list order. openImage, the gesture listener and
 * loadImageFromMessage share listImages, index and imageView.
 */
package app.tellero.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import app.tellero.R;

import com.squareup.picasso.Picasso;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.ProgressListener;
import com.twilio.chat.StatusListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * ListView adapter over a list of chat Message objects, using one row layout that holds both the
 * other-participant views and the current user's views.
 */
public class ChatWindowAdapter extends ArrayAdapter {
    Context mContext;
    int resourceID;
    /**
     * The same list is handed to super, so the base adapter and this class read one list; getCount
     * and getView index into it directly.
     */
    ArrayList<Message> list;
    /**
     * Read on every bind for the "id" and "email" keys that decide which side of the conversation
     * a message belongs to.
     */
    SharedPreferences logindetails;
    String sidGlobal;
    ArrayList<String> arrayImgPath;
    /**
     * Rebuilt by each openImage call; the fling handler and loadImageFromMessage read it until the
     * next dialog is opened.
     */
    ArrayList<Message> listImages = new ArrayList<>();
    /**
     * Position of the image now shown in the dialog, within listImages rather than within list.
     */
    int index = 0;
    /**
     * The dialog's image view, stored by openImage so that loadImageFromMessage can swap the
     * picture after a fling.
     */
    ImageView imageView;
    DetectSwipeGestureListener gestureListener = new DetectSwipeGestureListener();
    /**
     * Built once in the constructor and fed the touch events of the dialog's image view in
     * openImage.
     */
    private GestureDetectorCompat gestureDetectorCompat;

    public ChatWindowAdapter(Context context, int id, ArrayList<Message> list, ArrayList<String> arrayImgPath,
                             SharedPreferences logindetails) {
        super(context, id, list);
        // Field initializers run right after super(), so gestureListener is already set when this
        // line runs.
        gestureDetectorCompat = new GestureDetectorCompat(context, gestureListener);
        this.mContext = context;
        resourceID = id;
        this.list = list;
        this.logindetails = logindetails;
        this.arrayImgPath = arrayImgPath;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder viewHolder;
        // Inflates the row and caches its view lookups in the tag only for a new row. A recycled
        // row keeps its holder, so each branch below must set the visibility of every view it
        // relies on.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(resourceID, null);

            viewHolder = new ViewHolder();
            viewHolder.llSender = view.findViewById(R.id.llSender);
            viewHolder.imgProfileSender = view.findViewById(R.id.imgProfileSender);
            viewHolder.txtSender = view.findViewById(R.id.txtSender);
            viewHolder.llImageSender = view.findViewById(R.id.llImageSender);
            viewHolder.imgSender = view.findViewById(R.id.imgSender);
            viewHolder.txtUser = view.findViewById(R.id.txtUser);
            viewHolder.llImageUser = view.findViewById(R.id.llImageUser);
            viewHolder.imgUser = view.findViewById(R.id.imgUser);
            viewHolder.progressReceiver = view.findViewById(R.id.progressReceiver);
            viewHolder.progressSender = view.findViewById(R.id.progressSender);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Any exception is caught here, including the IOException from mediaFile. The row is then
        // returned with only the steps done before the failure applied.
        try {

            // The author is compared case-insensitively with both stored values, and the message
            // is treated as another participant's only when it matches neither.
            if (!list.get(position).getAuthor().equalsIgnoreCase(logindetails.getString("id", "")) && !list.get(position).getAuthor().equalsIgnoreCase(logindetails.getString("email", ""))) {
                viewHolder.llSender.setVisibility(View.VISIBLE);
                viewHolder.txtUser.setVisibility(View.GONE);
                viewHolder.llImageUser.setVisibility(View.GONE);
                viewHolder.progressSender.setVisibility(View.GONE);


                // Media messages show the image container and hide the text view; text messages do
                // the reverse in the else branch.
                if (list.get(position).hasMedia()) {

                    viewHolder.llImageSender.setVisibility(View.VISIBLE);
                    viewHolder.txtSender.setVisibility(View.GONE);

                    Message.Media media = list.get(position).getMedia();

                    String sid = media.getSid();
                    // Set before the download starts, so that the callbacks can later tell whether
                    // this holder still shows the same attachment.
                    viewHolder.mediaSid = sid;
                    String type = media.getType();
                    String name = media.getFileName();
                    long size = media.getSize();

                    Log.e("message", "This is a media message with SID " + sid + ", type " + type +
                            ", name " + name + ", and size " + size);

                    // Throws IOException when the name would place the file outside the cache
                    // directory, which skips the rest of this bind through the outer catch.
                    final File file = mediaFile(sid, name);

                    // A file that already exists counts as the cache hit, and the download is
                    // skipped. A failed write removes its partial file, so only a whole copy counts.
                    if (file.exists()) {
                        viewHolder.progressSender.setVisibility(View.GONE);

                        Picasso.with(getContext())
                                .load(file)
                                .resize(200, 200)
                                .centerCrop()
                                .into(viewHolder.imgSender);


                    } else {
                        // The whole download is buffered in memory and written to disk only once
                        // onSuccess runs.
                        final ByteArrayOutputStream out = new ByteArrayOutputStream();

                        // The callbacks capture this row's viewHolder. If the row view is recycled
                        // for another message before the download finishes, the file is still
                        // saved but the picture is not drawn into the row that message now owns.
                        media.download(out,
                                new StatusListener() {
                                    @Override
                                    public void onSuccess() {
                                        viewHolder.progressSender.setVisibility(View.GONE);
                                        Log.e("onSuccess", "Downloaded media " + out.toString());
                                        FileOutputStream fos = null;
                                        try {
                                            // The directory is created before opening the stream
                                            // because FileOutputStream cannot create missing
                                            // parent directories. If mkdirs fails, the open throws
                                            // and the catch below runs.
                                            File dir = new File(Environment.getExternalStorageDirectory() + File.separator +
                                                    "HobuPro");
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }
                                            File file = mediaFile(sid, name);
                                            fos = new FileOutputStream(file);
                                            out.writeTo(fos);

                                            // Example: a row bound to SID "A" starts a download
                                            // and is then rebound to SID "B". mediaSid is now "B",
                                            // so A's completion skips drawing, and A's file is
                                            // found on disk the next time A's row is shown.
                                            if (sid.equals(viewHolder.mediaSid)) {
                                                Picasso.with(getContext())
                                                        .load(file)
                                                        .resize(200, 200)
                                                        .centerCrop()
                                                        .into(viewHolder.imgSender);
                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // Removes the partial copy (getView's file, the same
                                            // path), which would later pass for the cached one.
                                            file.delete();
                                        } finally {
                                            // The stream is closed whether the write succeeded or
                                            // threw.
                                            try {
                                                if (fos != null) {
                                                    fos.close();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        // Nothing is written on failure, so the file stays absent
                                        // and the next bind of this message starts the download
                                        // again.
                                        viewHolder.progressSender.setVisibility(View.GONE);
                                        Log.e("onError", "Error downloading media");
                                    }
                                },
                                new ProgressListener() {
                                    @Override
                                    public void onStarted() {
                                        // The spinner is shown only once the SDK reports the
                                        // start; onSuccess, onError and onCompleted each hide it
                                        // again.
                                        viewHolder.progressSender.setVisibility(View.VISIBLE);
                                        Log.e("onStarted", "Download started");
                                    }

                                    @Override
                                    public void onProgress(long bytes) {
                                        Log.e("onProgress", "Downloaded " + bytes + " bytes");
                                    }

                                    @Override
                                    public void onCompleted(String s) {
                                        viewHolder.progressSender.setVisibility(View.GONE);
                                        Log.e("onCompleted", "Download completed");
                                    }
                                });
                    }

                    // The listener is replaced on every bind, so a recycled row opens the file and
                    // message of its current position.
                    viewHolder.llImageSender.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openImage(file, list.get(position));
                        }
                    });
                } else {
                    // Resets the image container and spinner that a previous media binding of this
                    // recycled row may have left visible.
                    viewHolder.txtSender.setVisibility(View.VISIBLE);
                    viewHolder.llImageSender.setVisibility(View.GONE);
                    viewHolder.progressSender.setVisibility(View.GONE);
                    viewHolder.txtSender.setText(list.get(position).getMessageBody());
                }
            } else {
                // Current user's message: the other participant's block is hidden, and the same
                // text or media logic runs against imgUser, txtUser and progressReceiver.
                viewHolder.llSender.setVisibility(View.GONE);

                if (list.get(position).hasMedia()) {
                    viewHolder.llImageUser.setVisibility(View.VISIBLE);
                    viewHolder.txtUser.setVisibility(View.GONE);

                    Message.Media media = list.get(position).getMedia();

                    String sid = media.getSid();
                    // Holds the SID of the most recent media message of the current user that was
                    // bound.
                    sidGlobal = sid;
                    viewHolder.mediaSid = sid;
                    String type = media.getType();
                    String name = media.getFileName();
                    long size = media.getSize();

                    Log.e("message", "This is a media message with SID " + sid + ", type " + type +
                            ", name " + name + ", and size " + size);

                    final File file = mediaFile(sid, name);

                    // Same cache check as the other-participant branch, drawing into imgUser.
                    if (file.exists()) {
                        viewHolder.progressReceiver.setVisibility(View.GONE);

                        Picasso.with(getContext())
                                .load(file)
                                .resize(200, 200)
                                .centerCrop()
                                .into(viewHolder.imgUser);
                    } else {
                        final ByteArrayOutputStream out = new ByteArrayOutputStream();

                        // Same buffer-then-write flow as the other-participant branch, using
                        // progressReceiver as the spinner.
                        media.download(out,
                                new StatusListener() {
                                    @Override
                                    public void onSuccess() {
                                        viewHolder.progressReceiver.setVisibility(View.GONE);
                                        Log.e("onSuccess", "Downloaded media " + out.toString());
                                        FileOutputStream fos = null;
                                        try {
                                            File dir = new File(Environment.getExternalStorageDirectory() + File.separator +
                                                    "HobuPro");
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }
                                            File file = mediaFile(sid, name);
                                            fos = new FileOutputStream(file);
                                            out.writeTo(fos);

                                            // Skips drawing when the holder has been rebound to a
                                            // different attachment while this download ran.
                                            if (sid.equals(viewHolder.mediaSid)) {
                                                Picasso.with(getContext())
                                                        .load(file)
                                                        .resize(200, 200)
                                                        .centerCrop()
                                                        .into(viewHolder.imgUser);
                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // Removes the partial copy (getView's file, the same
                                            // path), which would later pass for the cached one.
                                            file.delete();
                                        } finally {
                                            try {
                                                if (fos != null) {
                                                    fos.close();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        // As in the other branch, a failure leaves no file, so the
                                        // download is tried again on a later bind.
                                        viewHolder.progressReceiver.setVisibility(View.GONE);
                                        Log.e("onError", "Error downloading media");
                                    }
                                },
                                new ProgressListener() {
                                    @Override
                                    public void onStarted() {
                                        viewHolder.progressReceiver.setVisibility(View.VISIBLE);
                                        Log.e("onStarted", "Download started");
                                    }

                                    @Override
                                    public void onProgress(long bytes) {
                                        Log.e("onProgress", "Downloaded " + bytes + " bytes");
                                    }

                                    @Override
                                    public void onCompleted(String s) {
                                        viewHolder.progressReceiver.setVisibility(View.GONE);
                                        Log.e("onCompleted", "Download completed");
                                    }
                                });
                    }
                    // Rebound each time, so the tap always opens the file computed in this bind.
                    viewHolder.llImageUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openImage(file, list.get(position));
                        }
                    });
                } else {
                    // Hides the image container and spinner left over from any earlier media
                    // binding of this row.
                    viewHolder.txtUser.setVisibility(View.VISIBLE);
                    viewHolder.llImageUser.setVisibility(View.GONE);
                    viewHolder.progressReceiver.setVisibility(View.GONE);
                    viewHolder.txtUser.setText(list.get(position).getMessageBody());
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged; the row is still returned below.
            Log.e("error", " " + e.getMessage());
        }
        return view;
    }

    /**
     * Collects every media message from list in order and sets index to the position of the tapped
     * message among them. Example: for [text, A, text, B, C], tapping B gives listImages [A, B, C]
     * and index 1. If no SID matches, index stays 0. If several match, the last match wins.
     */
    public void openImage(File file, Message message) {
        listImages = new ArrayList<>();
        index = 0;
        int mediaIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).hasMedia()) {
                listImages.add(list.get(i));

                if (message.getMedia().getSid().equals(list.get(i).getMedia().getSid())) {
                    index = mediaIndex;
                }
                mediaIndex++;
            }
        }
        // A new dialog is built for every tap; it can be closed by the close icon or, since it is
        // cancelable, by back or an outside touch.
        final Dialog dialog = new Dialog(mContext, R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialoge_image_view);
        // The transparent window background shows the custom layout without the default dialog
        // frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);

        imageView = dialog.findViewById(R.id.img);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Returning true consumes the down event, so the move and up events that make up a fling
        // also reach the gesture detector.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetectorCompat.onTouchEvent(motionEvent);
                return true;
            }
        });

        // If the file is not on disk, the dialog opens with an empty image view.
        if (file.exists()) {
            imageView.setImageURI(Uri.fromFile(file));
        }

        dialog.show();
    }

    /**
     * Cached child views of one row, kept in the row's tag and reused whenever the row is
     * recycled.
     */
    public class ViewHolder {
        LinearLayout llSender;
        CircleImageView imgProfileSender;
        TextView txtSender;
        RelativeLayout llImageSender;
        ImageView imgSender;
        RelativeLayout llImageUser;
        ImageView imgUser;
        TextView txtUser;
        ProgressBar progressSender, progressReceiver;
        // The media SID of the last media message bound to this row
        String mediaSid;
    }

    /**
     * Turns horizontal flings on the dialog image into next and previous steps through listImages,
     * using the adapter's index.
     */
    public class DetectSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        // Horizontal swipe distance bounds in pixels
        private int MIN_SWIPE_DISTANCE_X = 100;
        private int MAX_SWIPE_DISTANCE_X = 1000;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Start x minus end x, so a positive value means the finger moved left. Example: 600
            // to 300 gives 300, which is within the bounds and shows the next image.
            float swipeDistanceX = e1.getX() - e2.getX();

            // Flings shorter than 100 px or longer than 1000 px are ignored, and the vertical
            // distance is never checked.
            if (Math.abs(swipeDistanceX) >= MIN_SWIPE_DISTANCE_X &&
                    Math.abs(swipeDistanceX) <= MAX_SWIPE_DISTANCE_X) {

                if (swipeDistanceX > 0) { // Right to left
                    try {
                        // A toast is shown at the last image instead of moving past it. The catch
                        // turns any failed lookup into the same toast.
                        if (index == (listImages.size() - 1)) {
                            Toast.makeText(mContext, "no more images", Toast.LENGTH_SHORT).show();
                        } else {
                            index++;
                            Message message = listImages.get(index);
                            loadImageFromMessage(message);
                        }
                    } catch (Exception e) {
                        Toast.makeText(mContext, "no more images", Toast.LENGTH_SHORT).show();
                    }

                } else {  // Left to right

                    try {
                        // At the first image a toast is shown instead of stepping below zero.
                        if (index == 0) {
                            Toast.makeText(mContext, "no more images", Toast.LENGTH_SHORT).show();
                        } else {
                            index--;
                            Message message = listImages.get(index);
                            loadImageFromMessage(message);
                        }
                    } catch (Exception e) {
                        Toast.makeText(mContext, "no more images", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            // Always reports the fling as handled, even when it fell outside the distance bounds.
            return true;
        }
    }

    /**
     * Shows the cached file of the given media message in the dialog's image view. It must run
     * only after openImage has set imageView.
     */
    public void loadImageFromMessage(Message message) {
        // Clearing first means a missing or rejected file leaves the view empty rather than
        // showing the previous image.
        imageView.setImageURI(null);
        Message.Media media = message.getMedia();
        String sid = media.getSid();
        String name = media.getFileName();
        File file;
        // On a rejected name the method returns with the view still cleared.
        try {
            file = mediaFile(sid, name);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (file.exists()) {
            imageView.setImageURI(Uri.fromFile(file));
        }
    }

    /**
     * Maps a media attachment to its cached copy under the external storage directory. getView,
     * the download callbacks and loadImageFromMessage all call this, and openImage gets getView's
     * file, so every reader and writer agrees on one location per SID and name.
     */
    private static File mediaFile(String sid, String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + "/HobuPro");
        // The local name is the media SID followed directly by the original file name, so two
        // messages with the same file name still map to different files. For example, SID "MEabc"
        // and name "a.jpg" give "MEabca.jpg".
        File file = new File(dir, sid + name);
        // The canonical form resolves ".." and separators in the name. Appending the separator to
        // the directory path keeps a sibling directory whose name merely starts with the same text
        // from passing the prefix check.
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid media file name: " + name);
        }
        return file;
    }
}
