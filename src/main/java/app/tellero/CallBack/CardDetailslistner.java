package app.tellero.CallBack;

/**
 * Callback asking the listener to validate the card at a list position, given that card's id.
 */
public interface CardDetailslistner {
    void checkvalidation(int pos, String cardid);
}
