/*
 * Sends a multipart/form-data body through Volley and passes the raw NetworkResponse to the
 * listener. entity() builds the body once, lazily. Text parts come from getParams and file parts
 * from getByteData, which callers override. getBodyContentType and getBody both read that one
 * cached entity, so the boundary in the header matches the body. The response is not decoded; only
 * cache headers are taken from it.
 */
package app.tellero.NetworkOperation;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Volley request whose multipart body is built from getParams (text parts) and getByteData (file
 * parts); the raw NetworkResponse goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private final Response.Listener<NetworkResponse> mListener;
    private HttpEntity mHttpEntity;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * Null here, which entity() treats as having no file parts. Override it to return DataPart
     * values keyed by form field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    private HttpEntity entity() throws AuthFailureError {
        // Built only on the first call. Params or parts that change after that are not picked up,
        // which keeps the content type and the body on one boundary.
        if (mHttpEntity == null) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addTextBody(entry.getKey(), entry.getValue());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // A part with null content goes out as an empty file instead of failing.
                    byte[] content = part.getContent() == null ? new byte[0] : part.getContent();
                    builder.addPart(entry.getKey(), new ByteArrayBody(content, ContentType.create(part.getType()), part.getFileName()));
                }
            }
            mHttpEntity = builder.build();
        }
        return mHttpEntity;
    }

    @Override
    public String getBodyContentType() {
        try {
            return entity().getContentType().getValue();
        } catch (AuthFailureError e) {
            return super.getBodyContentType();
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity().writeTo(bos);
        } catch (IOException e) {
            // A write failure is only logged, and the bytes written so far, possibly none, are
            // returned as the body.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Status, headers and bytes reach the listener exactly as received.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /** One file part: its name, bytes and content type. */
    public class DataPart {
        /**
         * DataPart is an inner, non-static class, so each instance is made through an enclosing
         * request, as request.new DataPart(...).
         */
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
