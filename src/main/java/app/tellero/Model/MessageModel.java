/*
 * Holds the display text of one conversation row together with the Twilio Channel it stands for,
 * so the same object can fill a row and open the chat behind it. Every String field starts empty,
 * while date and channel start null.
 */
package app.tellero.Model;

import com.twilio.chat.Channel;

import java.util.Date;

/**
 * One chat channel row: uniqueName holds the channel SID, messageCount is "", "0" or "1", and
 * lasttime is the last message's date as "MMM dd".
 */
public class MessageModel {

    String uniqueName = "";
    String friendlyName = "";
    /**
     * Null until setDate is called. It keeps the message time as a Date beside its formatted
     * lasttime text, so rows can be compared by time even though only the text is shown.
     */
    Date date;
    String messageCount = "";
    String lastmessage = "";
    String lasttime = "";
    /**
     * Null until set. The holder only keeps the reference and does nothing with the channel
     * itself.
     */
    Channel channel;

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    public String getLastmessage() {
        return lastmessage;
    }

    public void setLastmessage(String lastmessage) {
        this.lastmessage = lastmessage;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
