/*
 * Sends a Volley POST whose body is a multipart form built from one, two or three files plus every
 * entry of a Bundle as a text part. Each constructor calls the matching buildMultipartEntity
 * overload once and keeps the result in mHttpEntity. Volley later asks getBodyContentType for that
 * entity's own content type and getBody for its serialized bytes. getHeaders adds an access_token
 * header only when a non-empty token was given. The reply body is decoded as text with the charset
 * from its headers and handed to the listener.
 */
package app.tellero.NetworkOperation;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class MultipartRequest extends Request<String> {
    private Response.Listener mListener;
    private HttpEntity mHttpEntity;
    private String accessToken="";

    public MultipartRequest(String url, File file, String fileKey, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Bundle bundle, String accessToken) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.accessToken=accessToken;
        // The entity is built here once, so the boundary named in getBodyContentType is the same
        // one getBody writes into the bytes.
        mHttpEntity = buildMultipartEntity(file, fileKey, bundle);
    }

    public MultipartRequest(String url, File file, String fileKey, File file1, String fileKey1, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Bundle bundle, String accessToken) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.accessToken=accessToken;
        mHttpEntity = buildMultipartEntity(file, fileKey, bundle, file1, fileKey1);
    }

    public MultipartRequest(String url, File file, String fileKey, File file1, String fileKey1, File file2, String fileKey2, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Bundle bundle, String accessToken) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.accessToken=accessToken;
        mHttpEntity = buildMultipartEntity(file, fileKey, bundle, file1, fileKey1, file2, fileKey2);
    }

    private HttpEntity buildMultipartEntity(File file, String fileKey, Bundle bundle) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // A File whose path string is empty counts as "no file": new File("") gives "" and no part
        // is added, but the Bundle text parts are still sent.
        if (!file.toString().equalsIgnoreCase("")) {
            builder.addPart(fileKey, new FileBody(file));
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // Each value goes through toString, so an int 5 is sent as "5"; every value must be
            // non-null.
            builder.addTextBody(key, bundle.get(key).toString());
        }
        return builder.build();
    }

    //take 2 img file
    private HttpEntity buildMultipartEntity(File file, String fileKey, Bundle bundle, File file1, String fileKey1) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Unlike the one- and three-file overloads, there is no empty-path check here, so both
        // files are always added as parts.
        builder.addPart(fileKey, new FileBody(file));
        builder.addPart(fileKey1, new FileBody(file1));
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            builder.addTextBody(key, bundle.get(key).toString());
        }
        return builder.build();
    }

    //take 3 img file
    private HttpEntity buildMultipartEntity(File file, String fileKey, Bundle bundle, File file1, String fileKey1, File file2, String fileKey2) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        // Each file is checked on its own, so any subset of the three can be sent. Parts are added
        // in the order file, file1, file2, then the text fields.
        if (!file.toString().equalsIgnoreCase("")) {
            builder.addPart(fileKey, new FileBody(file));
        }
        if (!file1.toString().equalsIgnoreCase("")) {
            builder.addPart(fileKey1, new FileBody(file1));
        }
        if (!file2.toString().equalsIgnoreCase("")) {
            builder.addPart(fileKey2, new FileBody(file2));
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            builder.addTextBody(key, bundle.get(key).toString());
        }
        return builder.build();
    }

    //header
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // Only an exactly empty token skips the header. The token is sent under the literal name
        // access_token.
        if(!accessToken.equalsIgnoreCase("")){
            headers.put("access_token", accessToken);
        }
        return headers;
    }

    //content type
    @Override
    public String getBodyContentType() {
        // This returns the multipart type together with its boundary parameter, which the server
        // needs to split the parts.
        return mHttpEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // On IOException the error is only logged, and whatever bytes were written so far
            // (possibly none) are still returned as the body.
            mHttpEntity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset uses the charset in the Content-Type header, or Volley's default when
            // none is named. The cache entry comes from the same response headers.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                    json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            try {
                return Response.error(new ParseError(e));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception e) {
            try {
                return Response.error(new ParseError(e));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // This is reached only if building the error Response itself throws.
        return null;
    }

    @Override
    protected void deliverResponse(String o) {
        mListener.onResponse(o);
    }
}
