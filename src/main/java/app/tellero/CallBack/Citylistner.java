package app.tellero.CallBack;

/**
 * Callback reporting that the city at a list position was checked or unchecked.
 */
public interface Citylistner {
    void checkIsSelected(boolean isSelected,int pos, String cityId);

}
