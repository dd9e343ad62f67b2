// Stand-in for the Stripe Android SDK (not served by any registry here; card payments are a billing service, not rebuilt).
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * No payment service is reachable: createToken declines every card, unless a test has called
 * answerWithTokenForTests.
 */
public class Stripe {
    private static String testTokenId;

    public Stripe(String publishableKey) {
    }

    /** For tests only: later createToken calls answer with a token of this id (null declines again). */
    public static void answerWithTokenForTests(String tokenId) {
        testTokenId = tokenId;
    }

    public void createToken(Card card, final TokenCallback callback) {
        final String tokenId = testTokenId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (tokenId == null) {
                callback.onError(new Exception("Your card was declined: no payment service is available."));
            } else {
                callback.onSuccess(new Token(tokenId));
            }
        });
    }
}
