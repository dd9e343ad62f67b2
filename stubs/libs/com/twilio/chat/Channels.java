// Stand-in for the Twilio Programmable Chat SDK (not served by any registry here): an in-process chat service.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Channels {
    private final String identity;

    Channels(String identity) {
        this.identity = identity;
    }

    /** The channels this client's identity is a member of. */
    public void getUserChannelsList(final CallbackListener<Paginator<ChannelDescriptor>> listener) {
        List<ChannelDescriptor> items = new ArrayList<>();
        for (ChatService.ChannelRecord c : ChatService.channelsOf(identity)) {
            items.add(new ChannelDescriptor(c, identity));
        }
        final Paginator<ChannelDescriptor> paginator = new Paginator<>(items);
        ChatService.post(() -> listener.onSuccess(paginator));
    }

    public void getChannel(final String sidOrUniqueName, final CallbackListener<Channel> listener) {
        final ChatService.ChannelRecord c = sidOrUniqueName == null ? null : ChatService.find(sidOrUniqueName);
        ChatService.post(() -> {
            if (c == null) {
                listener.onError(new ErrorInfo("Channel not found: " + sidOrUniqueName));
            } else {
                listener.onSuccess(new Channel(c, identity));
            }
        });
    }

    public ChannelBuilder channelBuilder() {
        return new ChannelBuilder();
    }

    public class ChannelBuilder {
        private String friendlyName;
        private String uniqueName;

        ChannelBuilder() {
        }

        public ChannelBuilder withFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        public ChannelBuilder withUniqueName(String uniqueName) {
            this.uniqueName = uniqueName;
            return this;
        }

        /** Creates the channel with its creator as the first member. */
        public void build(final CallbackListener<Channel> listener) {
            // The record is made at once, inside build, and only the callback waits for
            // ChatService.post; with the Twilio SDK, creating a channel is a server request whose
            // outcome comes only through the listener.
            final ChatService.ChannelRecord c = ChatService.create(friendlyName, uniqueName, identity);
            ChatService.post(() -> {
                if (c == null) {
                    listener.onError(new ErrorInfo("Channel with unique name already exists: " + uniqueName));
                } else {
                    listener.onSuccess(new Channel(c, identity));
                }
            });
        }
    }
}
