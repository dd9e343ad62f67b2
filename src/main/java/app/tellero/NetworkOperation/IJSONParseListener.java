/*
 * Callbacks that JSONRequestResponse calls with a JSON object, a JSON array, raw text or a Volley
 * error, each paired with the caller's request code.
 */
package app.tellero.NetworkOperation;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IJSONParseListener {
   public void SuccessResponse(JSONObject response, int reqCode);
   public void SuccessResponseArray(JSONArray response, int reqCode);
   public void SuccessResponseRaw(String response, int reqCode);
   public void ErrorResponse(VolleyError error, int reqCode);
}
