// Stand-in for the Stripe Android SDK (not served by any registry here; card payments are a billing service, not rebuilt).
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
