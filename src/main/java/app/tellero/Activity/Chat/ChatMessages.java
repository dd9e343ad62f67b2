/*
 * Lists the user's chat channels and opens one once permissions are granted. At start it fetches
 * two access tokens with Ion and builds a Twilio ChatClient from the first. The shared
 * mChatClientCallback then loads the channels, resolves each descriptor to a Channel, sorts the
 * rows newest first and gives them to ChatMessageAdapter. The two tabs rebuild the client from the
 * other stored token, which reruns the same load and replaces messageList. Last-message previews
 * are filled after setData and on each resume, once a channel is fully synchronized. A tapped row
 * waits in pos until camera, then storage, permission is granted, and then ChatWindow opens.
 */
package app.tellero.Activity.Chat;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tellero.Activity.JobProgress.AllJobs;
import app.tellero.Activity.Others.AboutUs;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Activity.VendorProfile.VendorProfileMenu;
import app.tellero.Adapter.ChatMessageAdapter;
import app.tellero.Model.MessageModel;
import app.tellero.R;
import app.tellero.Utils.Constant;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelDescriptor;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.Paginator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the adapter's click listener so that row taps arrive in onItemClick.
 */
public class ChatMessages extends AppCompatActivity implements ChatMessageAdapter.ClickListener{
    /**
     * Opened from the "logindetails" preferences in initView, and read again for the stored id and
     * email when labelling who wrote a row's last message.
     */
    public static SharedPreferences logindetails;

    TextView txtOwnJob, txtHobuJob;
    LinearLayout overview_bottombar_chatmessage, jobs_bottombar_chatmessage, messages_bottombar_chatmessage, profile_bottombar_chatmessage, manage_dashboard_bottombar;

    /**
     * Request codes that route results in onRequestPermissionsResult; camera is always asked
     * first, storage second.
     */
    public static final int camera_request = 101;
    public static final int write_ex_request = 102;

    ChatMessageAdapter adapter;
    ArrayList<MessageModel> messageList;
    private ChatClient mChatClient;
    ProgressDialog pDialog;
    Context context;
    LinearLayout top_bar_alljobs;
    /**
     * Index into messageList of the last tapped row, set in onItemClick and read when storage
     * permission is granted; if the list is reloaded in between, it indexes the new list.
     */
    public int pos = 0;

    /**
     * Token the next ChatClient is built from; set from the server response, then switched between
     * accessOwn and accessHobu by the two tabs.
     */
    public static String accessToken = "";
    public static String accessOwn = "";
    /**
     * When this arrives empty the tab bar is hidden, so only the client from the own token is
     * used.
     */
    public static String accessHobu = "";
    public static Channel channel;
    /**
     * Set to true just before ChatWindow is started from a tapped row.
     */
    public static boolean isFromChatList;

    String TAG = "ChatMessages";

    RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_messages);
        context = this;
        // initView must run first: it fills mIdentity, which the token request puts into its URL,
        // and creates the empty messageList.
        initView();
        // Retrieves Access Token from server
        retrieveAccessTokenfromServer("own");

        txtOwnJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks this tab as selected and clears the other one, then builds a new client
                // from the own token; mChatClientCallback replaces mChatClient and reloads the
                // list when creation succeeds.
                txtOwnJob.setBackground(getResources().getDrawable(R.drawable.chat_tab_orange_left));
                txtOwnJob.setTextColor(Color.parseColor("#FFFFFF"));
                txtHobuJob.setBackgroundColor(Color.parseColor("#00000000"));
                txtHobuJob.setTextColor(Color.parseColor("#FF9900"));
                ShowProgressDilog(context);
                accessToken = accessOwn;
                ChatClient.Properties props = new ChatClient.Properties.Builder().createProperties();
                ChatClient.create(ChatMessages.this, accessToken, props, mChatClientCallback);

            }
        });
        txtHobuJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the own-job tab, using the second token and the right-hand tab
                // background.
                txtHobuJob.setBackground(getResources().getDrawable(R.drawable.chat_tab_orange_right));
                txtHobuJob.setTextColor(Color.parseColor("#FFFFFF"));
                txtOwnJob.setBackgroundColor(Color.parseColor("#00000000"));
                txtOwnJob.setTextColor(Color.parseColor("#FF9900"));
                accessToken = accessHobu;
                ShowProgressDilog(context);
                ChatClient.Properties props = new ChatClient.Properties.Builder().createProperties();
                ChatClient.create(ChatMessages.this, accessToken, props, mChatClientCallback);
            }
        });


        overview_bottombar_chatmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatMessages.this, DashboardActivity.class));
                finish();
            }
        });
        jobs_bottombar_chatmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatMessages.this, AllJobs.class));
                finish();
            }
        });
        profile_bottombar_chatmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatMessages.this, VendorProfileMenu.class));
                finish();

            }
        });

        manage_dashboard_bottombar = findViewById(R.id.manage_dashboard_bottombar);

        //Others Dashboard
        if (Constant.isManageLoad) {
            // Reached only when Constant.isManageLoad is true; otherwise the item keeps whatever
            // visibility the layout gives it.
            if (Constant.isManageAvailable) {
                manage_dashboard_bottombar.setVisibility(View.VISIBLE);
            }
            else {
                manage_dashboard_bottombar.setVisibility(View.GONE);
            }
        }


        manage_dashboard_bottombar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AboutUs with Constant.manageUrl passed as the "url" extra.
                startActivity(new Intent(ChatMessages.this, AboutUs.class).putExtra("url", Constant.manageUrl));
                finish();
            }
        });



    }


    /**
     * Any argument other than "cam", compared ignoring case, asks for storage write access
     * instead.
     */
    private void requestPermission(String cam){
        if (cam.equalsIgnoreCase("cam")) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CAMERA}, camera_request);
        }else {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, write_ex_request);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Chains the two prompts: a granted camera result asks for storage, and a granted storage
        // result opens the row stored in pos.
        switch (requestCode) {
            case camera_request: {

                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is handled here as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    requestPermission("ex");
                }
                else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();

                    // Runtime permissions exist only from API 23, so the retry dialog is offered
                    // only there and only while camera access is still missing; its OK button asks
                    // again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermission("cam");

                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
            }
            case write_ex_request: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Passes the tapped row's friendly name and channel sid through ChatWindow's
                    // static fields rather than intent extras.
                    ChatWindow.customerName = messageList.get(pos).getFriendlyName();
                    ChatWindow.DEFAULT_CHANNEL_SID = messageList.get(pos).getUniqueName();
                    isFromChatList = true;
                    startActivity(new Intent(ChatMessages.this, ChatWindow.class));
                }
                else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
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

        }
    }


    /**
     * Builds a dialog with only an OK button, whose listener runs the given retry.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }


    void initView() {
        // Falls back to an empty identity when no "id" is stored, and that value goes into the
        // token URL as it is.
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        mIdentity = logindetails.getString("id", "");


        // Starts empty so that onResume, which runs before any channel arrives, loops over
        // nothing.
        messageList = new ArrayList<MessageModel>();
        overview_bottombar_chatmessage = findViewById(R.id.overview_bottombar_chatmessage);
        jobs_bottombar_chatmessage = findViewById(R.id.jobs_bottombar_chatmessage);
        messages_bottombar_chatmessage = findViewById(R.id.messages_bottombar_chatmessage);
        profile_bottombar_chatmessage = findViewById(R.id.profile_bottombar_chatmessage);

        txtOwnJob = findViewById(R.id.txtOwnJob);
        txtHobuJob = findViewById(R.id.txtHobuJob);



        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        top_bar_alljobs = findViewById(R.id.top_bar_alljobs);
    }

    /**
     * Each call creates a new dialog and overwrites pDialog, so DismissProgress reaches only the
     * latest one. setContentView follows show() because a ProgressDialog sets up its own layout
     * when first shown, which would replace a layout set earlier.
     */
    void ShowProgressDilog(Context con) {
        pDialog = new ProgressDialog(con);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);

    }

    /**
     * Does nothing when no dialog has been created yet or it is already hidden.
     */
    void DismissProgress() {
        if (pDialog != null) {
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }



    /**
     * Shared by the first token load and both tabs. On success the new client replaces mChatClient
     * and the channel list is reloaded, with the progress dialog left up until that load ends; on
     * error the dialog is dismissed and only a log entry is made.
     */
    private CallbackListener<ChatClient> mChatClientCallback = new CallbackListener<ChatClient>() {
        @Override
        public void onSuccess(ChatClient chatClient) {
            mChatClient = chatClient;
            getMessageListMethod();
            Log.d(TAG, "Success creating Twilio Chat Client");
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            DismissProgress();
            Log.e(TAG, "Error creating Twilio Chat Client: " + errorInfo.getMessage());
        }
    };

    /**
     * The field initializer runs at construction, before onCreate, so it does not overwrite the
     * value that initView assigns.
     */
    private String mIdentity = "";
    private void retrieveAccessTokenfromServer(String own) {
        ShowProgressDilog(this);
        // The device's ANDROID_ID and the stored identity are sent as query parameters.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String URL = "https://chat-api.example/api/Chat/generateAccessToken?device=" + android_id + "&identity=" + mIdentity;
        Ion.with(this)
                .load(URL)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (e == null) {
                            try {

                                // A missing "token" or "online_jobs_token" member makes get return
                                // null and the call throw, which the catch below turns into a
                                // toast and finish.
                                accessToken = result.get("token").getAsString();
                                accessOwn = result.get("token").getAsString();
                                accessHobu = result.get("online_jobs_token").getAsString();
                                // Compared ignoring case against an empty string, so this is true
                                // only for an empty token.
                                if(accessHobu.equalsIgnoreCase("")){
                                    top_bar_alljobs.setVisibility(View.GONE);
                                }else {
                                    top_bar_alljobs.setVisibility(View.VISIBLE);

                                }
                                Log.d(TAG, "Retrieved access token from server");
                                /* Using the Mobile Chat SDK, create a client with the returned token to handle communication with Programmable Chat */
                                ChatClient.Properties props = new ChatClient.Properties.Builder().createProperties();
                                ChatClient.create(ChatMessages.this, accessToken, props, mChatClientCallback);
                            } catch (Exception ee) {
                                // Shows the server's "message" when the response has one,
                                // otherwise a generic text, then closes the screen.
                                Toast.makeText(ChatMessages.this, result.has("message") ? result.get("message").getAsString() : "No chat found", Toast.LENGTH_SHORT).show();
                                finish();

                            }
                        } else {
                            // A network or parse failure dismisses the dialog and closes the
                            // screen.
                            Log.e(TAG, e.getMessage(), e);
                            DismissProgress();
                            Toast.makeText(ChatMessages.this, "No chat found", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });

    }

    void getMessageListMethod(){

        mChatClient.getChannels().getUserChannelsList(new CallbackListener<Paginator<ChannelDescriptor>>() {
            @Override
            public void onSuccess(final Paginator<ChannelDescriptor> channelPaginator) {

                    // Replaces the list before any channel arrives, so pending getLastMsg retries
                    // bound to the old list stop when they see the new one.
                    messageList = new ArrayList<MessageModel>();

                    // A user with no channels gets a toast and the screen closes.
                    if (channelPaginator.getItems().size() > 0) {
                        for (int i = 0; i < channelPaginator.getItems().size(); i++) {


                            ChannelDescriptor desc = channelPaginator.getItems().get(i);
                            final MessageModel messageModel = new MessageModel();


                            // Preview fields start empty and are filled later by getLastMsg.
                            messageModel.setUniqueName(desc.getSid());
                            messageModel.setFriendlyName(desc.getFriendlyName());
                            messageModel.setDate(desc.getDateUpdated());
                            messageModel.setMessageCount("");
                            messageModel.setLastmessage("");
                            messageModel.setLasttime("");
                            // Channels are fetched asynchronously, so rows are appended in
                            // callback order, not paginator order. Sorting and display start only
                            // once the channel of every descriptor has arrived, whatever their
                            // order. Only the first page of the paginator is read.
                            channelPaginator.getItems().get(i).getChannel(new CallbackListener<Channel>() {
                                @Override
                                public void onSuccess(Channel channel) {

                                    messageModel.setChannel(channel);
                                    messageList.add(messageModel);
                                    // Example with three descriptors whose channels arrive as 2,
                                    // 0, 1: the size goes 1, 2, 3, and only the third callback
                                    // sorts and shows the list. Sorting ascending by date and then
                                    // reversing puts the most recently updated channel first. If
                                    // any getChannel fails, the size never reaches the count and
                                    // the list is never shown, though the dialog is dismissed.
                                    if (messageList.size() == channelPaginator.getItems().size()) {
                                        DismissProgress();
                                        Collections.sort(messageList, new Comparator<MessageModel>() {
                                            @Override
                                            public int compare(MessageModel lhs, MessageModel rhs) {

                                                return lhs.getDate().compareTo(rhs.getDate());
                                            }
                                        });
                                        Collections.reverse(messageList);
                                        setData();
                                    }

                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    DismissProgress();
                                    Log.e(TAG, "Error fetching chat channel: " + errorInfo.getMessage());
                                }
                            });
                        }
                    } else {
                        Toast.makeText(ChatMessages.this,"No chat found", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DismissProgress();
                Log.e(TAG, "Error fetching chat channels: " + errorInfo.getMessage());
            }
        });
    }


    /**
     * Builds a new adapter on every load rather than updating the old one, then starts the preview
     * lookups for every row.
     */
    public void setData(){


            adapter = new ChatMessageAdapter(context,messageList);
            adapter.setOnItemClickListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            checkLastMessage();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes previews on return from another screen; on the first resume the list is still
        // empty, so nothing happens.
        checkLastMessage();
    }

    private void checkLastMessage(){

        // Each row is checked on its own, so previews appear as their channels finish syncing.
        for (int i = 0; i < messageList.size(); i++) {
            getLastMsg(i);
        }
    }
    /**
     * Waits, without holding the main thread, until this row's channel reports
     * SynchronizationStatus.ALL: until then it looks again shortly, as long as the list has not
     * been replaced. Called from onResume and setData on the main thread.
     */
    private void getLastMsg(final int i){

        // Looks again shortly until the channel is fully synchronized
        if(messageList.get(i).getChannel().getSynchronizationStatus() != Channel.SynchronizationStatus.ALL){
            final ArrayList<MessageModel> rows = messageList;
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rows == messageList) {
                        getLastMsg(i);
                    }
                }
            }, 100);
            return;
        }


        // A null last index means the channel has no messages, so the row's preview is cleared and
        // its count set to "0".
        if(messageList.get(i).getChannel().getLastMessageIndex()!=null){

            try {
                // Asks for at most one message, so the count set below is only ever "1" or "0" and
                // does not reflect unread or total messages. The callback fills the row it was
                // asked for, even if messageList has been replaced or reordered before it fires.
                final MessageModel row = messageList.get(i);
                row.getChannel().getMessages().getLastMessages(1, new CallbackListener<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        try {
                            // For an empty result this writes "0", then get(0) throws and the
                            // catch below clears the preview.
                            row.setMessageCount(messages.size()+"");
                            // The author is matched, ignoring case, against both the stored id and
                            // the stored email; a match is labelled "You", anything else "Vendor",
                            // and media messages show "Attachment" in place of a body.
                            if(messages.get(0).getAuthor().equalsIgnoreCase(logindetails.getString("id", "")) ||
                                    messages.get(0).getAuthor().equalsIgnoreCase(logindetails.getString("email", ""))) {
                                if (messages.get(0).hasMedia()){


                                    row.setLastmessage("You : Attachment");
                                }
                                else{
                                    row.setLastmessage("You :" + messages.get(0).getMessageBody());
                                }
                            }

                            else{
                                if (messages.get(0).hasMedia()){
                                    row.setLastmessage("Vendor : Attachment");
                                }
                                else{

                                    row.setLastmessage("Vendor :" + messages.get(0).getMessageBody());
                                }

                            }
                            // Uses the default locale, so in an English locale a message created
                            // on 5 March shows "Mar 05"; no year or time of day is kept.
                            SimpleDateFormat format = new SimpleDateFormat("MMM dd");
                            row.setLasttime(format.format(messages.get(0).getDateCreatedAsDate()));
                            // Redraws the whole list for one row's change.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            row.setMessageCount("0");
                            row.setLastmessage("");
                            row.setLasttime("");

                            adapter.notifyDataSetChanged();
                        }

                    }
                });
            }
            catch (Exception e){

                // Reached when the synchronous part of the lookup throws; the row is cleared the
                // same way as a channel with no messages.
                messageList.get(i).setMessageCount("0");
                messageList.get(i).setLastmessage("");
                messageList.get(i).setLasttime("");

                adapter.notifyDataSetChanged();
            }
        }
        else{
            messageList.get(i).setMessageCount("0");
            messageList.get(i).setLastmessage("");
            messageList.get(i).setLasttime("");

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int pos) {
        // The index must be stored first, because the permission result arrives later and reads
        // pos to pick the row.
        this.pos = pos;
        requestPermission("cam");
    }
}
