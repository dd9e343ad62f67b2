/*
 * Wraps the shared Volley request queue to send one HTTP request and pass its outcome to an
 * IJSONParseListener, together with the caller's request code. Callers may first register up to
 * three upload files with a setFile overload. getResponse then picks one of three request types
 * based on isFile, isMultipart and filenumber: a plain StringRequest, a single-file
 * VolleyMultipartRequest, or a MultipartRequest with one to three files. The listener and request
 * code live in instance fields that the callbacks read when the response arrives.
 */
package app.tellero.NetworkOperation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRequestResponse {
    private final Context mContext;
    /**
     * Set true by any setFile call that passes its null checks, and never set back to false here.
     * Once set, every later getResponse on this instance takes the upload branch.
     */
    private boolean isFile = false;
    private int reqCode;
    /**
     * Overwritten by every getResponse call. The callbacks read the current value through the
     * outer instance.
     */
    private IJSONParseListener listner;
    /**
     * How many file slots the MultipartRequest path sends: 1, 2 or 3. Any other value queues
     * nothing in that path.
     */
    private int filenumber=0;
    /**
     * Slot one holds the multipart part name and the local path; slots two and three follow on the
     * next lines.
     */
    private String file_path="",key="";
    private String path_second="",key_second="" ;
    private String path_three="",key_three="";
    static int index;
    SharedPreferences logindetails;

    public JSONRequestResponse(Context c){
        mContext = c;
        logindetails = mContext.getSharedPreferences("logindetails",Context.MODE_PRIVATE);
    }

    /**
     * Convenience form with no parameters. For GET, the empty Bundle leaves the URL unchanged,
     * because the "?" that is added gets stripped again.
     */
    public void getResponse(int method, String url, int reqCode, IJSONParseListener listener, Boolean isMultipart,String access_token) {
          getResponse(method, url, reqCode, listener, new Bundle(),isMultipart,access_token);
    }
    /**
     * Stores the listener and request code, builds the request for the chosen branch and queues
     * it. It returns at once; results arrive later through the listener.
     */
    public void getResponse(final int method, String url, int reqCode, final IJSONParseListener listner, final Bundle paramslist, final Boolean isMultipart, final String access_token) {
        this.listner = listner;
        this.reqCode = reqCode;
        if (method == Request.Method.GET) {
            // GET sends the params as a query string
            url = url + "?";
            // Appends each pair in keySet order, using the value's toString form with no URL
            // encoding. For example, "/jobs" with a=1 and b=2 becomes "/jobs?a=1&b=2&".
            for (String key : paramslist.keySet()) {
                url += key + "=" + paramslist.get(key)+"&";
            }
            // Drops the last character: the trailing "&" when there are params, or the lone "?"
            // when there are none.
            url = url.substring(0,url.length()-1);
            System.out.println("url----------"+url);
        }
        if (!isFile) {
                StringRequest jsObjRequest =  new StringRequest(method, url,  new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(JSONRequestResponse.this.listner != null) {
                            try {
                                // The order of parsing decides the callback. "{"ok":true}" goes to
                                // SuccessResponse. "[1,2]" fails as an object and goes to
                                // SuccessResponseArray. "done" fails both and goes to
                                // SuccessResponseRaw.
                                JSONObject jsonObject=new JSONObject(response);
                                JSONRequestResponse.this.listner.SuccessResponse(jsonObject, JSONRequestResponse.this.reqCode);
                            } catch (Exception e) {
                                try {
                                    JSONArray jsonArray=new JSONArray(response);
                                    JSONRequestResponse.this.listner.SuccessResponseArray(jsonArray, JSONRequestResponse.this.reqCode);
                                }catch (Exception e1){
                                    JSONRequestResponse.this.listner.SuccessResponseRaw(response, JSONRequestResponse.this.reqCode);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("error:::::" + error.toString());

                        // The listener is told first; the body handling below only logs.
                        if(JSONRequestResponse.this.listner != null)
                            JSONRequestResponse.this.listner.ErrorResponse(error, JSONRequestResponse.this.reqCode);

                        // Logs the server's error body decoded as UTF-8. If there is no
                        // networkResponse, as with a timeout, or the body is not JSON, the call
                        // ends in one of the catches and the error is only printed.
                        try {
                            String responseBody = new String( error.networkResponse.data, "utf-8" );
                            System.out.println("Error Resoponse ----- "+responseBody);
                            JSONObject jo = new JSONObject( responseBody );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    public Map< String, String > getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                    // An empty token sends no header. Any other value is sent in a header
                    // literally named access_token.
                    if(!access_token.equalsIgnoreCase("")) {
                        params.put("access_token", access_token);
                    }
                        return params;
                    }
                    @Override
                    protected Map<String, String> getParams()
                    {
                        // Form fields come from the same Bundle, converted with toString. For GET,
                        // these same values already went into the query string above.
                        Map<String, String> params = new HashMap<String, String>();
                        for (String key : paramslist.keySet()) {
                            params.put(key, paramslist.get(key).toString());
                        }
                        return params;
                    }
                };
                // Uses a 25 000 ms initial timeout with Volley's default retry count and backoff
                // multiplier.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Caching is turned off for this request, and the whole queue cache is cleared
                // before it is added, so no stored response is returned.
                jsObjRequest.setShouldCache(false);
                MyVolley.getRequestQueue().getCache().clear();
                MyVolley.getRequestQueue().add(jsObjRequest);
            } else {
            // When isMultipart is true, the branch uses VolleyMultipartRequest, which sends only
            // slot one whatever filenumber says.
            if(isMultipart) {
                    VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(method, url, new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            try {
                                // Decodes the body with the charset from the response headers. A
                                // body that is not a JSON object, or any other failure, is
                                // swallowed and the listener gets no call.
                                String resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                JSONObject jsonObject=new JSONObject(resultResponse);
                                JSONRequestResponse.this.listner.SuccessResponse(jsonObject, JSONRequestResponse.this.reqCode);
                            }catch (Exception e1){
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(JSONRequestResponse.this.listner!=null)
                                JSONRequestResponse.this.listner.ErrorResponse(error, JSONRequestResponse.this.reqCode);
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            for (String key : paramslist.keySet()) {
                                params.put(key, paramslist.get(key).toString());
                            }
                            return params;
                        }

                        @Override
                        protected Map<String, DataPart> getByteData() {
                            Map<String, DataPart> params = new HashMap<String, DataPart>();
                            // the file is sent as a JPEG under its own file name
                            File file = new File(file_path);
                            byte[] content=null;
                            try {
                                // A read failure leaves content null, and the part is still added
                                // with that null content.
                                content = readFile(file);
                            }catch (Exception e) {}
                            // The part's file name is the text after the last "/":
                            // "/tmp/pics/a.jpg" gives "a.jpg". A path with no "/" is used whole,
                            // because lastIndexOf returns -1.
                            String filename = file_path.substring(file_path.lastIndexOf("/")+1);
                            params.put(key, new DataPart(filename, content, "image/jpeg"));

                            return params;
                        }

                    };
                    MyVolley.getRequestQueue().add(multipartRequest);

                } else {
                    // Shared by the MultipartRequest variants below. Only a body that parses as a
                    // JSON object reaches the listener; other bodies are dropped.
                    Response.Listener<String> listener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(JSONRequestResponse.this.listner != null) {
                                try {
                                    JSONObject json=new JSONObject(response);
                                    JSONRequestResponse.this.listner.SuccessResponse(json, JSONRequestResponse.this.reqCode);
                                }catch (Exception e){

                                }
                            }
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(JSONRequestResponse.this.listner!=null)
                                JSONRequestResponse.this.listner.ErrorResponse(error, JSONRequestResponse.this.reqCode);
                        }
                    };
                // filenumber picks how many slots to send, and each case also requires its paths
                // to be non-null. Otherwise nothing is queued and the listener is never called.
                if(filenumber==1) {
                    if (file_path != null) {
                        File file = new File(file_path);

                        MultipartRequest multipartRequest = new MultipartRequest(url, file, key, listener, errorListener, paramslist, access_token);
                        // Uses a 30 000 ms initial timeout and a single retry, unlike the plain
                        // branch's 25 000 ms timeout and default retries.
                        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000,
                                1,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        multipartRequest.setRetryPolicy(retryPolicy);
                        MyVolley.getRequestQueue().add(multipartRequest);
                    }
                }else if(filenumber==2){
                    if (file_path != null && path_second!= null) {
                        File file_one = new File(file_path);
                        File file_two=new File(path_second);

                        MultipartRequest multipartRequest = new MultipartRequest(url, file_one, key, file_two,key_second, listener, errorListener, paramslist, access_token);
                        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000,
                                1,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        multipartRequest.setRetryPolicy(retryPolicy);
                        MyVolley.getRequestQueue().add(multipartRequest);
                    }

                }else if(filenumber==3){
                    if (file_path != null && path_second!= null && path_three!=null) {
                        File file_one = new File(file_path);
                        File file_two=new File(path_second);
                        File file_three=new File(path_three);

                        MultipartRequest multipartRequest = new MultipartRequest(url, file_one, key, file_two,key_second, file_three,key_three, listener, errorListener, paramslist, access_token);
                        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000,
                                1,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        multipartRequest.setRetryPolicy(retryPolicy);
                        MyVolley.getRequestQueue().add(multipartRequest);
                    }

                }
      }
     }
   }

    public boolean isFile() {
        return isFile;
    }

    /**
     * Registers slot one only. When key or filepath is null, the call changes nothing, including
     * isFile.
     */
    public void setFile(String key, String filepath, int filenumber) {
        if(filepath != null && key != null) {
            this.key = key;
            this.file_path = filepath;
            this.isFile = true;
            this.filenumber=filenumber;
        }
    }
    /**
     * Checks only the first pair for null. A null second path is caught later in getResponse,
     * where filenumber 2 then queues nothing.
     */
    public void setFile(String key, String filepath, String key_second, String filepath_second, int filenumber) {
        if(filepath != null && key != null) {
            this.key = key;
            this.file_path = filepath;
            this.path_second=filepath_second;
            this.key_second=key_second;
            this.isFile = true;
            this.filenumber=filenumber;
        }
    }
    /**
     * All six arguments must be non-null, or no state changes. filenumber is stored as given, so
     * passing 1 here still sends only slot one.
     */
    public void setFile(String key, String filepath,String key_second, String filepath_second,String key_three, String filepath_third, int filenumber) {
        if(filepath != null && key != null && key_second != null && filepath_second != null && key_three != null && filepath_third != null) {
            this.key = key;
            this.file_path = filepath;
            this.key_second = key_second;
            this.path_second=filepath_second;
            this.key_three=key_three;
            this.path_three=filepath_third;
            this.isFile = true;
            this.filenumber=filenumber;
        }
    }

    // reads the whole file into memory
    static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longlength = f.length();
            // A file of 3 000 000 000 bytes casts to a negative int that no longer equals the long
            // length. Files of 2^31 bytes or more are therefore rejected before any array is
            // allocated.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            // readFully keeps reading until the array is full, or throws EOFException if the file
            // ends first.
            f.readFully(data);
            return data;
        } finally {
            // Closed in finally, so the file is also released when the size check throws.
            f.close();
        }
    }

}
