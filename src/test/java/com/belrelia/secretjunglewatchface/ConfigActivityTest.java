/*
 * Robolectric tests of the settings screen and the two screens it launches. Each test stores a
 * config DataItem, builds DigitalWatchFaceWearableConfigActivity and idles the main looper. It
 * then clicks views by id or label and checks two things: the AnalogWatchFaceService statics and
 * the item read back through FaceHost.storedConfig. Robolectric only records the activities the
 * screen starts. The tests build those activities from the recorded Intent and hand their results
 * back with receiveResult.
 */
package com.belrelia.secretjunglewatchface;

import static com.belrelia.secretjunglewatchface.FaceHost.config;
import static com.belrelia.secretjunglewatchface.FaceHost.storedConfig;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigActivityTest {

    private static DigitalWatchFaceWearableConfigActivity openSettings(DataMap stored) {
        // The config is stored before the activity is built, so its first read finds it. Idling
        // afterwards lets the activity's posted work finish before any assertion.
        DigitalWatchFaceUtil.putConfigDataItem(FaceHost.client(), stored);
        DigitalWatchFaceWearableConfigActivity activity =
                Robolectric.buildActivity(DigitalWatchFaceWearableConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean checked(Activity activity, int id) {
        // Throws ClassCastException if the id is not a CompoundButton, and NullPointerException if
        // no such view exists.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** The view that shows exactly the given text. */
    private static View find(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any label containing the text, ignoring case. The exact
        // comparison below then keeps only the view whose whole label is the text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    @Test
    public void openingShowsTheStoredSettingsAndWritesBackTheDefaultsForMissingKeys() {
        // Four of the six keys are stored. The other two must be filled with defaults on opening.
        DigitalWatchFaceWearableConfigActivity activity = openSettings(
                config("SPARKLE_COUNT", 2, "HOUR_TOGGLE", true, "SPARKLE_ON_TAP_TOGGLE", false, "GEM_COLOR", Color.RED));

        assertTrue(checked(activity, R.id.hourmodebutton));
        // Sparkle count and colour mode are zero-based indexes into their radio groups. Stored
        // count 2 checks the third count radio, and the default mode 1 checks the second
        // colour-type radio.
        assertTrue(checked(activity, R.id.radiothreesparklecount));
        assertFalse(checked(activity, R.id.radioonesparklecount));
        assertTrue(checked(activity, R.id.radiotwocolortype));
        assertFalse(checked(activity, R.id.radioonecolortype));
        assertFalse(checked(activity, R.id.shineontapbutton));
        assertTrue(checked(activity, R.id.shineonsecondbutton));
        assertEquals(Color.RED, DigitalWatchFaceWearableConfigActivity.oldGemColor);
        DataMap stored = storedConfig();
        // Six keys after opening: the four stored plus the defaults GEM_COLOR_MODE 1 and
        // SPARKLE_ON_SECOND_TOGGLE true, written back by the activity.
        assertEquals(6, stored.keySet().size());
        assertEquals(1, stored.getInt("GEM_COLOR_MODE"));
        assertTrue(stored.getBoolean("SPARKLE_ON_SECOND_TOGGLE"));
        assertEquals(2, stored.getInt("SPARKLE_COUNT"));
    }

    @Test
    public void eachToggleAndRadioSetsTheFaceSettingAndSavesItsKeyForTheNextFace() {
        // With an empty config every setting starts at its default. Each click below flips one:
        // hour from off to on, tap and second sparkles from on to off.
        DigitalWatchFaceWearableConfigActivity activity = openSettings(config());

        activity.findViewById(R.id.hourmodebutton).performClick();
        activity.findViewById(R.id.shineontapbutton).performClick();
        activity.findViewById(R.id.shineonsecondbutton).performClick();
        assertTrue(AnalogWatchFaceService.hourToggle);
        assertFalse(AnalogWatchFaceService.sparkleOnTapToggle);
        assertFalse(AnalogWatchFaceService.sparkleOnSecondsToggle);
        int[] colorTypes = {R.id.radioonecolortype, R.id.radiotwocolortype};
        // The radio's position in its array is the value expected both on the service and in the
        // item. For example, clicking the fourth sparkle-count radio gives 3.
        for (int mode = 0; mode < colorTypes.length; mode++) {
            activity.findViewById(colorTypes[mode]).performClick();
            assertEquals(mode, AnalogWatchFaceService.gemColorModeToggle);
            assertEquals(mode, storedConfig().getInt("GEM_COLOR_MODE"));
        }
        int[] sparkleCounts = {R.id.radioonesparklecount, R.id.radiotwosparklecount,
                R.id.radiothreesparklecount, R.id.radiofoursparklecount};
        for (int count = 0; count < sparkleCounts.length; count++) {
            activity.findViewById(sparkleCounts[count]).performClick();
            assertEquals(count, AnalogWatchFaceService.sparkleCountToggle);
            assertEquals(count, storedConfig().getInt("SPARKLE_COUNT"));
        }
        DataMap stored = storedConfig();
        assertTrue(stored.getBoolean("HOUR_TOGGLE"));
        assertFalse(stored.getBoolean("SPARKLE_ON_TAP_TOGGLE"));
        assertFalse(stored.getBoolean("SPARKLE_ON_SECOND_TOGGLE"));
        // GEM_COLOR was never touched, so the green default written back on opening remains.
        assertEquals(Color.GREEN, stored.getInt("GEM_COLOR"));

        // The statics are reset against the expected values, so the next assertions only pass if a
        // newly started face reads the saved item: hour on and count 3.
        AnalogWatchFaceService.hourToggle = false;
        AnalogWatchFaceService.sparkleCountToggle = 0;
        FaceHost.startFace(new BitmapSurfaceHolder(FaceHost.SIZE, FaceHost.SIZE));
        assertTrue(AnalogWatchFaceService.hourToggle);
        assertEquals(3, AnalogWatchFaceService.sparkleCountToggle);
    }

    @Test
    public void gemColourPickerOpensOnTheCurrentColourAndAPickIsAppliedAndSavedButNotACancel() {
        DigitalWatchFaceWearableConfigActivity activity = openSettings(config("GEM_COLOR", Color.BLUE));
        ShadowActivity settings = shadowOf(activity);

        // The click only records the picker launch. The recorded Intent is then used to build a
        // real ColorPickActivity, which has to show the stored blue.
        find(activity, "Gem colour").performClick();
        Intent pick = settings.getNextStartedActivityForResult().intent;
        ColorPickActivity picker = Robolectric.buildActivity(ColorPickActivity.class, pick).setup().get();
        assertEquals(Color.BLUE, ((ColorDrawable) picker.findViewById(R.id.currentcolor).getBackground()).getColor());
        find(picker, "Red").performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Passes the picker's result back the way the system would. Idling lets the settings
        // activity apply and save the pick.
        settings.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The swatch labelled Red carries the gem_red resource colour rather than Color.RED, so
        // the expected value is read from resources.
        int red = activity.getColor(R.color.gem_red);
        assertEquals(red, AnalogWatchFaceService.gemColor);
        // oldGemColor follows the last applied pick, and the next picker opening must show it.
        assertEquals(red, DigitalWatchFaceWearableConfigActivity.oldGemColor);
        assertEquals(red, storedConfig().getInt("GEM_COLOR"));

        find(activity, "Gem colour").performClick();
        pick = settings.getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(ColorPickActivity.class, pick).setup().get();
        assertEquals(red, ((ColorDrawable) picker.findViewById(R.id.currentcolor).getBackground()).getColor());
        // Backing out gives RESULT_CANCELED. The applied and stored colour must both stay red.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        settings.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(red, AnalogWatchFaceService.gemColor);
        assertEquals(red, storedConfig().getInt("GEM_COLOR"));
    }

    @Test
    public void complicationsButtonOpensTheSlotsAndASlotOpensTheProviderChooserForIt() {
        DigitalWatchFaceWearableConfigActivity activity = openSettings(config());

        find(activity, "Complications").performClick();
        // The slot screen is started without a request code, so it is fetched with
        // getNextStartedActivity and built from its Intent.
        Intent slots = shadowOf(activity).getNextStartedActivity();
        ComplicationConfigActivity screen = Robolectric.buildActivity(ComplicationConfigActivity.class, slots).setup().get();
        // "Top right" is the sixth slot, COMP_FIVE in ComplicationLocation order. The chooser must
        // therefore be asked for id 5 with that slot's four types, for this face.
        find(screen, "Top right").performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ComplicationHelperActivity.ACTION_START_PROVIDER_CHOOSER, chooser.getAction());
        assertEquals(5, chooser.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        assertArrayEquals(new int[]{ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON,
                        ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE},
                chooser.getIntArrayExtra(ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES));
        assertEquals(new ComponentName(screen, AnalogWatchFaceService.class),
                chooser.getParcelableExtra(ComplicationHelperActivity.EXTRA_WATCH_FACE));
    }

    @Test
    public void premiumAndRateOpenTheTwoStorePages() {
        DigitalWatchFaceWearableConfigActivity activity = openSettings(config());

        // Both labels start ACTION_VIEW with a fixed URI. getNextStartedActivity consumes the
        // started intents in order, so the second call returns the Rate intent.
        find(activity, "Premium").performClick();
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, premium.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", premium.getDataString());
        find(activity, "Rate").performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.belrelia.secretjunglewatchface", rate.getDataString());
    }
}
