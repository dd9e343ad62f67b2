/*
 * Single-method callback whose refresh takes no arguments and returns nothing.
 */
package app.tellero.CallBack;

public interface EmailVerfiedCallBack {
    void refresh();
}
