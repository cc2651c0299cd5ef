/*
 * Robolectric tests of AnalogWatchFaceService's engine drawing into a 400 px BitmapSurfaceHolder.
 * Each test stores settings, starts the face through FaceHost and advances frames. It then checks
 * pixels at set points, the last frame's texts, private engine fields and the intents the face
 * starts. Several tests change AnalogWatchFaceService statics mid-run and expect later frames to
 * follow them. Tests that change the JVM default time zone rely on restoreZone to put it back.
 */
package com.belrelia.secretjunglewatchface;

import static com.belrelia.secretjunglewatchface.FaceHost.SIZE;
import static com.belrelia.secretjunglewatchface.FaceHost.config;
import static com.belrelia.secretjunglewatchface.FaceHost.field;
import static com.belrelia.secretjunglewatchface.FaceHost.frames;
import static com.belrelia.secretjunglewatchface.FaceHost.startFace;
import static com.belrelia.secretjunglewatchface.FaceHost.storedConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.text.format.Time;

import com.google.android.gms.wearable.DataMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {
    private static final int TAP = CanvasWatchFaceService.TAP_TYPE_TAP;
    /**
     * Captured when each test instance is created, before the test runs, so restoreZone can undo
     * any TimeZone.setDefault the test makes.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(SIZE, SIZE);

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    /** Stores the face's settings, with no sparkles unless the test asks for them. */
    private static void store(DataMap config) {
        // Tap and second sparkles are written false first. A config naming either key overrides
        // them, and every other test draws with no sparkles.
        DataMap stored = config("SPARKLE_ON_TAP_TOGGLE", false, "SPARKLE_ON_SECOND_TOGGLE", false);
        stored.putAll(config);
        DigitalWatchFaceUtil.putConfigDataItem(FaceHost.client(), stored);
    }

    private int pixel(int x, int y) {
        return holder.bitmap.getPixel(x, y);
    }

    private int count(int color) {
        // Scans every pixel of the 400 by 400 bitmap, 160000 in all, for an exact ARGB match.
        int n = 0;
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                n += pixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /** The centre of gem i, 6 degrees apart clockwise from twelve, 14.6 px in from the edge. */
    private int gemCentre(int i) {
        // Works in degrees from twelve. For example, gem 15 is at 90 degrees, giving x = round(200
        // + 185.4) = 385 and y = round(200 - 0) = 200.
        double angle = Math.toRadians(6 * i);
        return pixel((int) Math.round(200 + 185.4 * Math.sin(angle)), (int) Math.round(200 - 185.4 * Math.cos(angle)));
    }

    private static boolean reddish(int color) {
        // Accepts a range of reds rather than one value: red at least 0x90, with green and blue at
        // most half of red. For example, 0xFF0000 passes, but 0x904A00 fails because 0x4A is above
        // 0x48.
        return Color.red(color) >= 0x90 && Color.green(color) <= Color.red(color) / 2 && Color.blue(color) <= Color.red(color) / 2;
    }

    /** A zone where the hour is now the given one. */
    private static TimeZone zoneAtHour(int hour) {
        // offset is the hours to add to UTC, 0 to 23. For example, UTC hour 15 with 20 wanted
        // gives 5. Etc/GMT names use inverted signs, so 5 ahead becomes Etc/GMT-5. Offsets over 14
        // are written as hours behind, so 20 becomes Etc/GMT+4.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        return TimeZone.getTimeZone(String.format(Locale.ROOT, "Etc/GMT%+d", offset > 14 ? 24 - offset : -offset));
    }

    @Test
    public void analogFaceDrawsBackgroundFrondsSixtyGemsInTheGemColourAndBothHands() {
        // Gem mode 0 holds the stored colour, so all sixty gem centres must read as red.
        store(config("GEM_COLOR_MODE", 0, "GEM_COLOR", Color.RED));
        startFace(holder);
        frames(holder, 2);

        assertTrue(holder.frames > 0);
        // Analog mode draws no text at all.
        assertTrue(holder.texts.isEmpty());
        assertEquals(Color.rgb(10, 50, 30), pixel(5, 5));
        assertTrue(count(Color.rgb(85, 107, 47)) > 10000);
        for (int i = 0; i < 60; i++) {
            assertTrue("gem " + i + " " + Integer.toHexString(gemCentre(i)), reddish(gemCentre(i)));
        }
        // These two colours are checked only by pixel count, more than 500 each.
        assertTrue(count(Color.rgb(255, 193, 7)) > 500);
        assertTrue(count(Color.rgb(224, 247, 250)) > 500);
    }

    @Test
    public void tapInTheCentreSwitchesToDigitalTimeSecondsDateAndComplicationsAndASecondTapBack() throws Exception {
        // HOUR_TOGGLE false selects 12-hour text. The zone puts the hour at 20, so the time shows
        // as 8 with no leading zero.
        store(config("HOUR_TOGGLE", false));
        TimeZone.setDefault(zoneAtHour(20));
        CanvasWatchFaceService.Engine engine = startFace(holder);

        // A tap at the exact centre switches between analog and digital drawing.
        engine.onTapCommand(TAP, 200, 200, 0);
        frames(holder, 1);
        Time time = field(engine, "mTime");
        assertTrue(time.hour > 12);
        // The first three texts are the time, the seconds behind a space and colon, and the long
        // date in the default locale.
        assertEquals(String.format(Locale.ROOT, "%d:%02d", time.hour - 12, time.minute), holder.texts.get(0));
        assertEquals(String.format(Locale.ROOT, " :%02d", time.second), holder.texts.get(1));
        assertEquals(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(new Date()), holder.texts.get(2));

        // 24-hour mode is set directly, and the visibility cycle makes the engine read the clock
        // in the new default zone. Hour 5 must then show as 05.
        AnalogWatchFaceService.hourToggle = true;
        TimeZone.setDefault(zoneAtHour(5));
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        frames(holder, 1);
        time = field(engine, "mTime");
        assertTrue(time.hour < 10);
        assertEquals(String.format(Locale.ROOT, "0%d:%02d", time.hour, time.minute), holder.texts.get(0));

        // A second centre tap returns to analog, which draws no text.
        engine.onTapCommand(TAP, 200, 200, 0);
        frames(holder, 1);
        assertTrue(holder.texts.isEmpty());
    }

    @Test
    public void sparklesBurstOnEachSecondAndOnATapSizedByTheCountAndNoneWithCountThree() throws Exception {
        // Sets count 1 with tap sparkles on. Second sparkles stay off from store().
        store(config("SPARKLE_COUNT", 1, "SPARKLE_ON_TAP_TOGGLE", true));
        CanvasWatchFaceService.Engine engine = startFace(holder);
        List<Sparkle> sparkles = field(engine, "sparkleList");

        // The tap is off-centre, so it makes a burst without switching mode.
        engine.onTapCommand(TAP, 60, 340, 0);
        frames(holder, 12);
        // With count 1 a tap burst holds 10 sparkles, the first within 40 px of the tap on both
        // axes. After 25 more frames all are gone.
        assertEquals(10, sparkles.size());
        assertTrue(Math.abs(sparkles.get(0).getX() - 60) <= 40 && Math.abs(sparkles.get(0).getY() - 340) <= 40);
        frames(holder, 25);
        assertTrue(sparkles.isEmpty());

        AnalogWatchFaceService.sparkleOnSecondsToggle = true;
        // Waits at most 1.1 s by System.currentTimeMillis, just over a second, for the first
        // per-second burst after the toggle.
        long end = System.currentTimeMillis() + 1100;
        while (sparkles.isEmpty() && System.currentTimeMillis() < end) {
            frames(holder, 1);
        }
        // Count 1 gives 6 iterations per second burst. The burst's first sparkle lies about 140 px
        // from the centre, within 20 px.
        assertEquals(6, (int) field(engine, "secondSparkleIterations"));
        double radius = Math.hypot(sparkles.get(0).getX() - 200, sparkles.get(0).getY() - 200);
        assertTrue(radius > 140 - 20 && radius < 140 + 20);

        // Count 3 means no sparkles. The 30 frames first let the earlier ones clear. After that,
        // neither a tap nor a full second of frames, checked on every frame, may add any.
        AnalogWatchFaceService.sparkleCountToggle = 3;
        frames(holder, 30);
        engine.onTapCommand(TAP, 60, 340, 0);
        end = System.currentTimeMillis() + 1100;
        while (System.currentTimeMillis() < end) {
            frames(holder, 1);
            assertTrue(sparkles.isEmpty());
        }
    }

    @Test
    public void fixedColourModeHoldsTheGemColourOnGemsAndComplicationBordersAndCyclingModeTurnsIt() {
        store(config("GEM_COLOR_MODE", 0, "GEM_COLOR", Color.BLUE));
        CanvasWatchFaceService.Engine engine = startFace(holder);
        engine.onTapCommand(TAP, 200, 200, 0);
        frames(holder, 1);
        int gem = gemCentre(0);
        // One border point per slot, in ComplicationLocation order. For example, (302, 150)
        // belongs to COMP_FIVE, top right.
        int[][] slotBorders = {{50, 250}, {350, 250}, {200, 150}, {200, 350}, {98, 150}, {302, 150}, {98, 350}, {302, 350}};
        for (int[] border : slotBorders) {
            assertEquals(Color.BLUE, pixel(border[0], border[1]));
        }
        // The gem is checked loosely, while the borders must be exactly blue.
        assertTrue(Color.blue(gem) > 0xE0 && Color.red(gem) < 0x60);
        frames(holder, 30);
        // In fixed mode, 30 frames later gem 0 has exactly the same colour.
        assertEquals(gem, gemCentre(0));

        // Mode 1 cycles colours. Within 30 frames both the gem and the left border must change,
        // and the border must stop being blue.
        AnalogWatchFaceService.gemColorModeToggle = 1;
        frames(holder, 1);
        int cycledGem = gemCentre(0);
        int cycledBorder = pixel(50, 250);
        frames(holder, 30);
        assertNotEquals(cycledGem, gemCentre(0));
        assertNotEquals(cycledBorder, pixel(50, 250));
        assertNotEquals(Color.BLUE, pixel(50, 250));
    }

    @Test
    public void complicationDataIsDrawnInDigitalModeAndATapSendsItsActionOrAsksForPermission() {
        store(config());
        CanvasWatchFaceService.Engine engine = startFace(holder);
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent tapAction = PendingIntent.getActivity(app, 0, new Intent("steps.OPEN"), PendingIntent.FLAG_IMMUTABLE);
        // Slot 5 gets short text with a tap action. Slot 6 gets text whose end time of 1 ms has
        // passed, so it is neither drawn nor tappable. Slot 0 reports no permission.
        engine.onComplicationDataUpdate(5, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText("42").setTapAction(tapAction).build());
        engine.onComplicationDataUpdate(6, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText("old").setTapAction(tapAction).setEndDateTimeMillis(1).build());
        engine.onComplicationDataUpdate(0, new ComplicationData.Builder(ComplicationData.TYPE_NO_PERMISSION).build());
        frames(holder, 1);
        // In analog mode complications are not drawn, and a tap on one starts nothing.
        assertTrue(holder.texts.isEmpty());
        engine.onTapCommand(TAP, 302, 100, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        engine.onTapCommand(TAP, 200, 200, 0);
        frames(holder, 1);
        assertTrue(holder.texts.contains("42"));
        assertFalse(holder.texts.contains("old"));
        // (98, 300) falls in the expired slot 6, so the tap starts nothing.
        engine.onTapCommand(TAP, 98, 300, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        engine.onTapCommand(TAP, 302, 100, 0);
        // (302, 100) falls in slot 5, so its PendingIntent is sent.
        assertEquals("steps.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        // (50, 200) falls in slot 0. Because that slot has no permission, the tap asks
        // ComplicationHelperActivity to request permission for this face.
        engine.onTapCommand(TAP, 50, 200, 0);
        Intent permissionRequest = shadowOf(app).getNextStartedActivity();
        assertEquals(ComplicationHelperActivity.ACTION_REQUEST_PERMISSION, permissionRequest.getAction());
        assertEquals(AnalogWatchFaceService.class.getName(), permissionRequest
                .<android.content.ComponentName>getParcelableExtra(ComplicationHelperActivity.EXTRA_WATCH_FACE).getClassName());
    }

    @Test
    public void ambientDropsBackgroundAndSecondsStopsTheFramesAndLowBitTurnsAntiAliasingOff() {
        store(config());
        CanvasWatchFaceService.Engine engine = startFace(holder);
        // Switches to digital first so text counts can be compared: 2 texts in ambient, 3 outside
        // it.
        engine.onTapCommand(TAP, 200, 200, 0);
        Bundle properties = new Bundle();
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        // With low-bit ambient set, the text paints must lose antialiasing while ambient.
        engine.onPropertiesChanged(properties);

        engine.onAmbientModeChanged(true);
        frames(holder, 1);
        int ambientFrames = holder.frames;
        // Ambient blacks out the corner, drops one text, and posts no frame during a further
        // second.
        assertEquals(Color.BLACK, pixel(5, 5));
        assertEquals(2, holder.texts.size());
        assertFalse(holder.textPaints.get(0).isAntiAlias());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ambientFrames, holder.frames);

        // Leaving ambient restores the corner colour, the third text and antialiasing.
        engine.onAmbientModeChanged(false);
        frames(holder, 2);
        assertEquals(Color.rgb(10, 50, 30), pixel(5, 5));
        assertEquals(3, holder.texts.size());
        assertTrue(holder.textPaints.get(0).isAntiAlias());
    }

    @Test
    public void firstConnectionReadsTheStoredSettingsFillsTheDefaultsWritesThemBackAndAppliesThem() {
        // Stored directly rather than through store(), so the four unstored keys take the face's
        // defaults.
        DigitalWatchFaceUtil.putConfigDataItem(FaceHost.client(), config("SPARKLE_COUNT", 2, "HOUR_TOGGLE", true));
        // Each static is set to a value other than the one expected after start, so the assertions
        // prove the stored and default values were applied.
        AnalogWatchFaceService.sparkleCountToggle = 0;
        AnalogWatchFaceService.hourToggle = false;
        AnalogWatchFaceService.gemColorModeToggle = 0;
        startFace(holder);

        assertEquals(2, AnalogWatchFaceService.sparkleCountToggle);
        assertTrue(AnalogWatchFaceService.hourToggle);
        assertEquals(1, AnalogWatchFaceService.gemColorModeToggle);
        DataMap stored = storedConfig();
        // Six keys are written back: the two stored plus the defaults GEM_COLOR_MODE 1, GEM_COLOR
        // green and both sparkle toggles on.
        assertEquals(6, stored.keySet().size());
        assertEquals(2, stored.getInt("SPARKLE_COUNT"));
        assertEquals(1, stored.getInt("GEM_COLOR_MODE"));
        assertEquals(Color.GREEN, stored.getInt("GEM_COLOR"));
        assertTrue(stored.getBoolean("SPARKLE_ON_TAP_TOGGLE"));
    }

    @Test
    public void timeZoneChangeReadsTheTimeAgainInTheNewZone() throws Exception {
        store(config());
        CanvasWatchFaceService.Engine engine = startFace(holder);
        // The JVM default zone is left as it is, so the Tokyo hour can only come from the
        // broadcast's time-zone extra.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        frames(holder, 1);
        Time time = field(engine, "mTime");
        assertEquals("Asia/Tokyo", time.timezone);
        assertEquals(Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).get(Calendar.HOUR_OF_DAY), time.hour);
    }
}
