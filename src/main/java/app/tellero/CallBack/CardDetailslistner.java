package app.tellero.CallBack;

/**
 * Callback asking the listener to check the card field named by tag ("cardnumber", "expiry" or
 * "cvv") whose text has the given length; an empty tag checks every field.
 */
public interface CardDetailslistner {
    void checkvalidation(int length, String tag);
}
