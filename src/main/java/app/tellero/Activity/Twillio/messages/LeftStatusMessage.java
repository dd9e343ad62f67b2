/*
 * Status message whose body, built from the author name, announces that the author left the
 * channel.
 */
package app.tellero.Activity.Twillio.messages;

public class LeftStatusMessage extends StatusMessage {

    public LeftStatusMessage(String author) {
        super(author);
    }

    @Override
    public String getMessageBody() {
        return getAuthor() + " left the channel";
    }
}
