/*
 * Renders the termsandconditions string resource as HTML-formatted text on a screen whose only
 * action, the back button, closes it.
 */
package app.tellero.Activity.Others;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.R;

/**
 * Shows R.string.termsandconditions.
 */
public class TermsAndConditions extends AppCompatActivity {
    ImageView back_btn_terms_and_conditions;
    TextView text_terms_and_conditions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        back_btn_terms_and_conditions = findViewById(R.id.back_btn_terms_and_conditions);
        text_terms_and_conditions = findViewById(R.id.text_terms_and_conditions);
        // The resource is parsed as HTML, so tags inside it become formatting rather than visible
        // text.
        text_terms_and_conditions.setText(Html.fromHtml(getResources().getString(R.string.termsandconditions)));
        back_btn_terms_and_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whichever screen opened this one, such as the service step's
                // terms link.
                finish();
            }
        });
    }
}
