// Stand-in for the Twilio Programmable Chat SDK (not served by any registry here): an in-process chat service.
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The service side: every channel of this process, shared by all ChatClient instances. */
final class ChatService {
    /**
     * Every channel, member and message lives only in this process's memory and is lost when the
     * process ends, whereas the Twilio service keeps channels on its servers and shares them
     * between devices and users.
     */
    private static final List<ChannelRecord> channels = new ArrayList<>();

    private ChatService() {
    }

    /** Callbacks reach the app on the main thread, as the SDK delivers them. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String newSid(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    static synchronized ChannelRecord find(String sidOrUniqueName) {
        for (ChannelRecord c : channels) {
            if (c.sid.equals(sidOrUniqueName) || sidOrUniqueName.equals(c.uniqueName)) {
                return c;
            }
        }
        return null;
    }

    static synchronized ChannelRecord create(String friendlyName, String uniqueName, String creator) {
        if (uniqueName != null && find(uniqueName) != null) {
            return null;
        }
        ChannelRecord c = new ChannelRecord(newSid("CH"), friendlyName, uniqueName);
        c.members.add(creator);
        channels.add(c);
        return c;
    }

    static synchronized List<ChannelRecord> channelsOf(String identity) {
        List<ChannelRecord> result = new ArrayList<>();
        for (ChannelRecord c : channels) {
            if (c.isMember(identity)) {
                result.add(c);
            }
        }
        return result;
    }

    static final class ChannelRecord {
        final String sid;
        final String friendlyName;
        final String uniqueName;
        final Set<String> members = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
        final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();
        Date dateUpdated = new Date();

        ChannelRecord(String sid, String friendlyName, String uniqueName) {
            this.sid = sid;
            this.friendlyName = friendlyName;
            this.uniqueName = uniqueName;
        }

        boolean isMember(String identity) {
            synchronized (ChatService.class) {
                return members.contains(identity);
            }
        }

        void join(String identity) {
            synchronized (ChatService.class) {
                members.add(identity);
            }
        }

        Message add(String author, String body, Message.Media media) {
            Message m;
            synchronized (ChatService.class) {
                // The message sid and creation date are made here on the device, whereas Twilio's
                // service assigns them.
                m = new Message(newSid("IM"), author, body, new Date(), media);
                messages.add(m);
                dateUpdated = m.getDateCreatedAsDate();
            }
            for (final ChannelListener l : listeners) {
                final Message added = m;
                post(() -> l.onMessageAdded(added));
            }
            return m;
        }

        List<Message> last(int count) {
            synchronized (ChatService.class) {
                int from = Math.max(0, messages.size() - count);
                return new ArrayList<>(messages.subList(from, messages.size()));
            }
        }

        Long lastIndex() {
            synchronized (ChatService.class) {
                return messages.isEmpty() ? null : (long) (messages.size() - 1);
            }
        }

        Date dateUpdated() {
            synchronized (ChatService.class) {
                return dateUpdated;
            }
        }
    }
}
