package app.tellero.GooglePlaceApi;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Address suggestions from the Places autocomplete web service.
 */
public class AutocompleteText {

    private static final String PLACES_AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

    /**
     * Blocks until the service answers, so it runs on a filter's worker thread. Gives the
     * description of each prediction, or an empty list when there are none or the call fails.
     */
    public static ArrayList<String> autocomplete(String input) {
        ArrayList<String> resultList = new ArrayList<>();
        HttpsURLConnection conn = null;
        try {
            // Encoding keeps spaces and "&" in the typed text from breaking the query. A null
            // input throws here and yields an empty list.
            URL url = new URL(PLACES_AUTOCOMPLETE_URL + "?input=" + URLEncoder.encode(input, "utf8"));
            conn = (HttpsURLConnection) url.openConnection();
            // A stalled call ends after 15 s on each phase, so the filter thread is not held
            // indefinitely.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // An HTTP error status throws here, and the call yields an empty list.
            InputStreamReader in = new InputStreamReader(conn.getInputStream(), "utf8");
            StringBuilder jsonResults = new StringBuilder();
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
            in.close();

            // optJSONArray gives null when "predictions" is absent; the loop condition guards it.
            JSONArray predictions = new JSONObject(jsonResults.toString()).optJSONArray("predictions");
            for (int i = 0; predictions != null && i < predictions.length(); i++) {
                // If a prediction lacks "description", the catch returns the entries added before
                // it.
                resultList.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultList;
    }
}
