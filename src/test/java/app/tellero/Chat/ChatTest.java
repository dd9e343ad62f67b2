/*
 * Robolectric tests of the chat screens. Each test logs in the seeded vendor through TestSupport,
 * adds jobs with Backend and drives the customer's side with real ChatClient instances. It then
 * opens ChatMessages or AcceptedJob and waits for the UI to catch up. Chat-service calls answer
 * through callbacks, so await turns each one into a plain return value by polling with waitUntil.
 * openChat replays the camera and storage grants the screens ask for before a ChatWindow starts.
 */
package app.tellero.Chat;

import static app.tellero.TestSupport.SEED_EMAIL;
import static app.tellero.TestSupport.nextScreen;
import static app.tellero.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import app.tellero.Activity.Chat.ChatMessages;
import app.tellero.Activity.Chat.ChatWindow;
import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.R;
import app.tellero.TestSupport;
import app.tellero.Utils.Constant;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatTest {
    private static final String CUSTOMER = "ann.kim@example.com";
    /**
     * Token endpoint. Given an identity and a device it answers with "token", and the online-jobs
     * test also reads "online_jobs_token" from the same answer.
     */
    private static final String TOKENS = "https://chat-api.example/api/Chat/generateAccessToken";
    /**
     * The vendor id that logIn returns. The second test shows it is also the vendor's chat
     * identity, since messages sent from the app carry it as author.
     */
    private String vendor;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        vendor = TestSupport.logIn(SEED_EMAIL, TestSupport.SEED_PASSWORD);
    }

    @Test
    public void conversationsAreListedNewestFirstWithTheirLastMessageAndOneOpensItsChat() throws Exception {
        // the vendor's client runs on the token the server issues for the vendor's id
        ChatClient me = client(TestSupport.post(TOKENS, "identity", vendor, "device", "d").getString("token"));
        ChatClient customer = client(CUSTOMER);
        String older = Backend.addJobRequest(SEED_EMAIL, "white", "Ann Kim", "Fix the tap", "10 - 11 AM");
        String newer = Backend.addJobRequest(SEED_EMAIL, "white", "Ben Ortiz", "Hang a door", "10 - 11 AM");
        // The vendor creates both channels, each named by its job id with the customer as friendly
        // name. The customer must join a channel before sending to it.
        build(me, older, "Ann Kim");
        say(join(customer, older), Message.options().withBody("Is 10 ok?"));
        // Keeps the two channels' update times apart, so the newest-first order is certain.
        Thread.sleep(20); // a later update
        Channel door = build(me, newer, "Ben Ortiz");
        Channel theirs = join(customer, newer);
        // In the newer channel the customer's picture comes before the vendor's text. Its rows are
        // therefore picture then text, and its last message is the vendor's.
        Message photo = say(theirs, Message.options().withMedia(Backend.class.getResourceAsStream("customer.jpg"), "image/jpeg").withMediaFileName("door.jpg"));
        say(door, Message.options().withBody("On my way"));

        ChatMessages list = TestSupport.open(ChatMessages.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Own messages show as "You :" followed by the body, and the newer channel must be at row
        // 0.
        waitUntil("the conversations", () -> "You :On my way".equals(text(row(rows, 0), R.id.customer_lastMessage)));
        assertEquals("Ben Ortiz", text(row(rows, 0), R.id.customer_name_chatmessage));
        assertEquals("Ann Kim", text(row(rows, 1), R.id.customer_name_chatmessage));
        // Only the end of the other party's line is checked; its prefix is not asserted.
        assertTrue(text(row(rows, 1), R.id.customer_lastMessage).endsWith(":Is 10 ok?"));

        row(rows, 0).findViewById(R.id.llMain).performClick();
        Activity chat = openChat(list);
        assertEquals("Ben Ortiz", ((TextView) chat.findViewById(R.id.customer_name_chat_window)).getText().toString());
        ListView messages = chat.findViewById(R.id.listview_chat_window);
        // Two messages: the customer's picture at 0 and the vendor's text at 1.
        waitUntil("the conversation", () -> messages.getAdapter().getCount() == 2);
        View picture = messages.getAdapter().getView(0, null, messages);
        assertEquals(View.VISIBLE, picture.findViewById(R.id.llImageSender).getVisibility());
        // The chat caches a picture in a folder on external storage, named by media sid plus file
        // name. Waiting for the full size proves the download finished.
        File cached = new File(Environment.getExternalStorageDirectory(), "HobuPro/" + photo.getMedia().getSid() + "door.jpg");
        waitUntil("the picture's download", () -> cached.length() == photo.getMedia().getSize());
        View mine = messages.getAdapter().getView(1, null, messages);
        // Own messages hide the sender layout and show their text in txtUser.
        assertEquals(View.GONE, mine.findViewById(R.id.llSender).getVisibility());
        assertEquals("On my way", text(mine, R.id.txtUser));

        // a second picture comes; the first one's row is reused for it and, before it has downloaded, for the first again
        Bitmap first = shown(picture);
        // Sent without waiting; only the message count further down shows that it arrived.
        theirs.getMessages().sendMessage(Message.options().withMedia(Backend.class.getResourceAsStream("id_front.jpg"), "image/jpeg").withMediaFileName("gate.jpg"), new CallbackListener<Message>() {
            public void onSuccess(Message sent) {
            }
        });
        // Both getView calls run back to back on the main thread, so the reused row is bound to
        // message 2 and then back to message 0 before the second picture can load.
        new Handler(Looper.getMainLooper()).post(() -> {
            messages.getAdapter().getView(2, picture, messages);
            messages.getAdapter().getView(0, picture, messages);
        });
        waitUntil("the second picture", () -> messages.getAdapter().getCount() == 3);
        shown(messages.getAdapter().getView(2, null, messages));
        // The row must still hold the very same first bitmap: a late load for the second picture
        // must not land on a row that was bound again to the first.
        assertSame(first, bitmap(picture));
    }

    @Test
    public void chatFromAJobMakesItsChannelAndCarriesMessagesBothWays() throws Exception {
        String job = Backend.addJobRequest(SEED_EMAIL, "white", "Ann Kim", "Fix the gate", "10 - 11 AM");
        // Accepting the job on the server is what lets AcceptedJob load it as an accepted job.
        TestSupport.post("https://connect.servicepro.example/api/VendorApi/doAcceptTheJob", "vendor_id", vendor, "job_id", job);
        // Points the screen at the job through the login preferences and Constant's shared fields.
        prefs().edit().putString("job_id", job).commit();
        Constant.JOB_TYPE = "white";
        // The timers are static and outlive a test, so they are cleared before the screen reads
        // them.
        Constant.jobTimerVos.clear();
        AcceptedJob details = TestSupport.open(AcceptedJob.class);
        waitUntil("the job's details", () -> "Ann Kim".equals(text(details.getWindow().getDecorView(), R.id.customer_name_accepted_jobs)));
        details.findViewById(R.id.chat_btn_accepted_jobs).performClick();
        Activity chat = openChat(details);
        // The latest dialog closes once the chat is ready; only then can the customer find the
        // channel by job id.
        waitUntil("the job's channel", () -> !ShadowDialog.getLatestDialog().isShowing());

        Channel theirs = join(client(CUSTOMER), job);
        // A channel made from a job carries the customer's name as its friendly name.
        assertEquals("Ann Kim", theirs.getFriendlyName());
        say(theirs, Message.options().withBody("Gate code is 42"));
        ListView messages = chat.findViewById(R.id.listview_chat_window);
        waitUntil("the customer's message", () -> messages.getAdapter().getCount() == 1);
        // Messages from the other side show in txtSender.
        assertEquals("Gate code is 42", text(messages.getAdapter().getView(0, null, messages), R.id.txtSender));

        ((TextView) chat.findViewById(R.id.message_chat_window)).setText("Thanks, see you at 10");
        chat.findViewById(R.id.send_btn_chat_window).performClick();
        waitUntil("the sent message", () -> messages.getAdapter().getCount() == 2);
        assertEquals("Thanks, see you at 10", text(messages.getAdapter().getView(1, null, messages), R.id.txtUser));
        // Read back from the customer's side to prove the message reached the chat service and not
        // just the list.
        Message last = this.<List<Message>>await(l -> theirs.getMessages().getLastMessages(1, l)).get(0);
        // The author is the vendor id, which ties the vendor's chat identity to its id.
        assertEquals(vendor + ": Thanks, see you at 10", last.getAuthor() + ": " + last.getMessageBody());

        ChatMessages list = TestSupport.open(ChatMessages.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("the conversations", () -> "You :Thanks, see you at 10".equals(text(row(rows, 0), R.id.customer_lastMessage)));
    }

    @Test
    public void theOnlineJobsTabListsTheChannelsOfTheVendorsOnlineIdentityAndOpensThem() throws Exception {
        // A second token from the same request, whose identity owns the online-jobs channels.
        String online = TestSupport.post(TOKENS, "identity", vendor, "device", "d").getString("online_jobs_token");
        String job = Backend.addJobRequest(SEED_EMAIL, "blue", "Chloe Martin", "Unblock the balcony drain", "10 - 11 AM");
        // One channel for each identity, so the online channel may appear only on the online tab.
        say(build(client(online), job, "Chloe Martin"), Message.options().withBody("Booked through the app"));
        say(build(client(vendor), Backend.addJobRequest(SEED_EMAIL, "white", "Ann Kim", "Own job", "10 - 11 AM"), "Ann Kim"), Message.options().withBody("See you at 10"));

        // Built with a controller instead of TestSupport.open, so the test can pause and resume
        // the screen.
        ActivityController<ChatMessages> screen = Robolectric.buildActivity(ChatMessages.class).setup();
        ChatMessages list = screen.get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("the own jobs' conversations", () -> "You :See you at 10".equals(text(row(rows, 0), R.id.customer_lastMessage)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.top_bar_alljobs).getVisibility());
        // Switching tab starts a second load, which must replace the own-jobs list.
        list.findViewById(R.id.txtHobuJob).performClick();
        // the vendor comes back to the list as the tab loads: the own list's last message is still on its way when the online list replaces it
        new Handler(Looper.getMainLooper()).post(() -> screen.pause().resume());
        waitUntil("the online conversations", () -> "You :Booked through the app".equals(text(row(rows, 0), R.id.customer_lastMessage)));
        // Exactly one row: the late own-jobs result must be neither mixed into the online list nor
        // written over it.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Chloe Martin", text(row(rows, 0), R.id.customer_name_chatmessage));

        row(rows, 0).findViewById(R.id.llMain).performClick();
        Activity chat = openChat(list);
        ListView messages = chat.findViewById(R.id.listview_chat_window);
        waitUntil("the conversation", () -> messages.getAdapter().getCount() == 1);
        // Shown in txtUser as the vendor's own message, because the online identity sent it.
        assertEquals("Booked through the app", text(messages.getAdapter().getView(0, null, messages), R.id.txtUser));
    }

    @Test
    public void aRefusedChatTokenShowsTheServersMessageAndClosesTheList() {
        // An id for which the token endpoint refuses. The screen shows the server's message as a
        // toast and finishes.
        prefs().edit().putString("id", "990017").commit();
        ChatMessages list = TestSupport.open(ChatMessages.class);
        waitUntil("the refusal", list::isFinishing);
        assertEquals("No chat found for this account", ShadowToast.getTextOfLatestToast());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The login preferences, the same store the logout action in Constant clears.
     */
    private static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
    }

    /** A client of the chat service; its token is plain, the identity itself. */
    private ChatClient client(String token) {
        return await(l -> ChatClient.create(app(), token, new ChatClient.Properties.Builder().createProperties(), l));
    }

    /**
     * The channel's unique name is the job id, which join uses to look it up.
     */
    private Channel build(ChatClient owner, String job, String customerName) {
        return await(l -> owner.getChannels().channelBuilder().withFriendlyName(customerName).withUniqueName(job).build(l));
    }

    private Channel join(ChatClient member, String job) {
        // Fetched by unique name, then joined. The join returns no value, so a one-slot flag array
        // records its success for waitUntil.
        Channel channel = await(l -> member.getChannels().getChannel(job, l));
        boolean[] joined = new boolean[1];
        channel.join(new StatusListener() {
            public void onSuccess() {
                joined[0] = true;
            }
        });
        waitUntil("the join", () -> joined[0]);
        return channel;
    }

    private Message say(Channel channel, Message.Options message) {
        return await(l -> channel.getMessages().sendMessage(message, l));
    }

    /**
     * The listener stores the result and waitUntil polls until it is non-null. Only onSuccess is
     * handled, so the call must succeed with a non-null value for this to return.
     */
    private <T> T await(Consumer<CallbackListener<T>> call) {
        Object[] result = new Object[1];
        call.accept(new CallbackListener<T>() {
            public void onSuccess(T r) {
                result[0] = r;
            }
        });
        waitUntil("the chat service", () -> result[0] != null);
        @SuppressWarnings("unchecked") T r = (T) result[0];
        return r;
    }

    /** Grants the camera and storage requests in turn, as the user does, and opens the chat they lead to. */
    private static Activity openChat(Activity from) throws Exception {
        // Each permission is granted and then fed to the screen as the result of its most recent
        // request, since the screen asks for them one after the other.
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            from.onRequestPermissionsResult(shadowOf(from).getLastRequestedPermission().requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // The next screen is the activity that the last grant started, and it must be a
        // ChatWindow.
        Activity chat = TestSupport.open(nextScreen(from));
        assertEquals(ChatWindow.class, chat.getClass());
        return chat;
    }

    private static View row(RecyclerView rows, int position) {
        // Null while the row is not laid out; text() passes that on as null, so waitUntil keeps
        // polling.
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The picture a chat row shows; Picasso hands its results over in timed batches, so the clock moves on while waiting. */
    private static Bitmap shown(View row) {
        waitUntil("the picture", () -> {
            // Moves the main looper clock on by 250 ms on every poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return bitmap(row) != null;
        });
        return bitmap(row);
    }

    private static Bitmap bitmap(View row) {
        Drawable shown = ((ImageView) row.findViewById(R.id.imgSender)).getDrawable();
        // Any drawable that is not a bitmap, or none at all, counts as no picture yet.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    private static String text(View parent, int id) {
        // A null parent gives null instead of throwing, so a row that is not bound yet only fails
        // the current check.
        return parent == null ? null : ((TextView) parent.findViewById(id)).getText().toString();
    }
}
