// Stand-in for the Stripe Android SDK (not served by any registry here; card payments are a billing service, not rebuilt).
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onSuccess(Token token);

    void onError(Exception error);
}
