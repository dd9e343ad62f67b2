// Stand-in for the Twilio Programmable Chat SDK (not served by any registry here): an in-process chat service.
package com.twilio.chat;

import java.util.Date;

public class ChannelDescriptor {
    private final ChatService.ChannelRecord record;
    private final String identity;
    private final Date dateUpdated;

    ChannelDescriptor(ChatService.ChannelRecord record, String identity) {
        this.record = record;
        this.identity = identity;
        this.dateUpdated = record.dateUpdated();
    }

    public String getSid() {
        return record.sid;
    }

    public String getFriendlyName() {
        return record.friendlyName;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void getChannel(final CallbackListener<Channel> listener) {
        ChatService.post(() -> listener.onSuccess(new Channel(record, identity)));
    }
}
