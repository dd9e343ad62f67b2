/*
 * Read-only view of a chat message: author, body and creation date, all as strings.
 */
package app.tellero.Activity.Twillio.messages;

public interface ChatMessage {
    String getAuthor();

    String getMessageBody();

    String getDateCreated();
}
