/*
 * Carries one colour in each direction. IntentBuilder puts the current colour into the launch
 * Intent, and onCreate paints the currentcolor view with it. onSwatchClicked then returns the
 * tapped colour, which the caller takes back out of the result with getPickedColor. Both
 * directions fall back to AnalogWatchFaceService.gemColorInit when their extra is missing.
 */
package com.belrelia.secretjunglewatchface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the current gem colour and a set of swatches. A tapped swatch is returned with RESULT_OK;
 * backing out returns RESULT_CANCELED.
 */
public class ColorPickActivity extends Activity {

    private static final String EXTRA_OLD_COLOR = "old_color";
    private static final String EXTRA_PICKED_COLOR = "picked_color";

    public static class IntentBuilder {
        private int oldColor;

        public IntentBuilder oldColor(int color) {
            oldColor = color;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, ColorPickActivity.class).putExtra(EXTRA_OLD_COLOR, oldColor);
        }
    }

    /**
     * Reads the picked colour from the result Intent, giving gemColorInit if that Intent has no
     * picked-colour extra.
     */
    public static int getPickedColor(Intent resultIntent) {
        return resultIntent.getIntExtra(EXTRA_PICKED_COLOR, AnalogWatchFaceService.gemColorInit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_pick);
        findViewById(R.id.currentcolor).setBackgroundColor(
                getIntent().getIntExtra(EXTRA_OLD_COLOR, AnalogWatchFaceService.gemColorInit));
    }

    public void onSwatchClicked(View view) {
        // The colour comes from the swatch's own background. Each swatch therefore needs a
        // ColorDrawable background, or this cast throws ClassCastException.
        int pickedColor = ((ColorDrawable) view.getBackground()).getColor();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PICKED_COLOR, pickedColor));
        finish();
    }
}
