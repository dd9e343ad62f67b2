/*
 * Status message whose body, built from the author name, announces that the author joined the
 * channel.
 */
package app.tellero.Activity.Twillio.messages;

public class JoinedStatusMessage extends StatusMessage {

    public JoinedStatusMessage(String author) {
        super(author);
    }

    @Override
    public String getMessageBody() {
        return getAuthor() + " joined the channel";
    }
}
