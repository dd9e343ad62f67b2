/*
 * Robolectric tests that drive the vendor profile screens against the backend reached through
 * TestSupport and the API base URL. Each test logs in, either as the seeded account or as a fresh
 * vendor built by ownVendor, then opens a screen, acts on its views and waits for the asynchronous
 * answers. It checks the result twice where it can: once in the UI and once in the vendor profile
 * that profile() fetches from the server. setUp resets the login preferences and Picasso between
 * tests. The helpers at the end read and tap adapter rows by binding detached view holders, so no
 * layout pass is needed.
 */
package app.tellero.VendorProfile;

import static app.tellero.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.tellero.Activity.Others.PrivacyPolicy;
import app.tellero.Activity.Others.ProfileWebView;
import app.tellero.Activity.Others.StripeAgreement;
import app.tellero.Activity.Others.TermsAndConditions;
import app.tellero.Activity.SignUpAndLogin.CreateAccountActivity;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Activity.VendorProfile.VendorCompanyInfoEdit;
import app.tellero.Activity.VendorProfile.VendorPaymentDetails;
import app.tellero.Activity.VendorProfile.VendorPaymentDetailsEdit;
import app.tellero.Activity.VendorProfile.VendorPersonalInfoEdit;
import app.tellero.Activity.VendorProfile.VendorProfileMenu;
import app.tellero.Activity.VendorProfile.VendorServiceDetailEdit;
import app.tellero.Activity.VendorProfile.VendorSettings;
import app.tellero.Activity.VendorProfile.VendorVerificationIds;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.TestSupport;
import backend.Backend;

/**
 * Native graphics mode gives Bitmap compress and decode real pixels and real dimensions, which
 * image() and the 60x40 size check on the uploaded back side depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProfileTest {
    /**
     * Base address that every direct server call in this class adds an endpoint name to, such as
     * getVendorProfile or doCreateAccount.
     */
    private static final String API = "https://connect.vendorportal.example/app/VendorApi/";
    /**
     * Counts the vendors created in this JVM, so each email that ownVendor makes differs even when
     * two tests run within the same nanosecond.
     */
    private static int vendors;
    /**
     * The app's login store, the "logindetails" file; profile() reads the vendor id from it and
     * settingsLogOut checks that the token is cleared from it.
     */
    private SharedPreferences prefs;

    /**
     * Runs before each test, so every test starts logged out and with a usable image loader.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        // Robolectric ends background loopers after each test, Picasso's dispatcher among them: a fresh Picasso each test
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        // commit rather than apply writes synchronously, so the cleared token and id are already
        // gone before the test's first screen reads them.
        prefs.edit().clear().commit();
    }

    // ------------------------------------------------------------ profile menu

    @Test
    public void menuShowsTheVendorAndOpensEachRow() throws Exception {
        TestSupport.logIn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
        VendorProfileMenu menu = TestSupport.open(VendorProfileMenu.class);
        // The name comes from the server after the screen opens, so the test polls instead of
        // asserting at once.
        TestSupport.waitUntil("the name", () -> text(menu, R.id.vendor_name_profile_menu).equals("Sam Lee"));
        ImageView photo = menu.findViewById(R.id.profile_picture_profile_menu);
        // The placeholder drawable is kept by identity; the photo counts as loaded only when
        // Picasso swaps in a different drawable object.
        Drawable placeholder = photo.getDrawable();
        waitMoving("the photo", () -> photo.getDrawable() != placeholder);
        int[] rows = {R.id.layout_personalinfo_profile_menu, R.id.layout_companyinfo_profile_menu, R.id.layout_servicedetails_profile_menu,
                R.id.layout_payment_details_profile_menu, R.id.layout_verification_id_profile_menu, R.id.layout_settings_profile_menu};
        Class<?>[] screens = {VendorPersonalInfoEdit.class, VendorCompanyInfoEdit.class, VendorServiceDetailEdit.class,
                VendorPaymentDetailsEdit.class, VendorVerificationIds.class, VendorSettings.class};
        // rows[i] and screens[i] are paired by index, and each nextScreen call takes the intent
        // that the preceding click started.
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), TestSupport.nextScreen(menu).getComponent().getClassName());
        }
        // Opening the edit screens leaves the menu alive, but the bottom bar's overview button
        // starts the dashboard and finishes the menu.
        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.overview_bottombar_profile_menu).performClick();
        assertEquals(DashboardActivity.class.getName(), TestSupport.nextScreen(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void helpPopupMailsAndCallsOnceThePermissionIsGranted() throws Exception {
        TestSupport.logIn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
        VendorProfileMenu menu = TestSupport.open(VendorProfileMenu.class);
        menu.findViewById(R.id.imgHelp).performClick();
        // The help icon opens a popup window, not a dialog, so its views are reached through the
        // application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txtMailUs).performClick();
        // The mail intent is wrapped in a chooser, so the real ACTION_SENDTO intent is read from
        // its EXTRA_INTENT.
        Intent mail = TestSupport.nextScreen(menu).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        menu.findViewById(R.id.imgHelp).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txtCallUs).performClick();
        // Before the CALL_PHONE permission is granted, tapping "call us" must not start a call; it
        // only asks for the permission.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(menu).getNextStartedActivity().getAction());
        int code = shadowOf(menu).getLastRequestedPermission().requestCode;
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        // The permission answer is fed back with the request code the screen used; a denial gives
        // a toast and starts nothing.
        menu.onRequestPermissionsResult(code, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The same request code with a grant is expected to start the ACTION_CALL intent with a
        // tel: URI.
        menu.onRequestPermissionsResult(code, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }

    // ------------------------------------------------------------ one test an edit screen

    @Test
    public void personalInfoIsShownChangedAndTheMenuShowsTheChange() throws Exception {
        ownVendor();
        // The controller is kept, not just the activity, so the menu can later be paused and
        // resumed like a real return from the edit screen.
        ActivityController<VendorProfileMenu> controller = Robolectric.buildActivity(VendorProfileMenu.class).setup();
        VendorProfileMenu menu = controller.get();
        TestSupport.waitUntil("the name", () -> text(menu, R.id.vendor_name_profile_menu).equals("Ada Stone"));
        menu.findViewById(R.id.layout_personalinfo_profile_menu).performClick();
        Activity edit = TestSupport.open(TestSupport.nextScreen(menu));
        TestSupport.waitUntil("the saved phone", () -> text(edit, R.id.phone_personalinfo).equals("4165550111"));
        type(edit, R.id.firstname_personalinfo, "Adele");
        edit.findViewById(R.id.savebtn_personalinfo).performClick();
        TestSupport.waitUntil("the save", edit::isFinishing);

        // The test expects the menu to show the new first name with the unchanged last name once
        // it is resumed.
        controller.pause().resume();
        TestSupport.waitUntil("the new name", () -> text(menu, R.id.vendor_name_profile_menu).equals("Adele Stone"));
    }

    @Test
    public void companyInfoIsShownChangedAndSaved() throws Exception {
        ownVendor();
        VendorCompanyInfoEdit edit = TestSupport.open(VendorCompanyInfoEdit.class);
        TestSupport.waitUntil("the saved business", () -> text(edit, R.id.businessname_companyinfo).equals("Stone Drains"));
        // The province is shown as the two-letter code that ownVendor stored.
        assertEquals("ON", text(edit, R.id.address_province_companyinfo));
        type(edit, R.id.businessname_companyinfo, "Stone and Sons");
        edit.findViewById(R.id.savebtn_companyinfo).performClick();
        TestSupport.waitUntil("the save", edit::isFinishing);
        JSONObject business = profile().getJSONObject("business_info");
        assertEquals("Stone and Sons", business.getString("business_name"));
        // The business number was not edited, so this checks that the save resends the unchanged
        // fields rather than blanking them.
        assertEquals("987654321", business.getString("business_number"));
    }

    @Test
    public void servicesAreShownCheckedWithTheIndexThenChangedAndSaved() throws Exception {
        ownVendor();
        VendorServiceDetailEdit edit = TestSupport.open(VendorServiceDetailEdit.class);
        RecyclerView list = edit.findViewById(R.id.fast_scroller_recycler);
        // The list is built from the server's service catalogue; the test expects 10 services and
        // waits until the adapter holds them all.
        TestSupport.waitUntil("the services", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Chosen rows are told apart by their white text (see row and chosen), and the names come
        // back in adapter order.
        assertEquals(Arrays.asList("Drain cleaning", "Plumbing"), chosen(list));

        // The adapter itself is the fast scroller's SectionIndexer, and it reports 27 sections.
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        List<Object> letters = Arrays.asList(index.getSections());
        assertEquals(27, letters.size());
        // Jumping to H must land on the Handyman row, and jumping to B on the Appliance repair
        // row.
        assertEquals("Handyman", row(list, index.getPositionForSection(letters.indexOf("H"))).getText().toString());
        assertEquals("Appliance repair", row(list, index.getPositionForSection(letters.indexOf("B"))).getText().toString());

        // Tapping a chosen row unchooses it and tapping an unchosen one chooses it: Drain cleaning
        // goes, Painting comes, Plumbing stays.
        tap(list, "Drain cleaning");
        tap(list, "Painting");
        assertEquals(Arrays.asList("Painting", "Plumbing"), chosen(list));
        edit.findViewById(R.id.savebtn_servicedetails).performClick();
        TestSupport.waitUntil("the save", () -> "Services Successfully submitted".equals(ShadowToast.getTextOfLatestToast()));
        // The seed stored "3,7" for Drain cleaning and Plumbing; after the change the ids read
        // "3,5", so the shared id 3 is Plumbing's. They are sorted because the order in which the
        // app saves them is not asserted.
        assertEquals(Arrays.asList("3", "5"), sorted(profile().getJSONObject("service_info").getString("service_ids").split(",")));

        // A second, fresh screen must load the saved choice from the server, not from the first
        // screen's state.
        VendorServiceDetailEdit again = TestSupport.open(VendorServiceDetailEdit.class);
        RecyclerView list2 = again.findViewById(R.id.fast_scroller_recycler);
        TestSupport.waitUntil("the services", () -> list2.getAdapter() != null && list2.getAdapter().getItemCount() == 10);
        assertEquals(Arrays.asList("Painting", "Plumbing"), chosen(list2));
    }

    /**
     * RealFilter makes the search filter run as it does on a device, so its results can arrive
     * after a tap.
     */
    @Test
    @Config(shadows = TestSupport.RealFilter.class)
    public void aServiceTappedWhileTheSearchRunsIsTheOneChosen() throws Exception {
        ownVendor();
        VendorServiceDetailEdit edit = TestSupport.open(VendorServiceDetailEdit.class);
        RecyclerView list = edit.findViewById(R.id.fast_scroller_recycler);
        TestSupport.waitUntil("the services", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        View handyman = null;
        // The Handyman row is bound before the search starts, so the click goes to a row that the
        // filter is about to drop from the list.
        for (int i = 0; i < 10; i++) if (row(list, i).getText().toString().equals("Handyman")) handyman = (View) row(list, i).getParent();
        type(edit, R.id.edtSearch, "Paint");
        TestSupport.searched(); // the user taps a row before the search's results arrive
        // The tap lands between the search starting and its results arriving; the chosen service
        // must be the one that was on the row when it was tapped.
        handyman.performClick();
        // Searching for "Paint" leaves one service.
        TestSupport.waitUntil("the search's results", () -> list.getAdapter().getItemCount() == 1);
        type(edit, R.id.edtSearch, "");
        TestSupport.waitUntil("all services", () -> list.getAdapter().getItemCount() == 10);
        // With the search cleared, Handyman must be chosen along with the two seeded services, and
        // nothing else.
        assertEquals(Arrays.asList("Drain cleaning", "Handyman", "Plumbing"), chosen(list));
    }

    @Test
    public void aMissingServiceIsRequestedByName() throws Exception {
        TestSupport.logIn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
        VendorServiceDetailEdit edit = TestSupport.open(VendorServiceDetailEdit.class);
        edit.findViewById(R.id.btnAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edtService);
        // Tapping request with an empty name sets an error on the field, and the dialog stays
        // open.
        dialog.findViewById(R.id.btnRequest).performClick();
        assertEquals("can not be blank", name.getError().toString());
        name.setText("Roofing");
        dialog.findViewById(R.id.btnRequest).performClick();
        // The server's answer comes back as a toast that names the requested service, and the
        // dialog is dismissed once it arrives.
        TestSupport.waitUntil("the answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Roofing"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void paymentDetailsAreShownWithAddressSuggestionsThenSaved() throws Exception {
        ownVendor();
        VendorPaymentDetailsEdit edit = TestSupport.open(VendorPaymentDetailsEdit.class);
        // The seeded account number and SIN appear on this edit screen, both kept by ownVendor.
        TestSupport.waitUntil("the saved account", () -> text(edit, R.id.account_number_banking_details).equals("7654321"));
        assertEquals("123456789", text(edit, R.id.edtSin));
        AutoCompleteTextView address = edit.findViewById(R.id.address_street_personalinfo);
        address.setText("Bloor");
        // Setting the street text starts an address lookup; the suggestions arrive asynchronously
        // in the field's adapter.
        TestSupport.waitUntil("the suggestions", () -> address.getAdapter().getCount() > 0);
        assertEquals("300 Bloor St W, Toronto, ON M5S 1W3, Canada", address.getAdapter().getItem(0));
        // Picking the first suggestion amounts to putting its full text in the field, which is
        // what the save sends as the bank address.
        address.setText((String) address.getAdapter().getItem(0));
        type(edit, R.id.account_number_banking_details, "1112223");
        type(edit, R.id.edtSin, "987654321");
        edit.findViewById(R.id.savebtn_banking_details).performClick();
        // Only the start of the success toast is matched.
        TestSupport.waitUntil("the save", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your payment details"));
        JSONObject profile = profile();
        assertEquals("1112223", profile.getJSONObject("bank_info").getString("account_number"));
        assertEquals("300 Bloor St W, Toronto, ON M5S 1W3, Canada", profile.getJSONObject("bank_info").getString("address"));
        // The SIN is edited on the payment screen but is stored under personal_info, not
        // bank_info.
        assertEquals("987654321", profile.getJSONObject("personal_info").getString("sin"));
    }

    @Test
    public void paymentDetailsShowTheBankAccountWithoutLoggingIt() throws Exception {
        ownVendor();
        // Only System.out is captured; the original stream is restored in finally, so a failed
        // wait does not leave later tests writing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            VendorPaymentDetails details = TestSupport.open(VendorPaymentDetails.class);
            TestSupport.waitUntil("the account", () -> text(details, R.id.accnt_number_vendor_paymentdetails).equals("7654321"));
        } finally {
            System.setOut(out);
        }
        // The account number must show on screen and yet never appear in anything printed while
        // the screen loaded it.
        assertFalse(log.toString().contains("7654321"));
    }

    @Test
    public void verificationIdsShowTheServerImagesAndANewSideIsUploaded() throws Exception {
        ownVendor();
        // The server's front-side URL is kept so the test can show later that the upload replaced
        // it.
        String before = profile().getJSONObject("document_info").getString("document_front_side");
        VendorVerificationIds edit = TestSupport.open(VendorVerificationIds.class);
        ImageView front = edit.findViewById(R.id.upload_frontside_image), back = edit.findViewById(R.id.upload_backside_image);
        // Both sides are loaded by Picasso, so the main looper's clock must move for the images to
        // appear.
        waitMoving("both images", () -> front.getDrawable() != null && back.getDrawable() != null);

        // the back side's camera is opened and cancelled: the server's back side stays as it was, at full size
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A fake activity with an ACTION_IMAGE_CAPTURE filter is registered, so the app finds a
        // camera to start.
        shadowOf(edit.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(edit.getPackageManager()).addIntentFilterForActivity(camera, capture);
        edit.findViewById(R.id.upload_backside_layout_verification).performClick();
        // The positive button of the choice dialog opens the camera for the back side.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A cancelled result with no data must leave the back side untouched.
        shadowOf(edit).receiveResult(TestSupport.nextScreen(edit), Activity.RESULT_CANCELED, null);

        edit.findViewById(R.id.upload_frontside_layout_verification).performClick();
        // The negative button opens a picker for the front side; a red 60x40 JPEG comes back as
        // its file URI.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent chooser = TestSupport.nextScreen(edit);
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(Color.RED))));
        edit.findViewById(R.id.savebtn_verification).performClick();
        TestSupport.waitUntil("the upload", () -> "Document Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject documents = profile().getJSONObject("document_info");
        // Only the front side was picked, so only the front side's URL must change.
        assertNotEquals(before, documents.getString("document_front_side"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reading the bounds only decodes the header, which is enough to compare sizes.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new URL(documents.getString("document_back_side")).openStream()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // 60x40 is the size of the green image that uploadDocuments sent, so the back side kept
        // its server file and was neither replaced nor downscaled by the cancelled camera.
        assertEquals("60x40", bounds.outWidth + "x" + bounds.outHeight);
    }

    @Test
    public void theShortRequestFormSendsGetAndPostWithoutParams() {
        // MyVolley must be initialised before a JSONRequestResponse can queue its request.
        MyVolley.init(RuntimeEnvironment.getApplication());
        for (int method : new int[]{Request.Method.GET, Request.Method.POST}) {
            // A one-element array carries the answer out of the anonymous listener. Each callback
            // stores something, so an error or an array ends the wait too and then fails the
            // assertion, with its value shown.
            final Object[] answer = new Object[1];
            // This is the overload without a params Bundle; it is run once with GET and once with
            // POST, and both must reach the endpoint and report status "success".
            new JSONRequestResponse(RuntimeEnvironment.getApplication()).getResponse(method, API + "getAllServices", 1, new IJSONParseListener() {
                public void SuccessResponse(JSONObject response, int reqCode) {
                    answer[0] = response.optString("status");
                }
                public void SuccessResponseArray(JSONArray response, int reqCode) {
                    answer[0] = response;
                }
                public void SuccessResponseRaw(String response, int reqCode) {
                    answer[0] = response;
                }
                public void ErrorResponse(VolleyError error, int reqCode) {
                    answer[0] = error;
                }
            }, false, "");
            TestSupport.waitUntil("the answer", () -> answer[0] != null);
            assertEquals("success", answer[0]);
        }
    }

    // ------------------------------------------------------------ settings and pages

    @Test
    public void settingsLogOut() throws Exception {
        TestSupport.logIn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
        VendorSettings settings = TestSupport.open(VendorSettings.class);
        settings.findViewById(R.id.logout_layout_settings).performClick();
        // Logging out asks for confirmation in a popup whose content view is itself the button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        assertEquals(CreateAccountActivity.class.getName(), TestSupport.nextScreen(settings).getComponent().getClassName());
        // The default "" in the read means this passes whether the token was removed or set to
        // empty.
        assertEquals("", prefs.getString("access_token", ""));
        // After logout the sign-up screen starts and settings finishes, so the back button cannot
        // return to a logged-in screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pagesShowWhatTheirCallersAsk() throws Exception {
        // logIn returns the vendor id, which the job-link request below needs.
        String id = TestSupport.logIn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
        VendorServiceDetailEdit services = TestSupport.open(VendorServiceDetailEdit.class);
        TextView consent = services.findViewById(R.id.termsandconditions_text_servicedetails);
        // The consent text has clickable spans in order: the first opens the terms page and the
        // second the payment agreement.
        ClickableSpan[] links = ((Spanned) consent.getText()).getSpans(0, consent.length(), ClickableSpan.class);
        links[0].onClick(consent);
        Activity terms = TestSupport.open(TestSupport.nextScreen(services));
        assertTrue(terms instanceof TermsAndConditions);
        // The terms screen must show exactly the plain text of the HTML string resource.
        assertEquals(Html.fromHtml(terms.getString(R.string.termsandconditions)).toString(), text(terms, R.id.text_terms_and_conditions));
        links[1].onClick(consent);
        Activity stripe = TestSupport.open(TestSupport.nextScreen(services));
        assertTrue(stripe instanceof StripeAgreement);
        assertTrue(loaded(stripe).startsWith("https://stripe.com/"));

        String points = profile().getJSONObject("personal_info").getString("points_url");
        // PrivacyPolicy loads whatever URL its caller puts in the "url" extra; here that is the
        // points URL from the profile.
        assertEquals(points, loaded(TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicy.class).putExtra("url", points))));

        // The booking page asks the server for the job link itself, so the test fetches the same
        // link and waits for the page to load it.
        String link = TestSupport.post(API + "getTheJobLink", "vendor_id", id).getString("data");
        ProfileWebView booking = TestSupport.open(ProfileWebView.class);
        TestSupport.waitUntil("the booking link", () -> link.equals(loaded(booking)));
    }

    // ------------------------------------------------------------ helpers

    /** A complete, verified vendor of this test's own, logged in: Ada Stone, Stone Drains, Plumbing and Drain cleaning. */
    private void ownVendor() throws Exception {
        // Appending the counter and the nano time makes each run's email new, so doCreateAccount
        // never meets an existing account.
        String email = "profile" + (++vendors) + "-" + System.nanoTime() + "@tellero.test";
        // Both password fields must match; the new vendor's id is taken from the response's data
        // object.
        String id = TestSupport.post(API + "doCreateAccount", "email", email, "password", "Secret123", "re_password", "Secret123", "device_id", "")
                .getJSONObject("data").getString("id");
        TestSupport.post(API + "doCreatePersonalInfo", "vendor_id", id, "first_name", "Ada", "last_name", "Stone", "phone", "4165550111",
                "unit", "", "area", "25 Queen St E", "city", "Toronto", "province", "ON", "postal", "M5C 2Z7", "sin", "123456789");
        TestSupport.post(API + "doCreateBusinessInfo", "vendor_id", id, "business_name", "Stone Drains", "unit", "", "area", "25 Queen St E",
                "city", "Toronto", "province", "ON", "postal", "M5C 2Z7", "business_number", "987654321", "hst_number", "", "business_type", "Company");
        // The service ids are sent as one comma-separated string.
        TestSupport.post(API + "doCreateServiceInfo", "vendor_id", id, "service_ids", "3,7");
        TestSupport.post(API + "doCreatePaymentInfo", "vendor_id", id, "name", "Ada Stone", "address", "25 Queen St E, Toronto", "bank_name", "Royal Bank",
                "account_number", "7654321", "institution_number", "003", "transit_number", "54321", "sin", "123456789");
        // The documents are uploaded before Backend.verify and logIn, so the vendor is complete by
        // the time it is verified.
        uploadDocuments(id);
        Backend.verify(email);
        // Logging in stores the new vendor's id and token in prefs, which profile() and every
        // screen then use.
        TestSupport.logIn(email, "Secret123");
    }

    /** Both ID sides, posted as a multipart form through the app's JSONRequestResponse. */
    private static void uploadDocuments(String id) throws Exception {
        android.os.Bundle params = new android.os.Bundle();
        params.putString("vendor_id", id);
        JSONRequestResponse request = new JSONRequestResponse(RuntimeEnvironment.getApplication());
        // The two ID sides go under their own form field names, with 2 as the count of files; both
        // images are 60x40.
        request.setFile("document_fs", image(Color.BLUE).getPath(), "document_bs", image(Color.GREEN).getPath(), 2);
        final JSONObject[] answer = new JSONObject[1];
        MyVolley.init(RuntimeEnvironment.getApplication());
        // Method 1 is Volley's POST; the params Bundle carries the vendor id next to the files.
        request.getResponse(1, API + "doCreateVerifyDocument", 1, new IJSONParseListener() {
            public void SuccessResponse(JSONObject response, int reqCode) {
                answer[0] = response;
            }
            public void SuccessResponseArray(org.json.JSONArray response, int reqCode) {
            }
            public void SuccessResponseRaw(String response, int reqCode) {
            }
            public void ErrorResponse(com.android.volley.VolleyError error, int reqCode) {
                // Any error fails the test with the Volley error as its cause.
                throw new AssertionError(error);
            }
        }, params, false, "");
        // The answer arrives asynchronously, so the test polls until the success callback has
        // stored it.
        TestSupport.waitUntil("the documents", () -> answer[0] != null);
        assertEquals("success", answer[0].getString("status"));
    }

    /** Picasso's dispatcher hands its results over after a delay, so the clock has to move. */
    private static void waitMoving(String what, BooleanSupplier condition) {
        TestSupport.waitUntil(what, () -> {
            // Each poll advances the main looper by 100 ms of fake time before checking the
            // condition again, which runs posted work that is due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private JSONObject profile() {
        // Uses the id that logIn stored in prefs; the server answers with the whole profile,
        // including personal_info, business_info, service_info, bank_info and document_info.
        return TestSupport.post(API + "getVendorProfile", "vendor_id", prefs.getString("id", ""));
    }

    private static File image(int color) throws Exception {
        // A 60x40 bitmap filled with one colour; its size is what the back-side check compares
        // against.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The nano time in the name keeps each call's file separate, even within one test.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 JPEG is written and closed before the path or URI is handed to the app.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * setText fires the field's text watchers, so a search field filters just as it does when
     * typed into.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }


    /**
     * Every page checked here keeps its WebView under the same id, webview_privacy_policy; this
     * returns the last URL it was asked to load.
     */
    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview_privacy_policy)).getLastLoadedUrl();
    }

    /** The name on a service row as the adapter binds it (white when the service is chosen). */
    @SuppressWarnings("unchecked")
    private static TextView row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The view type is always 0, and the holder is never attached to the RecyclerView, so rows
        // that are off screen can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.child_name_servicedetails);
    }

    /**
     * Walks every position the adapter now holds, so during a search it sees only the filtered
     * rows.
     */
    private static List<String> chosen(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(list, i);
            if (name.getCurrentTextColor() == Color.WHITE) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Clicks the parent of the first row whose name matches, as a user's tap on that row would.
     */
    private static void tap(RecyclerView list, String service) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(list, i);
            if (name.getText().toString().equals(service)) {
                ((View) name.getParent()).performClick();
                return;
            }
        }
        // Reached only when no row in the adapter has that name.
        throw new AssertionError("no service " + service);
    }

    private static List<String> sorted(String[] values) {
        List<String> list = new ArrayList<>(Arrays.asList(values));
        // A null comparator sorts the strings in natural order, which is character by character;
        // this suits the single-digit ids compared here.
        list.sort(null);
        return list;
    }
}
