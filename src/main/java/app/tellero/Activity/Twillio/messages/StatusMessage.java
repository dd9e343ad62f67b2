package app.tellero.Activity.Twillio.messages;

/**
 * A channel event shown as a message; subclasses give the body. It has no creation date.
 */
public abstract class StatusMessage implements ChatMessage {

    private final String author;

    public StatusMessage(String author) {
        this.author = author;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getDateCreated() {
        // Always empty rather than null, so callers can use the date string without a null check.
        return "";
    }
}
