/*
 * Starts the complication provider chooser for one slot. Every button's tag names a
 * ComplicationLocation. The click handler turns that tag into the slot's id and supported types,
 * both supplied by AnalogWatchFaceService, and starts the chooser for a result under
 * COMPLICATION_CONFIG_REQUEST_CODE.
 */
package com.belrelia.secretjunglewatchface;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.view.View;

/**
 * One button a complication slot, tagged in the layout with its ComplicationLocation. Each opens
 * the provider chooser for that slot.
 */
public class ComplicationConfigActivity extends Activity {

    static final int COMPLICATION_CONFIG_REQUEST_CODE = 1001;

    /**
     * The slots as AnalogWatchFaceService.onSurfaceChanged places them: left, right, top, bottom,
     * top left, top right, bottom left and bottom right.
     */
    public enum ComplicationLocation {
        COMP_ZERO, COMP_ONE, COMP_TWO, COMP_THREE, COMP_FOUR, COMP_FIVE, COMP_SIX, COMP_SEVEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complication_config);
    }

    public void onComplicationClicked(View view) {
        // valueOf needs the tag to be a String that exactly matches a constant's name. Any other
        // text throws IllegalArgumentException, and a view with no tag throws
        // NullPointerException.
        ComplicationLocation location = ComplicationLocation.valueOf((String) view.getTag());
        startActivityForResult(ComplicationHelperActivity.createProviderChooserHelperIntent(this,
                new ComponentName(this, AnalogWatchFaceService.class),
                AnalogWatchFaceService.getComplicationId(location),
                AnalogWatchFaceService.getSupportedComplicationTypes(location)),
                COMPLICATION_CONFIG_REQUEST_CODE);
    }
}
