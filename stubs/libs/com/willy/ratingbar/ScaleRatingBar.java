// Stand-in for the SimpleRatingBar library (not served by any registry here): a five-star rating view.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Five stars; a tap on star i sets the rating to i + 1 while the view is enabled. */
public class ScaleRatingBar extends LinearLayout {
    private static final int STARS = 5;
    private static final int FILLED_COLOR = 0xFFFFB300;
    private static final int EMPTY_COLOR = 0xFFD0D0D0;

    private float rating;

    public ScaleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * Only the AttributeSet is handed to the layout; library attributes such as the star count or
     * step size are not read here.
     */
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < STARS; i++) {
            final int value = i + 1;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            star.setOnClickListener(v -> {
                if (isEnabled()) {
                    setRating(value);
                }
            });
            addView(star);
        }
        setRating(0);
    }

    public float getRating() {
        return rating;
    }

    /** Star i shows filled from i + 1 and half filled from i + 0.5, so 3.5 shows three and a half stars. */
    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        for (int i = 0; i < STARS; i++) {
            TextView star = (TextView) getChildAt(i);
            star.setTextColor(this.rating >= i + 1 ? FILLED_COLOR : EMPTY_COLOR);
            float w = star.getPaint().measureText("\u2605");
            star.getPaint().setShader(this.rating >= i + 0.5f && this.rating < i + 1 ? new LinearGradient(0, 0, w, 0,
                    new int[]{FILLED_COLOR, FILLED_COLOR, EMPTY_COLOR, EMPTY_COLOR}, new float[]{0, 0.5f, 0.5f, 1}, Shader.TileMode.CLAMP) : null);
            star.invalidate();
        }
    }
}
