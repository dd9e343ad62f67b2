// Stand-in for the Twilio Programmable Chat SDK (not served by any registry here): an in-process chat service.
package com.twilio.chat;

public abstract class CallbackListener<T> {
    public abstract void onSuccess(T result);

    public void onError(ErrorInfo errorInfo) {
    }
}
