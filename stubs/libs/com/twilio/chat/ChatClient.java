// Stand-in for the Twilio Programmable Chat SDK (not served by any registry here): an in-process chat service.
package com.twilio.chat;

import android.content.Context;

public class ChatClient {
    private final Channels channels;

    private ChatClient(String identity) {
        this.channels = new Channels(identity);
    }

    /** The token is plain: it is the client's identity. */
    public static void create(Context context, final String token, Properties properties,
                              final CallbackListener<ChatClient> listener) {
        ChatService.post(() -> {
            if (token == null || token.isEmpty()) {
                listener.onError(new ErrorInfo("Invalid access token"));
            } else {
                listener.onSuccess(new ChatClient(token));
            }
        });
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
