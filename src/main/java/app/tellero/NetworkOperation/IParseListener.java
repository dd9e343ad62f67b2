/*
 * Two callbacks: success with a JSON object, or a Volley error, each tagged with a request code.
 */
package app.tellero.NetworkOperation;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface IParseListener {
   public void SuccessResponse(JSONObject response, int reqCode);
   public void ErrorResponse(VolleyError error, int reqCode);
}
