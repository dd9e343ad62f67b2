package app.tellero.Activity.Others;

/**
 * The Stripe Connected Account Agreement that the banking and service screens link to.
 */
public class StripeAgreement extends PrivacyPolicy {
    /**
     * Only the page to load is overridden; the rest of the screen comes from PrivacyPolicy.
     */
    @Override
    void loadPage() {
        loadUrl("https://stripe.com/connect-account/legal");
    }
}
