/*
 * Lets the user change the watch face's settings on the watch itself. Each click handler copies
 * the new value into a static field of AnalogWatchFaceService and also overwrites that one key in
 * the config DataItem through DigitalWatchFaceUtil. onStart connects a Wearable GoogleApiClient.
 * Once it connects, the stored config is fetched, missing keys get defaults, the full map is
 * written back, and the toggles and radio buttons are set to match. The gem colour is chosen in
 * ColorPickActivity, and its result comes back through onActivityResult. The static oldGemColor
 * holds the last known colour and seeds the picker.
 */
package com.belrelia.secretjunglewatchface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Config activity for the watch face. It shows the current config options and
 * writes changes back to the config DataItem.
 */
public class DigitalWatchFaceWearableConfigActivity extends Activity {

    private static final String TAG = "DigitalWatchFaceConfig";

    private static final String VOICE_TRANSCRIPTION_CAPABILITY_NAME = "voice_transcription";
    private GoogleApiClient mGoogleApiClient;

    Node mNode;
    private static final String HELLO_WORLD_WEAR_PATH_2 = "/hello-wear-2";
    private static final String HELLO_WORLD_WEAR_PATH_9 = "/hello-wear-9";
    private static final String HELLO_WORLD_WEAR_PATH_8 = "/hello-wear-8";
    int counter = 0;
    /**
     * Request code that button1 passes to startActivityForResult; onActivityResult compares
     * against it to recognise the colour picker's result.
     */
    public static final int REQUEST_GEM_COLOR = 1000;

    /**
     * Static, so it outlives a single instance of this activity within the process. It starts at
     * AnalogWatchFaceService.gemColorInit and is then updated both by a picker result and by the
     * GEM_COLOR value read from the fetched config.
     */
    public static int oldGemColor = AnalogWatchFaceService.gemColorInit;


    /**
     * Public with a single View parameter, which is the signature Android requires for handlers
     * named in a layout's onClick attribute; the handlers below have the same shape.
     */
    public void buttonPremium(View view)
    {
        // Opens the store page in whatever app handles ACTION_VIEW for this URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        startActivity(browserIntent);
    }

    public void buttonRate(View view)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrelia.secretjunglewatchface"));
        startActivity(browserIntent);
    }

    public void button1(View view)
    {
        // The picker opens at oldGemColor; its answer arrives in onActivityResult tagged with
        // REQUEST_GEM_COLOR.
        startActivityForResult(new ColorPickActivity.IntentBuilder().oldColor(oldGemColor).build(DigitalWatchFaceWearableConfigActivity.this), REQUEST_GEM_COLOR);
    }


    public void button2(View view)
    {
        // Started with startActivity rather than for a result, so nothing from
        // ComplicationConfigActivity comes back to this activity.
        Intent intent = new Intent(this, ComplicationConfigActivity.class);
        startActivity(intent);
    }

    /**
     * Same pattern as the handlers below: set the static field in AnalogWatchFaceService, then
     * persist the same value as one key of the config DataItem. Only these handlers keep the two
     * copies in step.
     */
    public void onHourModeClicked(View view)
    {
        ToggleButton togglebutton = (ToggleButton) view;
        // A ToggleButton has already flipped its checked state before the click handler runs, so
        // isChecked() returns the new state.
        AnalogWatchFaceService.hourToggle = togglebutton.isChecked();
        updateHourToggleConfig(togglebutton.isChecked());
        Log.d(TAG, "TOGGLE HOUR MODE UPDATED " + togglebutton);
    }

    public void onToggleClickedColorTypeOne(View view)
    {
        RadioButton radiobutton = (RadioButton) view;
        // Mode 0 here and mode 1 in the next handler are the values that setGemColorModeChecked
        // maps back to radioonecolortype and radiotwocolortype.
        AnalogWatchFaceService.gemColorModeToggle = 0;
        updateGemColorModeConfig(0);
        Log.d(TAG, "COLOR TOGGLE ONE UPDATED " + radiobutton);
    }

    public void onToggleClickedColorTypeTwo(View view)
    {
        RadioButton radiobutton = (RadioButton) view;
        AnalogWatchFaceService.gemColorModeToggle = 1;
        updateGemColorModeConfig(1);
        Log.d(TAG, "COLOR TOGGLE TWO UPDATED " + radiobutton);
    }

    public void onToggleClickedSparkleCountOne(View view)
    {
        RadioButton radiobutton = (RadioButton) view;
        // The four sparkle handlers write 0 to 3. These are the values setSparkleCountChecked maps
        // to the first through fourth sparkle radio buttons.
        AnalogWatchFaceService.sparkleCountToggle = 0;
        updateSparkleCountConfig(0);
        Log.d(TAG, "SPARKLE TOGGLE ONE UPDATED " + radiobutton);
    }

    public void onToggleClickedSparkleCountTwo(View view)
    {
        RadioButton radiobutton = (RadioButton) view;
        AnalogWatchFaceService.sparkleCountToggle = 1;
        updateSparkleCountConfig(1);
        Log.d(TAG, "SPARKLE TOGGLE TWO UPDATED " + radiobutton);
    }

    public void onToggleClickedSparkleCountThree(View view)
    {
        RadioButton radiobutton = (RadioButton) view;
        AnalogWatchFaceService.sparkleCountToggle = 2;
        updateSparkleCountConfig(2);
        Log.d(TAG, "SPARKLE TOGGLE THREE UPDATED " + radiobutton);
    }

    public void onToggleClickedSparkleCountFour(View view)
    {
        RadioButton radiobutton = (RadioButton) view;
        AnalogWatchFaceService.sparkleCountToggle = 3;
        updateSparkleCountConfig(3);
        Log.d(TAG, "SPARKLE TOGGLE FOUR UPDATED " + radiobutton);
    }

    public void onTapShineClicked(View view)
    {
        ToggleButton togglebutton = (ToggleButton) view;
        // Follows the same toggle pattern as onHourModeClicked, using the SPARKLE_ON_TAP_TOGGLE
        // key.
        AnalogWatchFaceService.sparkleOnTapToggle = togglebutton.isChecked();
        updateSparkleOnTapConfig(togglebutton.isChecked());
        Log.d(TAG, "SPARKLE TOGGLE FOUR UPDATED " + togglebutton);
    }

    public void onSecondsShineClicked(View view)
    {
        ToggleButton togglebutton = (ToggleButton) view;
        AnalogWatchFaceService.sparkleOnSecondsToggle = togglebutton.isChecked();
        updateSparkleOnSecondConfig(togglebutton.isChecked());
        Log.d(TAG, "SPARKLE TOGGLE FOUR UPDATED " + togglebutton);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Only the colour picker's result is handled here; any other request code goes to super
        // alone.
        if(requestCode == REQUEST_GEM_COLOR) {
            // Any result code other than RESULT_CANCELED is treated as a picked colour.
            if(resultCode != Activity.RESULT_CANCELED) {
                int pickedColor = ColorPickActivity.getPickedColor(resultIntent);
                AnalogWatchFaceService.gemColor = pickedColor;
                // Keeps the picker seed in step, so reopening the picker starts at the colour just
                // chosen.
                oldGemColor = pickedColor;
                updateGemColorConfig(AnalogWatchFaceService.gemColor);
                // Color.GREEN, for example, logs as ff00ff00.
                Log.d(null,"gem pickedColor=" + Integer.toHexString(pickedColor));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_config);

        // Add start padding on square screens
        final BoxInsetLayout boxInsetLayout =
                (BoxInsetLayout) findViewById(R.id.content);
        // Square screens get the content_padding_start dimension as their start padding while top,
        // end and bottom padding are kept. Round screens keep their existing padding.
        boxInsetLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (!insets.isRound()) {
                    v.setPaddingRelative(getResources().getDimensionPixelSize(
                                    R.dimen.content_padding_start),
                            v.getPaddingTop(),
                            v.getPaddingEnd(),
                            v.getPaddingBottom());
                }
                // Hands the insets on to the view's default handling after the padding change and
                // returns what that handling gives back.
                return v.onApplyWindowInsets(insets);
            }
        });

        // The client is built with only Wearable.API and is not connected until onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    // Runs on every successful connection. Because onStart reconnects after each
                    // onStop, the controls are re-synced from the stored config every time the
                    // activity becomes visible again.
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // Now you can use the Data Layer API
                        updateConfigDataItemAndUiOnStartup();
                        Log.d(TAG, "onConnected: " + connectionHint);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // A suspension is only logged; nothing here retries.
                        Log.d(TAG, "onConnectionSuspended: " + cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // A failure is only logged. The startup fetch then never runs, so the
                        // controls keep their layout states.
                        Log.d(TAG, "onConnectionFailed: " + result);
                    }
                })
                .addApi(Wearable.API)

                .build();

    }

    /**
     * Defaults are filled first, then the map is written back, then the UI is updated. As a
     * result, once the callback has run, both the stored item and the UI cover all six keys, even
     * on first use.
     */
    private void updateConfigDataItemAndUiOnStartup() {
        DigitalWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap startupConfig) {
                        // If the DataItem hasn't been created yet or some keys are missing,
                        // use the default values.
                        setDefaultValuesForMissingConfigKeys(startupConfig);
                        // Writes the complete map, which also creates the DataItem when none
                        // existed.
                        DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);

                        updateUiForConfigDataMap(startupConfig);
                    }
                }
        );
    }

    /**
     * Each key's type here must match the getter used for it in updateUiForConfigDataMap.
     * addBooleanKeyIfMissing is used for the three toggle keys, and addIntKeyIfMissing for mode,
     * count and colour.
     */
    private void setDefaultValuesForMissingConfigKeys(DataMap config) {
        // With these defaults, colour mode 1 checks radiotwocolortype and sparkle count 0 checks
        // radioonesparklecount. The tap and seconds toggles start on, and the gem colour starts
        // green.
        addIntKeyIfMissing(config, "GEM_COLOR_MODE", 1);
        addIntKeyIfMissing(config, "SPARKLE_COUNT", 0);
        addBooleanKeyIfMissing(config, "HOUR_TOGGLE", false);
        addBooleanKeyIfMissing(config, "SPARKLE_ON_TAP_TOGGLE", true);
        addBooleanKeyIfMissing(config, "SPARKLE_ON_SECOND_TOGGLE", true);
        addIntKeyIfMissing(config, "GEM_COLOR", Color.GREEN);
    }

    /**
     * A key that is already present is left alone, whatever its type, so stored user choices are
     * never replaced by defaults.
     */
    private void addBooleanKeyIfMissing(DataMap config, String key, boolean value) {
        if (!config.containsKey(key)) {
            config.putBoolean(key, value);
        }
    }

    private void addStringKeyIfMissing(DataMap config, String key, String value) {
        if (!config.containsKey(key)) {
            config.putString(key, value);
        }
    }

    private void addIntKeyIfMissing(DataMap config, String key, int value) {
        if (!config.containsKey(key)) {
            config.putInt(key, value);
        }
    }

    /**
     * Walks the keys actually present and dispatches each known name to its updateUiFor method. A
     * key matching none of the six names falls through every branch and is ignored.
     */
    private void updateUiForConfigDataMap(final DataMap config) {

        for (String key : config.keySet()) {
            Log.d(null,"KEYLIST: " + key);

            // If the config map doesn't contain the key, this UI element won't be updated.
            if (!config.containsKey(key) || key == null) {
                continue;
            }

            // Each matching branch reads the value with the getter that matches the type
            // setDefaultValuesForMissingConfigKeys stores for that key.
            if(key.equals("HOUR_TOGGLE"))
            {
                boolean value = config.getBoolean(key);
                updateUiForHourToggle(key,value);
            }
            else if(key.equals("GEM_COLOR_MODE"))
            {
                int value = config.getInt(key);
                updateUiForGemColorMode(key,value);
            }
            else if(key.equals("SPARKLE_COUNT"))
            {
                int value = config.getInt(key);
                updateUiForSparkleCount(key,value);
            }
            else if(key.equals("SPARKLE_ON_TAP_TOGGLE"))
            {
                boolean value = config.getBoolean(key);
                updateUiForSparkleOnTap(key,value);
            }
            else if(key.equals("SPARKLE_ON_SECOND_TOGGLE"))
            {
                boolean value = config.getBoolean(key);
                updateUiForSparkleOnSecond(key,value);
            }
            else if(key.equals("GEM_COLOR"))
            {
                int value = config.getInt(key);
                updateUiForGemColor(key,value);
            }
            }

    }

    /**
     * Returns true and sets the control when the key matches. Any other key is logged and false is
     * returned; the five methods below follow the same shape for their own keys.
     */
    private boolean updateUiForHourToggle(String key, boolean newstate) {
        if (key.equals("HOUR_TOGGLE")) {
            setHourModeChecked(newstate);
            Log.w(null,"setting HOUR_TOGGLE: " + newstate);
            return true;
        } else {
            Log.w(null,"Ignoring unknown config key: " + key);
            return false;
        }
    }

    private boolean updateUiForGemColorMode(String key, int newstate) {
        if (key.equals("GEM_COLOR_MODE")) {
            setGemColorModeChecked(newstate);
            Log.w(null,"setting HOUR_TOGGLE: " + newstate);
            return true;
        } else {
            Log.w(null,"Ignoring unknown config key: " + key);
            return false;
        }
    }

    private boolean updateUiForSparkleCount(String key, int newstate) {
        if (key.equals("SPARKLE_COUNT")) {
            setSparkleCountChecked(newstate);
            Log.w(null,"setting HOUR_TOGGLE: " + newstate);
            return true;
        } else {
            Log.w(null,"Ignoring unknown config key: " + key);
            return false;
        }
    }

    private boolean updateUiForSparkleOnTap(String key, boolean newstate) {
        if (key.equals("SPARKLE_ON_TAP_TOGGLE")) {
            setSparkleOnTapChecked(newstate);
            Log.w(null,"setting HOUR_TOGGLE: " + newstate);
            return true;
        } else {
            Log.w(null,"Ignoring unknown config key: " + key);
            return false;
        }
    }

    private boolean updateUiForSparkleOnSecond(String key, boolean newstate) {
        if (key.equals("SPARKLE_ON_SECOND_TOGGLE")) {
            setSparkleOnSecondChecked(newstate);
            Log.w(null,"setting HOUR_TOGGLE: " + newstate);
            return true;
        } else {
            Log.w(null,"Ignoring unknown config key: " + key);
            return false;
        }
    }

    private boolean updateUiForGemColor(String key, int newstate) {
        if (key.equals("GEM_COLOR")) {
            setGemColor(newstate);
            Log.w(null,"setting HOUR_TOGGLE: " + newstate);
            return true;
        } else {
            Log.w(null,"Ignoring unknown config key: " + key);
            return false;
        }
    }



    private void setHourModeChecked(boolean val)
    {
        // The view is looked up on each call; the cast requires hourmodebutton to be a
        // ToggleButton in activity_digital_config.
        ToggleButton toggle = (ToggleButton) findViewById(R.id.hourmodebutton);
        toggle.setChecked(val);
    }

    /**
     * Both buttons are cleared before one is checked. So 1 checks only radiotwocolortype, and a
     * value other than 0 or 1 leaves both unchecked.
     */
    private void setGemColorModeChecked(int val)
    {
        RadioButton toggleone = (RadioButton) findViewById(R.id.radioonecolortype);
        RadioButton toggletwo = (RadioButton) findViewById(R.id.radiotwocolortype);
        toggleone.setChecked(false);
        toggletwo.setChecked(false);
        if(val == 0) toggleone.setChecked(true);
        else if(val == 1) toggletwo.setChecked(true);
    }

    /**
     * Works like setGemColorModeChecked across four buttons. For example, 2 checks only
     * radiothreesparklecount, and a value outside 0 to 3 leaves all four unchecked.
     */
    private void setSparkleCountChecked(int val)
    {
        RadioButton toggleone = (RadioButton) findViewById(R.id.radioonesparklecount);
        RadioButton toggletwo = (RadioButton) findViewById(R.id.radiotwosparklecount);
        RadioButton togglethree = (RadioButton) findViewById(R.id.radiothreesparklecount);
        RadioButton togglefour = (RadioButton) findViewById(R.id.radiofoursparklecount);

        toggleone.setChecked(false);
        toggletwo.setChecked(false);
        togglethree.setChecked(false);
        togglefour.setChecked(false);
        if(val == 0)
        {
            toggleone.setChecked(true);
        }
        else if(val == 1)
        {
            toggletwo.setChecked(true);
        }
        else if(val == 2)
        {
            togglethree.setChecked(true);
        }
        else if(val == 3)
        {
            togglefour.setChecked(true);
        }
    }

    private void setSparkleOnTapChecked(boolean val)
    {
        ToggleButton toggle = (ToggleButton) findViewById(R.id.shineontapbutton);
        toggle.setChecked(val);
    }

    private void setSparkleOnSecondChecked(boolean val)
    {
        ToggleButton toggle = (ToggleButton) findViewById(R.id.shineonsecondbutton);
        toggle.setChecked(val);
    }

    /**
     * Only stores the colour as the picker seed. No view is changed, and
     * AnalogWatchFaceService.gemColor is not set here.
     */
    private void setGemColor(int color)
    {
        oldGemColor = color;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here triggers onConnected and, through it, the startup config sync.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // The client is disconnected if it connected or is still connecting, so a pending
        // connection is cancelled; a failed connection does not lead to a disconnect call.
        if (null != mGoogleApiClient && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }

        super.onStop();
    }

    /**
     * Sends a DataMap holding only HOUR_TOGGLE to overwriteKeysInConfigDataMap. The five methods
     * below repeat this single-key pattern, each using the key and type that
     * setDefaultValuesForMissingConfigKeys gives it.
     */
    private void updateHourToggleConfig(boolean hourtoggle) {
        DataMap configKeysToOverwrite = new DataMap();
        configKeysToOverwrite.putBoolean("HOUR_TOGGLE", hourtoggle);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeysToOverwrite);
    }

    private void updateGemColorModeConfig(int colormode) {
        DataMap configKeysToOverwrite = new DataMap();
        configKeysToOverwrite.putInt("GEM_COLOR_MODE", colormode);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeysToOverwrite);
    }

    private void updateSparkleCountConfig(int sparklecount) {
        DataMap configKeysToOverwrite = new DataMap();
        configKeysToOverwrite.putInt("SPARKLE_COUNT", sparklecount);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeysToOverwrite);
    }

    private void updateSparkleOnTapConfig(boolean tapshine) {
        DataMap configKeysToOverwrite = new DataMap();
        configKeysToOverwrite.putBoolean("SPARKLE_ON_TAP_TOGGLE", tapshine);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeysToOverwrite);
    }

    private void updateSparkleOnSecondConfig(boolean secondshine) {
        DataMap configKeysToOverwrite = new DataMap();
        configKeysToOverwrite.putBoolean("SPARKLE_ON_SECOND_TOGGLE", secondshine);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeysToOverwrite);
    }

    private void updateGemColorConfig(int gemcolor) {
        DataMap configKeysToOverwrite = new DataMap();
        configKeysToOverwrite.putInt("GEM_COLOR", gemcolor);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeysToOverwrite);
    }


}
