/*
 * Shows a web page in a WebView with JavaScript enabled, behind a back button. onCreate sets up
 * the view and then calls loadPage, which subclasses override to choose the page another way, and
 * every path ends in loadUrl.
 */
package app.tellero.Activity.Others;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.R;

/**
 * Shows the page of the "url" extra in a WebView; links open inside it.
 */
public class PrivacyPolicy extends AppCompatActivity {
    ImageView back_btn_privacy_policy;
    WebView webview_privacy_policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        back_btn_privacy_policy = findViewById(R.id.back_btn_privacy_policy);
        webview_privacy_policy = findViewById(R.id.webview_privacy_policy);
        webview_privacy_policy.getSettings().setJavaScriptEnabled(true);
        webview_privacy_policy.setWebViewClient(new WebViewClient());
        back_btn_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadPage();
    }

    /**
     * This is the hook subclasses override; the default takes the page from the intent.
     */
    void loadPage() {
        loadUrl(getIntent().getStringExtra("url"));
    }

    void loadUrl(String url) {
        // A missing extra is passed as an empty string rather than null.
        webview_privacy_policy.loadUrl(url == null ? "" : url);
    }
}
