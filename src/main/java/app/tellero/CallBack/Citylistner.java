package app.tellero.CallBack;

/**
 * Callback reporting that the row at a position of a popup list was checked or unchecked, with the
 * type that the list's adapter was given.
 */
public interface Citylistner {
    void checkIsSelected(boolean isSelected,int pos, String type);

}
