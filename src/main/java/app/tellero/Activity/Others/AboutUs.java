package app.tellero.Activity.Others;

/**
 * The page of the "url" extra (the enterprise manage page), shown as PrivacyPolicy shows it.
 */
public class AboutUs extends PrivacyPolicy {
}
