package app.tellero.NetworkOperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONArray;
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

    private JSONObject post(String url, String... keysAndValues) {
        Bundle params = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        final JSONObject[] answer = new JSONObject[1];
        MyVolley.init(RuntimeEnvironment.getApplication());
        new JSONRequestResponse(RuntimeEnvironment.getApplication()).getResponse(Request.Method.POST, url, 7, new IJSONParseListener() {
            public void SuccessResponse(JSONObject response, int reqCode) {
                answer[0] = response;
            }
            public void SuccessResponseArray(JSONArray response, int reqCode) {
            }
            public void SuccessResponseRaw(String response, int reqCode) {
            }
            public void ErrorResponse(VolleyError error, int reqCode) {
                throw new AssertionError(error);
            }
        }, params, false, "");
        TestSupport.waitUntil("the server's answer", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void createdAccountLogsInAndWrongPasswordIsRefused() throws Exception {
        JSONObject created = post(ACCOUNT, "email", "api@tellero.test", "password", "Secret123", "re_password", "Secret123", "device_id", "d1");
        assertEquals("success", created.getString("status"));
        String id = created.getJSONObject("data").getString("id");

        JSONObject login = post(LOGIN, "email", "api@tellero.test", "password", "Secret123", "device_id", "d1");
        assertEquals("incomplete", login.getJSONObject("data").getString("status"));
        assertEquals(id, login.getJSONObject("data").getString("id"));

        // LoginActivity shows the message only when data is missing
        JSONObject refused = post(LOGIN, "email", "api@tellero.test", "password", "Wrong1234", "device_id", "d1");
        assertFalse(refused.has("data"));
        assertTrue(refused.getString("message").length() > 0);
    }

    @Test
    public void secondSignUpWithTheSameEmailIsRefused() throws Exception {
        assertEquals("success", post(ACCOUNT, "email", "twice@tellero.test", "password", "Secret123", "re_password", "Secret123", "device_id", "d").getString("status"));
        JSONObject again = post(ACCOUNT, "email", "twice@tellero.test", "password", "Secret123", "re_password", "Secret123", "device_id", "d");
        assertEquals("error", again.getString("status"));
    }
}
