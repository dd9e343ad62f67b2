/*
 * Generic callback that reports a task's typed result on success or its typed cause on error.
 */
package app.tellero.Activity.Twillio.listeners;

public interface TaskCompletionListener<T, U> {
    void onSuccess(T taskResponse);

    void onError(U errorCause);
}
