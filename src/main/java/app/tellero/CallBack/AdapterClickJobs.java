/*
 * Single-method callback that passes its listener an int position.
 */
package app.tellero.CallBack;

public interface AdapterClickJobs {
    void setOnClick(int pos);
}
