package app.tellero.Model;

/**
 * An index letter of the service list and the position of its first item.
 */
public class AlphabetItem {

    /**
     * No accessors, so only code in this package reads these fields.
     */
    int position;
    String word;
    boolean isActive;

    public AlphabetItem(int position, String word, boolean isActive) {
        this.position = position;
        this.word = word;
        this.isActive = isActive;
    }
}
