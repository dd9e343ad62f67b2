/*
 * Robolectric tests that drive each vendor onboarding screen in turn: personal info, company info,
 * services and cities, banking, and identity documents, ending on the verification wait screen and
 * the dashboard. setUp creates a fresh account through the API and logs it in, so each test starts
 * from an empty profile. A test fills fields, clicks save, and then checks three things: the
 * screen started next, the vendor profile the server returns through profile(), and the JSON the
 * screen kept in SharedPreferences. The helpers at the bottom stand in for the user's pickers by
 * answering the activities and dialogs the screens open, and some of them write real JPEG files
 * for the screens to upload.
 */
package app.tellero.VendorDetails;

import static app.tellero.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.tellero.Activity.SignUpAndLogin.LoginActivity;
import app.tellero.Activity.SignUpAndLogin.SplashActivity;
import app.tellero.Activity.VendorDetails.BankingDetailsActivity;
import app.tellero.Activity.VendorDetails.CityListActivity;
import app.tellero.Activity.VendorDetails.CompanyInfoActivity;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Activity.VendorDetails.PersonalInfoActivity;
import app.tellero.Activity.VendorDetails.ServiceDetailsActivity;
import app.tellero.Activity.VendorDetails.UnverifiedDetails;
import app.tellero.Activity.VendorDetails.VerificationActivity;
import app.tellero.R;
import app.tellero.TestSupport;
import backend.Backend;

/**
 * Native graphics mode gives real Bitmap pixels, so the JPEGs that image() compresses hold actual
 * image data. Conscrypt is switched off for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OnboardingTest {
    /**
     * Base URL of the vendor API; each call appends an endpoint name such as doCreateAccount or
     * getVendorProfile.
     */
    private static final String API = "https://connect.vendorportal.example/app/VendorApi/";
    /**
     * The "logindetails" preferences file the screens read and write; tests read the vendor id and
     * each step's saved JSON from it.
     */
    private SharedPreferences prefs;
    private String email;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        // System.nanoTime gives every test its own address, so creating the account never collides
        // with one left by an earlier run.
        email = "onboard" + System.nanoTime() + "@tellero.test";
        // The account is created directly against the API, not through the sign-up screen; an
        // empty device_id is sent.
        TestSupport.post(API + "doCreateAccount", "email", email, "password", "Secret123", "re_password", "Secret123", "device_id", "");
        // Later steps read prefs.getString("id"), so this login is expected to leave the vendor id
        // in prefs.
        TestSupport.logIn(email, "Secret123");
    }

    // ------------------------------------------------------------ one test a step

    @Test
    public void personalInfoIsPostedWithPhotoAndProvinceThenCompanyOpens() throws Exception {
        PersonalInfoActivity a = TestSupport.open(PersonalInfoActivity.class);
        type(a, R.id.firstname_personalinfo, "Ada");
        type(a, R.id.lastname_personalinfo, "Stone");
        type(a, R.id.phone_personalinfo, "4165550111");
        type(a, R.id.address_street_personalinfo, "100 King St W");
        type(a, R.id.address_city_personalinfo, "Toronto");
        type(a, R.id.address_postal_personalinfo, "M5X 1A9");
        type(a, R.id.sin_personalinfo, "123456789");
        // Clicking the province field opens a popup list; the assertion below shows that row 8
        // yields "ON".
        a.findViewById(R.id.address_province_layout_personalinfo).performClick();
        pickPopupRow(8);
        assertEquals("ON", text(a, R.id.address_province_personalinfo));
        // The upload layout itself acts as the gallery choice here. pickImage answers the picker
        // with a JPEG, and the preview then becomes visible.
        pickImage(a, a.findViewById(R.id.upload_picturelayout_personalinfo));
        assertEquals(View.VISIBLE, a.findViewById(R.id.profile_picture_personalinfo).getVisibility());

        a.findViewById(R.id.savebtn_personalinfo).performClick();
        // nextScreen is expected to wait out the upload and post and then return the started
        // intent, so the checks below see saved data.
        assertEquals(CompanyInfoActivity.class.getName(), TestSupport.nextScreen(a).getComponent().getClassName());
        JSONObject saved = new JSONObject(prefs.getString("personalinfo", ""));
        assertEquals("Ada", saved.getString("first_name"));
        assertEquals("ON", saved.getString("province"));
        // The server replaces the local photo with an https URL; the message shows the actual
        // value if the check fails.
        assertTrue(saved.getString("image_url"), saved.getString("image_url").startsWith("https://"));
        assertEquals("Stone", profile().getJSONObject("personal_info").getString("last_name"));
    }

    @Test
    public void personalInfoWithAnEmptyRequiredFieldIsNotSent() {
        PersonalInfoActivity a = TestSupport.open(PersonalInfoActivity.class);
        type(a, R.id.lastname_personalinfo, "Stone");
        // Only the last name is filled, so exactly the first-name required label must appear while
        // the last-name label stays hidden.
        a.findViewById(R.id.savebtn_personalinfo).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.req_fld_firstname_personalinfo).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.req_fld_lastname_personalinfo).getVisibility());
        // Running queued main-thread work first means a start posted later would still be caught
        // by the null check.
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // An empty string is the default, so this proves nothing was stored for the step.
        assertEquals("", prefs.getString("personalinfo", ""));
    }

    @Test
    public void companyInfoIsPostedWithTheCroppedLogoThenServicesOpen() throws Exception {
        CompanyInfoActivity a = TestSupport.open(CompanyInfoActivity.class);
        type(a, R.id.businessname_companyinfo, "Stone Drains");
        type(a, R.id.businessnumber_companyinfo, "987654321");
        a.findViewById(R.id.frmBusinessType).performClick();
        // Row 1 of the business-type popup is "Company", as the assertion checks.
        pickPopupRow(1);
        assertEquals("Company", text(a, R.id.txtBusinessType));
        // The province picker on this screen carries the id named after the personal info layout.
        a.findViewById(R.id.address_province_layout_personalinfo).performClick();
        pickPopupRow(1);
        assertEquals("BC", text(a, R.id.address_province_companyinfo));
        a.findViewById(R.id.upload_picturelayout_companyinfo).performClick();
        // The positive button of the photo-source dialog is the camera choice. takePicture returns
        // the crop intent the screen starts after the photo arrives.
        Intent crop = takePicture(a, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Activity cropper = TestSupport.open(crop);
        // The cropper's root view is the first child of the content frame; the test clicks the
        // second child of that root to confirm the crop.
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        cropLayout.getChildAt(1).performClick();
        // The cropper's own result code and intent are handed back to the company screen as its
        // activity result.
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Once a logo is set, the "upload logo" hint is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_compnay_info_upload_logo_text).getVisibility());

        a.findViewById(R.id.savebtn_companyinfo).performClick();
        assertEquals(ServiceDetailsActivity.class.getName(), TestSupport.nextScreen(a).getComponent().getClassName());
        JSONObject business = profile().getJSONObject("business_info");
        assertEquals("Stone Drains", business.getString("business_name"));
        assertEquals("BC", business.getString("province"));
        assertEquals("Company", business.getString("business_type"));
        assertTrue(business.getString("company_logo"), business.getString("company_logo").startsWith("https://"));
        assertEquals("Stone Drains", new JSONObject(prefs.getString("companyInfo", "")).getString("business_name"));
    }

    @Test
    public void servicesAndCitiesAreStoredThenBankingOpens() throws Exception {
        ServiceDetailsActivity a = TestSupport.open(ServiceDetailsActivity.class);
        GridView grid = a.findViewById(R.id.gridview_servicedetails);
        // Services arrive asynchronously, so the test waits until the grid adapter has items.
        TestSupport.waitUntil("the services", () -> grid.getAdapter().getCount() > 0);
        // The position is looked up by name, so the test does not depend on the order the server
        // returns.
        grid.performItemClick(null, position(grid, "Plumbing"), 0);

        a.findViewById(R.id.cities_servicedetails).performClick();
        Intent cities = shadowOf(a).getNextStartedActivity();
        // The intent the services screen started is launched as a real activity so its list can be
        // used.
        CityListActivity list = (CityListActivity) TestSupport.open(cities);
        ListView groups = list.findViewById(R.id.listview_cities);
        TestSupport.waitUntil("the city groups", () -> groups.getAdapter() != null && groups.getChildCount() > 0);
        // Each city group starts collapsed; its arrow must be clicked before its city boxes can be
        // reached.
        groups.getChildAt(0).findViewById(R.id.down_arrow_layout_child_listview_cities).performClick();
        cityBox(groups.getChildAt(0), "Mississauga").performClick();
        list.findViewById(R.id.close_button_clitylist).performClick();
        // Only the result code is passed back, with no data intent, yet the chosen city still has
        // to show on the services screen.
        shadowOf(a).receiveResult(cities, shadowOf(list).getResultCode(), null);
        assertEquals("Mississauga", text(a, R.id.cities_servicedetails));

        a.findViewById(R.id.savebtn_servicedetails).performClick();
        // The first save without ticking terms must only show this toast and must not move on.
        assertEquals("Please accept terms and conditions", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.termsandconditions_servicedetails).performClick();
        a.findViewById(R.id.savebtn_servicedetails).performClick();
        assertEquals(BankingDetailsActivity.class.getName(), TestSupport.nextScreen(a).getComponent().getClassName());
        JSONObject services = profile().getJSONObject("service_info");
        // Plumbing is expected to be stored as service id 3 and Mississauga as city id 104.
        assertEquals("3", services.getString("service_ids"));
        assertEquals("104", services.getString("city_ids"));
        // The preferences copy keeps service names as well as ids; the first name must be the
        // chosen service.
        assertEquals("Plumbing", new JSONObject(prefs.getString("serviceIDs", "")).getJSONArray("serviceNames").getString(0));

        // Opened again, the city list checks the chosen cities: the extra carries their names.
        a.findViewById(R.id.cities_servicedetails).performClick();
        CityListActivity again = (CityListActivity) TestSupport.open(shadowOf(a).getNextStartedActivity());
        ListView groups2 = again.findViewById(R.id.listview_cities);
        TestSupport.waitUntil("the city groups", () -> groups2.getAdapter() != null && groups2.getChildCount() > 0);
        groups2.getChildAt(0).findViewById(R.id.down_arrow_layout_child_listview_cities).performClick();
        // Only the previously chosen city is ticked; Toronto, in the same group, stays clear.
        assertTrue(cityBox(groups2.getChildAt(0), "Mississauga").isChecked());
        assertFalse(cityBox(groups2.getChildAt(0), "Toronto").isChecked());
    }

    @Test
    public void servicesSavedBeforeALoginAreCheckedAgain() throws Exception {
        // Services 3 and 7 are saved on the server before any screen is used, so the only way they
        // can reach the grid is through the login.
        TestSupport.post(API + "doCreateServiceInfo", "vendor_id", prefs.getString("id", ""), "service_ids", "3,7");
        LoginActivity login = TestSupport.open(LoginActivity.class);
        type(login, R.id.email_login, email);
        type(login, R.id.password_login, "Secret123");
        login.findViewById(R.id.login_btn).performClick();
        // Logging in with an incomplete profile leads to the personal info step.
        assertEquals(PersonalInfoActivity.class.getName(), TestSupport.nextScreen(login).getComponent().getClassName());

        ServiceDetailsActivity a = TestSupport.open(ServiceDetailsActivity.class);
        GridView grid = a.findViewById(R.id.gridview_servicedetails);
        TestSupport.waitUntil("the services", () -> grid.getAdapter().getCount() > 0);
        // Chosen tiles draw their name in white. Collecting the white names in grid order, with a
        // trailing ';' after each, must give exactly the two saved services.
        StringBuilder checked = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = service(grid, i);
            if (name.getCurrentTextColor() == Color.WHITE) checked.append(name.getText()).append(";");
        }
        assertEquals("Drain cleaning;Plumbing;", checked.toString());
    }

    @Test
    public void bankingIsPostedWithSuggestedAddressAndDepositFormThenDocumentsOpen() throws Exception {
        // AutoCompleteTextView shows its drop-down only while the view has focus and its window
        // has window focus. So the activity is given window focus here, and the field is focused
        // below.
        Activity a = Robolectric.buildActivity(BankingDetailsActivity.class).setup().windowFocusChanged(true).get();
        type(a, R.id.name_banking_details, "Ada Stone");
        type(a, R.id.bank_name_banking_details, "Royal Bank");
        type(a, R.id.account_number_banking_details, "7654321");
        type(a, R.id.institute_number_banking_details, "003");
        type(a, R.id.transit_number_banking_details, "54321");
        type(a, R.id.edtSin, "123456789");
        AutoCompleteTextView address = a.findViewById(R.id.address_street_personalinfo);
        address.requestFocus();
        address.setText("Elgin");
        // Suggestions are fetched off the main thread; the test waits until the popup shows and
        // then runs pending main-thread work.
        TestSupport.waitUntil("address suggestions", address::isPopupShowing);
        idle();
        // Taps the first suggestion row of the latest list popup; the field must then hold that
        // full address.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        assertEquals("150 Elgin St, Ottawa, ON K2P 1L4, Canada", address.getText().toString());

        File form = image("deposit");
        // With read permission already granted, the click below opens the file picker dialog
        // directly instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.choose_file_banking_details).performClick();
        // The picker dialog keeps its selection listener in a private field named "callbacks".
        // Calling it directly stands in for the user choosing the deposit-form file.
        Field picked = ShadowDialog.getLatestDialog().getClass().getDeclaredField("callbacks");
        picked.setAccessible(true);
        ((DialogSelectionListener) picked.get(ShadowDialog.getLatestDialog())).onSelectedFilePaths(new String[]{form.getPath()});

        a.findViewById(R.id.savebtn_banking_details).performClick();
        assertEquals(VerificationActivity.class.getName(), TestSupport.nextScreen(a).getComponent().getClassName());
        JSONObject bank = profile().getJSONObject("bank_info");
        assertEquals("7654321", bank.getString("account_number"));
        assertEquals("150 Elgin St, Ottawa, ON K2P 1L4, Canada", bank.getString("address"));
        assertTrue(bank.getString("deposit_form"), bank.getString("deposit_form").startsWith("https://"));

        // The SIN is kept with the bank data and shown again when the step is reopened.
        assertEquals("123456789", bank.getString("sin"));
        // A newly opened banking screen fills the SIN field again from the saved bank data.
        assertEquals("123456789", text(TestSupport.open(BankingDetailsActivity.class), R.id.edtSin));
    }

    @Test
    @Config(shadows = TestSupport.RealFilter.class)
    public void aSuggestionTappedWhileTheAddressIsStillTypedIsTheOneTaken() throws Exception {
        Activity a = Robolectric.buildActivity(BankingDetailsActivity.class).setup().windowFocusChanged(true).get();
        AutoCompleteTextView address = a.findViewById(R.id.address_street_personalinfo);
        address.requestFocus();
        // The first query must show its popup before the text changes.
        address.setText("Toronto");
        TestSupport.waitUntil("address suggestions", address::isPopupShowing);
        idle();
        address.setText("Elgin");
        TestSupport.searched(); // its suggestions are fetched, but not yet shown
        // Row 2 is the third row of the list still on screen, which holds the Toronto results. The
        // taken address must come from that list, not from the later "Elgin" results.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(2);
        assertEquals("300 Bloor St W, Toronto, ON M5S 1W3, Canada", address.getText().toString());
    }

    @Test
    public void bankingWithEmptyFieldsIsNotSentAndThePersonalAddressFillsTheSentAddress() throws Exception {
        // A personal address with unit, area, city, province and postal is saved on the server
        // first, so the personal-address option has data to copy.
        TestSupport.post(API + "doCreatePersonalInfo", "vendor_id", prefs.getString("id", ""), "first_name", "Ada",
                "unit", "5", "area", "Main St", "city", "Toronto", "province", "ON", "postal", "M5V 2T6");
        // The login response carries the personal data that the banking screen reads from prefs.
        JSONObject login = TestSupport.post("https://api.vendorconnect.example/portal/VendorApi/doLogin",
                "email", email, "password", "Secret123", "device_id", "").getJSONObject("data");
        prefs.edit().putString("personalinfo", login.getJSONObject("personal_data").toString()).commit(); // as LoginActivity keeps it
        BankingDetailsActivity a = TestSupport.open(BankingDetailsActivity.class);
        type(a, R.id.name_banking_details, "Ada Stone");
        a.findViewById(R.id.savebtn_banking_details).performClick();
        // Only the name was typed, so its label stays hidden while all five other required labels
        // must show.
        assertEquals(View.GONE, a.findViewById(R.id.req_fld_name_bankingdetails).getVisibility());
        for (int label : new int[]{R.id.req_fld_address_bankingdetails, R.id.req_fld_bank_name_bankingdetails, R.id.req_fld_acc_number_bankingdetails,
                R.id.req_fld_ins_number_bankingdetails, R.id.req_fld_transit_number_bankingdetails}) {
            assertEquals(View.VISIBLE, a.findViewById(label).getVisibility());
        }
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // The server answers with a bank_info object whose account number is empty, which shows
        // nothing was posted.
        assertEquals("", profile().getJSONObject("bank_info").getString("account_number"));

        a.findViewById(R.id.rb_personal_address_banking_details).performClick();
        // The personal-address option joins unit, area, city, province and postal with " , " into
        // the address field, and that field then counts as filled.
        assertEquals("5 , Main St , Toronto , ON , M5V 2T6", text(a, R.id.address_street_personalinfo));
        assertEquals(View.GONE, a.findViewById(R.id.req_fld_address_bankingdetails).getVisibility());
    }

    @Test
    public void documentsFinishOnboardingThenTheVendorWaitsForVerificationThenReachesTheDashboard() throws Exception {
        String id = prefs.getString("id", "");
        // The first four steps are posted straight to the API, so only the documents step is left
        // for the screen.
        TestSupport.post(API + "doCreatePersonalInfo", "vendor_id", id, "first_name", "Ada", "last_name", "Stone");
        TestSupport.post(API + "doCreateBusinessInfo", "vendor_id", id, "business_name", "Stone Drains");
        TestSupport.post(API + "doCreateServiceInfo", "vendor_id", id, "service_ids", "3", "city_ids", "104");
        TestSupport.post(API + "doCreatePaymentInfo", "vendor_id", id, "account_number", "7654321");
        VerificationActivity documents = TestSupport.open(VerificationActivity.class);
        for (int side : new int[]{R.id.upload_frontside_layout_verification, R.id.upload_backside_layout_verification}) {
            documents.findViewById(side).performClick();
            // For documents, the negative button of the source dialog is the gallery choice; each
            // side is answered in turn.
            pickImage(documents, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        }
        assertEquals(View.VISIBLE, documents.findViewById(R.id.upload_backside_image).getVisibility());
        documents.findViewById(R.id.savebtn_verification).performClick();
        // The started intent is launched, and the resulting activity is cast to the verification
        // wait screen.
        UnverifiedDetails waiting = (UnverifiedDetails) TestSupport.open(TestSupport.nextScreen(documents));
        JSONObject uploaded = profile().getJSONObject("document_info");
        assertTrue(uploaded.getString("document_front_side").startsWith("https://"));
        assertTrue(uploaded.getString("document_back_side").startsWith("https://"));
        // The status texts load from the server, so the test waits for the admin status before
        // reading both statuses.
        TestSupport.waitUntil("the verification state", () -> text(waiting, R.id.admin_status_unverified).length() > 0);
        assertEquals("Pending", text(waiting, R.id.email_status_unverified));
        assertEquals("Pending", text(waiting, R.id.admin_status_unverified));

        // A restart now comes back to this screen, as a new login does: the server has the account complete.
        assertEquals("complete", prefs.getString("message", ""));
        assertEquals(UnverifiedDetails.class.getName(), TestSupport.nextScreen(TestSupport.open(SplashActivity.class)).getComponent().getClassName());
        assertEquals("complete", TestSupport.post("https://api.vendorconnect.example/portal/VendorApi/doLogin",
                "email", email, "password", "Secret123", "device_id", "").getJSONObject("data").getString("status"));

        // While the account is unverified, the wait screen starts nothing on its own.
        assertNull(shadowOf(waiting).getNextStartedActivity());
        // Marks the account verified on the backend, so the next refresh sees the changed state.
        Backend.verify(email);
        waiting.findViewById(R.id.refresh_unverified).performClick();
        // A refresh after verification opens the dashboard, shows "Verified", and stores "true"
        // under "verified" in prefs.
        assertEquals(DashboardActivity.class.getName(), TestSupport.nextScreen(waiting).getComponent().getClassName());
        assertEquals("Verified", text(waiting, R.id.admin_status_unverified));
        assertEquals("true", prefs.getString("verified", ""));
    }

    // ------------------------------------------------------------ helpers

    private static void idle() {
        // Runs every task queued on the main looper, including posted UI work and callbacks from
        // finished requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets text directly, without key events; the field's text watchers still run.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }


    /**
     * Fetches the whole vendor profile from the server for the id the login left in prefs, so each
     * step can be checked on the server side.
     */
    private JSONObject profile() {
        return TestSupport.post(API + "getVendorProfile", "vendor_id", prefs.getString("id", ""));
    }

    /** Taps a row of the open province / business-type popup. */
    private static void pickPopupRow(int position) {
        // The popup's content holds the list; its rows are built by the adapter rather than taken
        // from the list's laid-out children.
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_cityservice);
        // Calling getView with no view to reuse builds a fresh row whose click listener belongs to
        // that position, so clicking it selects that row.
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.total_child_popup_cityservice).performClick();
    }

    /** A small JPEG in the app's cache, as a gallery would hand over. */
    private static File image(String name) throws Exception {
        // A 60×40 solid blue bitmap compressed as JPEG at quality 90 keeps files small but valid
        // for decoding and upload.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The nanoTime suffix keeps several images made in one test from overwriting one another.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Clicks the camera choice and answers as a camera app does: a JPEG where the app's content URI points. */
    private static Intent takePicture(Activity a, View camera) throws Exception {
        // Registers a camera activity that handles ACTION_IMAGE_CAPTURE in the default category,
        // so the capture intent resolves in the shadow package manager.
        ComponentName app = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, capture);
        camera.performClick();
        idle();
        // The capture intent's EXTRA_OUTPUT URI tells the test where the photo is expected.
        Intent shot = shadowOf(a).getNextStartedActivity();
        Uri photo = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is placed in the app's external Pictures directory under the URI's last path
        // segment, so the app's content URI points at it.
        File target = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment());
        Files.copy(image("camera").toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // RESULT_OK with no data intent, as a camera that wrote to EXTRA_OUTPUT returns. The
        // activity started next is the one the screen opens after the photo, here the cropper.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Clicks the gallery choice and answers the picker with a JPEG; returns what the screen starts next, if anything. */
    private static Intent pickImage(Activity a, View gallery) throws Exception {
        gallery.performClick();
        idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The picker is answered with the file URI of a new JPEG, as a gallery returns it.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("pick"))));
        // Returns null when the screen starts nothing after taking the picture.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The name on a service tile, drawn white when the service is chosen. */
    private static TextView service(GridView grid, int i) {
        // Each call builds a new tile view from the adapter, so the colour reflects the current
        // selection state.
        return grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_name_servicedetails);
    }

    private static int position(GridView grid, String service) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Linear scan in adapter order; the first tile whose name matches exactly wins.
            if (service(grid, i).getText().toString().equals(service)) return i;
        }
        // A missing name fails the test with that name instead of clicking a wrong position.
        throw new AssertionError("no service " + service);
    }

    private static CheckBox cityBox(View group, String city) {
        ViewGroup regions = group.findViewById(R.id.region_layout_child_listview_cities);
        for (int i = 0; i < regions.getChildCount(); i++) {
            // Only nested layouts hold cities; other children of the region layout are skipped.
            if (!(regions.getChildAt(i) instanceof ViewGroup)) continue;
            ViewGroup cities = (ViewGroup) regions.getChildAt(i);
            for (int j = 0; j < cities.getChildCount(); j++) {
                // Every child of a city layout is cast to CheckBox, so any other kind of view
                // there would throw ClassCastException.
                CheckBox box = (CheckBox) cities.getChildAt(j);
                if (box.getText().toString().equals(city)) return box;
            }
        }
        // Fails the test with the city's name when no box in the group carries it.
        throw new AssertionError("no city " + city);
    }
}
