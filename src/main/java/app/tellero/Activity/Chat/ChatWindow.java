/*
 * Opens one chat conversation. It gets a chat token, creates a Twilio Chat client, finds the
 * conversation's channel (or, on the job path, creates it), joins it, shows its last messages and
 * then appends each new one as it arrives. Control moves through callbacks in a fixed order:
 * onCreate, the token, createClient, findOrCreateChannel, joinChannel, loadMessages. Any failure
 * before the join ends in close. The caller must set the static fields before starting the
 * activity, because onCreate and the channel lookup read them directly. The adapter, loadMessages
 * and the channel listener share the messages list, and channel stays null until the join step,
 * which sendMessage relies on.
 */
package app.tellero.Activity.Chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Activity.Twillio.listeners.TaskCompletionListener;
import app.tellero.Adapter.ChatWindowAdapter;
import app.tellero.R;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation. DEFAULT_CHANNEL_SID and job_id both hold the channel's unique name, the job
 * id; customerName is its friendly name. From the chat list (ChatMessages.isFromChatList) the
 * list's token is reused and the channel must exist; from a job the token is fetched and the
 * job's channel is made when it does not exist yet.
 */
public class ChatWindow extends AppCompatActivity {
    /**
     * These are static, so they keep the last conversation's values until a caller overwrites
     * them.
     */
    public static String customerName = "";
    public static String DEFAULT_CHANNEL_SID = "";
    public static String job_id = "";

    String TAG = "ChatWindow";
    SharedPreferences logindetails;
    ImageView back_btn_chat_window, send_btn_chat_window;
    TextView customer_name_chat_window;
    EditText message_chat_window;
    ListView listview_chat_window;
    ProgressDialog pDialog;
    ChatWindowAdapter adapter;
    /**
     * This is the adapter's backing list. loadMessages replaces its contents and channelListener
     * appends to it, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<Message> messages = new ArrayList<>();
    /**
     * This stays null until joinChannel runs, and sendMessage ignores taps while it is null.
     */
    Channel channel;
    boolean isFromChatList;

    /**
     * It is registered only after the history has loaded and is removed in onDestroy. Each new
     * message is appended and the list scrolls down to it.
     */
    private ChannelListener channelListener = new ChannelListener() {
        @Override
        public void onMessageAdded(Message message) {
            messages.add(message);
            adapter.notifyDataSetChanged();
            listview_chat_window.setSelection(messages.size() - 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);
        // The flag is copied and then reset, so the next ChatWindow opened without going through
        // the chat list takes the job path.
        isFromChatList = ChatMessages.isFromChatList;
        ChatMessages.isFromChatList = false;
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        back_btn_chat_window = findViewById(R.id.back_btn_chat_window);
        send_btn_chat_window = findViewById(R.id.send_btn_chat_window);
        customer_name_chat_window = findViewById(R.id.customer_name_chat_window);
        message_chat_window = findViewById(R.id.message_chat_window);
        listview_chat_window = findViewById(R.id.listview_chat_window);
        customer_name_chat_window.setText(customerName);
        adapter = new ChatWindowAdapter(this, R.layout.child_chat_window, messages, new ArrayList<String>(), logindetails);
        listview_chat_window.setAdapter(adapter);

        back_btn_chat_window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        send_btn_chat_window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // The dialog cannot be cancelled and stays up until loadMessages succeeds or close runs.
        ShowProgressDilog(this);
        if (isFromChatList) {
            createClient(ChatMessages.accessToken);
        } else {
            retrieveAccessTokenfromServer();
        }
    }

    /**
     * The same token request as ChatMessages makes; only the own-jobs token is used here.
     */
    private void retrieveAccessTokenfromServer() {
        // The request identifies the device by its ANDROID_ID and the user by the saved vendor id,
        // or by an empty string when no id is saved.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String URL = "https://chat-api.example/api/Chat/generateAccessToken?device=" + android_id + "&identity=" + logindetails.getString("id", "");
        Ion.with(this)
                .load(URL)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            // A reply without "token" throws here because get returns null. The
                            // catch then shows the server's "message" when it sent one.
                            try {
                                createClient(result.get("token").getAsString());
                            } catch (Exception ee) {
                                DismissProgress();
                                Toast.makeText(ChatWindow.this, result.has("message") ? result.get("message").getAsString() : "No chat found", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            Log.e(TAG, e.getMessage(), e);
                            close("No chat found");
                        }
                    }
                });
    }

    private void createClient(String token) {
        ChatClient.Properties props = new ChatClient.Properties.Builder().createProperties();
        ChatClient.create(this, token, props, new CallbackListener<ChatClient>() {
            @Override
            public void onSuccess(ChatClient chatClient) {
                // Only a channel that was found or created leads on to the join. Every failure
                // reaches close with the error's text.
                findOrCreateChannel(chatClient, new TaskCompletionListener<Channel, String>() {
                    @Override
                    public void onSuccess(Channel result) {
                        joinChannel(result);
                    }

                    @Override
                    public void onError(String errorCause) {
                        close(errorCause);
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                Log.e(TAG, "Error creating Twilio Chat Client: " + errorInfo.getMessage());
                close(errorInfo.getMessage());
            }
        });
    }

    private void findOrCreateChannel(final ChatClient chatClient, final TaskCompletionListener<Channel, String> listener) {
        // Adapts Twilio's callback, which reports an ErrorInfo, to the TaskCompletionListener,
        // which takes only the message text.
        final CallbackListener<Channel> found = new CallbackListener<Channel>() {
            @Override
            public void onSuccess(Channel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                listener.onError(errorInfo.getMessage());
            }
        };
        // Any lookup error, not only an absent channel, is treated as "not found" below.
        chatClient.getChannels().getChannel(DEFAULT_CHANNEL_SID, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(Channel result) {
                found.onSuccess(result);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // On the chat-list path the lookup error is final. On the job path it leads to
                // building the channel, and the build's own success or failure also goes through
                // found.
                if (isFromChatList) {
                    found.onError(errorInfo);
                } else {
                    chatClient.getChannels().channelBuilder()
                            .withFriendlyName(customerName)
                            .withUniqueName(job_id)
                            .build(found);
                }
            }
        });
    }

    private void joinChannel(final Channel joined) {
        channel = joined;
        // loadMessages runs however the join ends, so a user who is already a member still sees
        // the history.
        channel.join(new StatusListener() {
            @Override
            public void onSuccess() {
                loadMessages();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Already a member
                loadMessages();
            }
        });
    }

    private void loadMessages() {
        // Fetches at most the last 100 messages. Older ones are not shown on this screen.
        channel.getMessages().getLastMessages(100, new CallbackListener<List<Message>>() {
            @Override
            public void onSuccess(List<Message> result) {
                DismissProgress();
                // Clearing first makes the list hold exactly the fetched history before live
                // messages follow.
                messages.clear();
                messages.addAll(result);
                adapter.notifyDataSetChanged();
                listview_chat_window.setSelection(messages.size() - 1);
                // Attaching the listener only now means live messages are appended after the
                // history, not before it or into a list that is about to be cleared.
                channel.addListener(channelListener);
            }
        });
    }

    /**
     * The sent message reaches the list through the channel listener, as every new message does.
     */
    private void sendMessage() {
        final String text = message_chat_window.getText().toString().trim();
        // Blank or whitespace-only text is ignored, and so is any tap before the channel has been
        // joined.
        if (channel == null || text.equalsIgnoreCase("")) {
            return;
        }
        channel.getMessages().sendMessage(Message.options().withBody(text), new CallbackListener<Message>() {
            @Override
            public void onSuccess(Message result) {
                // The input is cleared only after the send succeeds, so a failed message stays in
                // the box to be sent again.
                message_chat_window.setText("");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                Toast.makeText(ChatWindow.this, errorInfo.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Used for every failure before the chat is ready. It dismisses the dialog, shows the reason
     * and finishes the screen.
     */
    private void close(String message) {
        DismissProgress();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * show() comes before setContentView so the custom layout replaces the dialog's built content.
     * setCancelable(false) keeps the back key from dismissing it.
     */
    void ShowProgressDilog(Context con) {
        pDialog = new ProgressDialog(con);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        // Does nothing when no dialog exists or it is already gone, so every path may call it.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // channel is null if the screen closed before joining. Otherwise the listener is removed
        // so new messages no longer update this finished screen's list.
        if (channel != null) {
            channel.removeListener(channelListener);
        }
        // Dismissing here keeps a showing dialog from leaking its window when the activity goes
        // away.
        DismissProgress();
        super.onDestroy();
    }
}
