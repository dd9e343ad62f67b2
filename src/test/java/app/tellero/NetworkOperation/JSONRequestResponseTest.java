package app.tellero.NetworkOperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import app.tellero.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class JSONRequestResponseTest {
    private static final String ACCOUNT = "https://connect.vendorportal.example/vendor/VendorApi/doCreateAccount";
    private static final String LOGIN = "https://api.vendorconnect.example/portal/VendorApi/doLogin";

    @Before
    public void setUp() {
        TestSupport.host();
    }

    @Test
    public void createdAccountLogsInAndWrongPasswordIsRefused() throws Exception {
        JSONObject created = TestSupport.post(ACCOUNT, "email", "api@tellero.test", "password", "Secret123", "re_password", "Secret123", "device_id", "d1");
        assertEquals("success", created.getString("status"));
        String id = created.getJSONObject("data").getString("id");

        JSONObject login = TestSupport.post(LOGIN, "email", "api@tellero.test", "password", "Secret123", "device_id", "d1");
        assertEquals("incomplete", login.getJSONObject("data").getString("status"));
        assertEquals(id, login.getJSONObject("data").getString("id"));

        // LoginActivity shows the message only when data is missing
        JSONObject refused = TestSupport.post(LOGIN, "email", "api@tellero.test", "password", "Wrong1234", "device_id", "d1");
        assertFalse(refused.has("data"));
        assertTrue(refused.getString("message").length() > 0);
    }

    @Test
    public void secondSignUpWithTheSameEmailIsRefused() throws Exception {
        assertEquals("success", TestSupport.post(ACCOUNT, "email", "twice@tellero.test", "password", "Secret123", "re_password", "Secret123", "device_id", "d").getString("status"));
        JSONObject again = TestSupport.post(ACCOUNT, "email", "twice@tellero.test", "password", "Secret123", "re_password", "Secret123", "device_id", "d");
        assertEquals("error", again.getString("status"));
    }
}
