// Stand-in for the Twilio Programmable Chat SDK (not served by any registry here): an in-process chat service.
package com.twilio.chat;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

public class ChatClient {
    private final String identity;
    private final Channels channels;

    private ChatClient(String identity) {
        this.identity = identity;
        this.channels = new Channels(identity);
    }

    /**
     * The token is a JWT "header.payload.signature"; the client's identity is the payload's
     * "identity" field.
     */
    public static void create(Context context, String token, Properties properties,
                              final CallbackListener<ChatClient> listener) {
        final String identity = identityOf(token);
        ChatService.post(() -> {
            if (identity == null) {
                listener.onError(new ErrorInfo(ChatService.ERROR_TOKEN, "Invalid access token"));
            } else {
                listener.onSuccess(new ChatClient(identity));
            }
        });
    }

    private static String identityOf(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String identity = new JSONObject(new String(payload, "UTF-8")).optString("identity", "");
            return identity.isEmpty() ? null : identity;
        } catch (Exception e) {
            return null;
        }
    }

    public String getMyIdentity() {
        return identity;
    }

    public Channels getChannels() {
        return channels;
    }

    public static class Properties {
        private Properties() {
        }

        public static class Builder {
            public Properties createProperties() {
                return new Properties();
            }
        }
    }
}
