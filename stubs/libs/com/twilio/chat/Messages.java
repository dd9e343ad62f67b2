// Stand-in for the Twilio Programmable Chat SDK (not served by any registry here): an in-process chat service.
package com.twilio.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class Messages {
    private final ChatService.ChannelRecord record;
    private final String identity;

    Messages(ChatService.ChannelRecord record, String identity) {
        this.record = record;
        this.identity = identity;
    }

    public void getLastMessages(int count, final CallbackListener<List<Message>> listener) {
        final List<Message> last = record.last(count);
        ChatService.post(() -> listener.onSuccess(last));
    }

    /** Stores the message (and its media, in memory) in the channel and reports it to the channel's listeners. */
    public void sendMessage(Message.Options options, final CallbackListener<Message> listener) {
        Message.Media media = null;
        if (options.mediaStream != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = options.mediaStream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } catch (IOException e) {
                ChatService.post(() -> listener.onError(new ErrorInfo("Could not read media: " + e.getMessage())));
                return;
            }
            media = new Message.Media(ChatService.newSid("ME"), options.mediaType, options.mediaFileName, bytes.toByteArray());
        }
        final Message sent = record.add(identity, options.body == null ? "" : options.body, media);
        ChatService.post(() -> listener.onSuccess(sent));
    }
}
