/*
 * Handles incoming FCM messages by reading the notification payload's body, title, tag and link,
 * then branching on the tag. An "email varified" tag only calls refresh on a static
 * UnverifiedDetails instance, if one is held, and shows nothing. Other tags may first save the
 * link as job_id in the "logindetails" preferences, then choose the screen to open, broadcast
 * BROADCAST_NOTIFICATION and post a system notification. On Android O and later, setupChannels
 * creates the ADMIN_CHANNEL_ID channel before each posting. Any exception, such as a message
 * without a notification payload, is caught and printed, so nothing is shown.
 */
package app.tellero.Notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.Activity.JobProgress.JobRating;
import app.tellero.Activity.Others.Notification;
import app.tellero.Activity.VendorDetails.UnverifiedDetails;
import app.tellero.CallBack.EmailVerfiedCallBack;
import app.tellero.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * This action string is broadcast for every non-email message, so receivers registered for it
     * can react while the app is open.
     */
    public static final String BROADCAST_NOTIFICATION = "app.tellero.Notification";
    Intent intentNotif;
    NotificationManager notificationManager;

    /**
     * setupChannels and the notification builder must use this same id, or the notification does
     * not appear on Android O and later.
     */
    public final String ADMIN_CHANNEL_ID ="vbb";
    SharedPreferences logindetails;
    EmailVerfiedCallBack emailVerfiedCallBack;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Notification channels are required on Oreo and above
        this.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every message; creating a channel whose id already exists does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();
        }
        //get random number
        Random random = new Random();
        // The id falls in 0..59999, so each message usually gets its own entry rather than
        // replacing the last. If two messages draw the same number, the later one replaces the
        // earlier.
        int notificationId = random.nextInt(60000);
        try {
            // getNotification() is null for data-only messages; the NullPointerException lands in
            // the outer catch and no notification is posted.
            String messageBody = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            String Type = remoteMessage.getNotification().getTag();
            // String.valueOf turns a missing link into the text "null", which is then what gets
            // stored as job_id.
            String jobid =String.valueOf(remoteMessage.getNotification().getLink());
            Intent intent;
            // The tag is compared ignoring case, but the spelling must match what the sender puts
            // in the tag exactly.
            if(Type.equalsIgnoreCase("email varified")){
                if(UnverifiedDetails.mActivity !=null){
                    emailVerfiedCallBack = UnverifiedDetails.mActivity;
                    emailVerfiedCallBack.refresh();
                }
            }else {
                // Accepted and rescheduled jobs both open AcceptedJob. The intent carries no
                // extras, and the job id is kept in preferences instead.
                if (Type.equalsIgnoreCase("job_accepted") || Type.equalsIgnoreCase("job_rescheduled")) {
                    try {
                        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
                        SharedPreferences.Editor editor = logindetails.edit();
                        editor.putString("job_id", jobid);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent = new Intent(this, AcceptedJob.class);
                } else if (Type.equalsIgnoreCase("job_cancelled")) {

                    // Unlike the branch above, there is no inner try here, so a failure at this
                    // point skips the broadcast and the notification.
                    logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("job_id", jobid);
                    editor.apply();

                    intent = new Intent(this, JobRating.class);
                } else {
                    // Any other tag, including a null-free unknown one, opens the Notification
                    // screen.
                    intent = new Intent(this, Notification.class);
                }
                //Receiving notification on open App
                intentNotif = new Intent(BROADCAST_NOTIFICATION);
                // The broadcast goes out before the notification is built, so open screens are
                // told even if building it later fails.
                sendBroadcast(intentNotif);
                //receive notification on background
                TaskStackBuilder stackBuilderCart = TaskStackBuilder.create(this);
                // The parent chain declared for the target activity is put on the back stack, so
                // Back from the opened screen leads up to its parent.
                stackBuilderCart.addNextIntentWithParentStack(intent);
                PendingIntent pendingIntent = stackBuilderCart.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,ADMIN_CHANNEL_ID )
                        .setSmallIcon(R.drawable.dealsandserviceslogonew)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setContentIntent(pendingIntent);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //each notification *needs* to have a channel id - otherwise it will not be shown
    @TargetApi(Build.VERSION_CODES.O)
    private void setupChannels() {
        CharSequence adminChannelName = getString(R.string.notifications_admin_channel_name);
        String adminChannelDescription = getString(R.string.notifications_admin_channel_description);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, IMPORTANCE_LOW makes this channel silent, so setSound on the
            // builder has no audible effect there. A channel's importance cannot be changed by
            // recreating it with the same id.
            NotificationChannel adminChannel =new NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_LOW);
            adminChannel.setDescription(adminChannelDescription);
            adminChannel.enableLights(true);
            adminChannel.setLightColor(Color.RED);
            adminChannel.enableVibration(true);
            // This is null only if getSystemService returned no manager; then no channel is
            // created.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(adminChannel);
            }
        }
    }
}
