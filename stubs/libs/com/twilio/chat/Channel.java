// Stand-in for the Twilio Programmable Chat SDK (not served by any registry here): an in-process chat service.
package com.twilio.chat;

/** One client's handle on a channel of the in-process service; messages are sent as that client's identity. */
public class Channel {
    public enum SynchronizationStatus {
        ALL
    }

    private final ChatService.ChannelRecord record;
    private final String identity;
    private final Messages messages;

    Channel(ChatService.ChannelRecord record, String identity) {
        this.record = record;
        this.identity = identity;
        this.messages = new Messages(record, identity);
    }

    public String getSid() {
        return record.sid;
    }

    public String getFriendlyName() {
        return record.friendlyName;
    }

    public String getUniqueName() {
        return record.uniqueName;
    }

    /** Channels live in this process, so they are always fully synchronized. */
    public SynchronizationStatus getSynchronizationStatus() {
        return SynchronizationStatus.ALL;
    }

    public Long getLastMessageIndex() {
        return record.lastIndex();
    }

    public Messages getMessages() {
        return messages;
    }

    public void join(final StatusListener listener) {
        record.join(identity);
        ChatService.post(listener::onSuccess);
    }

    public void addListener(ChannelListener listener) {
        record.listeners.add(listener);
    }

    public void removeListener(ChannelListener listener) {
        record.listeners.remove(listener);
    }
}
