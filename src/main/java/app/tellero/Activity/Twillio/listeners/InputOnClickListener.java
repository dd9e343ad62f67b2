/*
 * Single-method callback that hands a text value to its implementer.
 */
package app.tellero.Activity.Twillio.listeners;

public interface InputOnClickListener {
    void onClick(String text);
}
