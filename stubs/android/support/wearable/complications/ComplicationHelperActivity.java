/*
 * Stand-in for the Wear support library's ComplicationHelperActivity (android.support.wearable is
 * not served by any registry here): it builds the intents that open the complication provider
 * chooser and the complication permission request; a watch face starts the request from its
 * service, so in a new task. The chooser and the request themselves belong to the Wear host.
 */
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Declares no onCreate, so starting either intent does nothing here. The library's activity asks
 * for the complication permission and opens the provider chooser.
 */
public class ComplicationHelperActivity extends Activity {
    public static final String ACTION_START_PROVIDER_CHOOSER = "android.support.wearable.complications.START_PROVIDER_CHOOSER";
    public static final String ACTION_REQUEST_PERMISSION = "android.support.wearable.complications.REQUEST_PERMISSION";
    public static final String EXTRA_WATCH_FACE = "watch_face";
    public static final String EXTRA_COMPLICATION_ID = "complication_id";
    public static final String EXTRA_SUPPORTED_TYPES = "supported_types";

    public static Intent createProviderChooserHelperIntent(Context context, ComponentName watchFace,
            int complicationId, int... supportedTypes) {
        return new Intent(context, ComplicationHelperActivity.class)
                .setAction(ACTION_START_PROVIDER_CHOOSER)
                .putExtra(EXTRA_WATCH_FACE, watchFace)
                .putExtra(EXTRA_COMPLICATION_ID, complicationId)
                .putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes);
    }

    public static Intent createPermissionRequestHelperIntent(Context context, ComponentName watchFace) {
        return new Intent(context, ComplicationHelperActivity.class)
                .setAction(ACTION_REQUEST_PERMISSION)
                .putExtra(EXTRA_WATCH_FACE, watchFace)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
