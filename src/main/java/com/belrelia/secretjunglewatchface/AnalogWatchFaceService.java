/*
 * Draws an animated analog watch face on a canvas, and a tap in the central box switches it to a
 * view with eight complication slots, a digital time and a long date. The service's public static
 * fields hold the user options. On the first connection to the Wearable data layer the engine
 * fetches a config map, adds defaults for missing keys, writes the map back and copies it into
 * those fields. Each frame, onDraw measures sizes once, scales the bitmaps once, then draws the
 * background, the gem ring, either the hands or the complications and text, and finally steps the
 * glow alpha and the gem colour filters for the next frame. While visible and interactive, a
 * handler invalidates about every 17 ms; in ambient mode only time ticks redraw.
 */
package com.belrelia.secretjunglewatchface;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.rendering.ComplicationDrawable;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

// A WatchFaceService base implementation
public class AnalogWatchFaceService extends CanvasWatchFaceService {
    /**
     * The service itself, used as the Context for resource lookups in onCreate, for the analytics
     * builder and for the battery query.
     */
    Context context = this;

    /**
     * Ids 0 to 7 are also list positions: id n is complicationDrawables index n,
     * complicationPaintList index n and row n of COMPLICATION_SUPPORTED_TYPES.
     */
    private static final int COMPLICATION_ID_0 = 0;
    private static final int COMPLICATION_ID_1 = 1;
    private static final int COMPLICATION_ID_2 = 2;
    private static final int COMPLICATION_ID_3 = 3;
    private static final int COMPLICATION_ID_4 = 4;
    private static final int COMPLICATION_ID_5 = 5;
    private static final int COMPLICATION_ID_6 = 6;
    private static final int COMPLICATION_ID_7 = 7;

    /**
     * Pure green as an RGB int. The configurable gemColor starts from this value until the config
     * map overwrites it.
     */
    public static int gemColorInit = Color.rgb(0, 255, 0);

    // View Variables ... Pre-configured to cause no issues if user does not choose any options
    public static int gemColorModeToggle = 1;
    /**
     * Base colour for the gem filters and complication borders. When gemColorModeToggle is 1, the
     * engine adds a hue rotation that grows each frame. Any other mode value uses this colour
     * unchanged.
     */
    public static int gemColor = gemColorInit;
    /**
     * false gives 12-hour digital time, so 13 becomes 1 and 0 becomes 12. true keeps 0 to 23 and
     * pads single digits, so 7 becomes "07".
     */
    public static boolean hourToggle = false;
    /**
     * Chooses sparkle counts. 0, and any value not listed, gives 3 per second and 5 per tap. 1
     * gives 6 and 10, 2 gives 12 and 18, and 3 turns both off.
     */
    public static int sparkleCountToggle = 0;
    /**
     * When false, taps still toggle the view and reach complications, but no tap sparkles are
     * queued.
     */
    public static boolean sparkleOnTapToggle = true;
    /**
     * Checked in onDraw before sparkleOnSecond is called, so false stops the per-second bursts
     * while sparkles already made play out.
     */
    public static boolean sparkleOnSecondsToggle = true;

    /**
     * Whole-number battery percentage, written by getBatteryPercentage.
     */
    int wearBat = 0;

    /**
     * This order is used for setActiveComplications, for drawing and for the tap hit test, so when
     * slots overlap, the earlier id wins a tap.
     */
    private static final int[] COMPLICATION_IDS = {
            COMPLICATION_ID_0, COMPLICATION_ID_1, COMPLICATION_ID_2, COMPLICATION_ID_3, COMPLICATION_ID_4, COMPLICATION_ID_5, COMPLICATION_ID_6, COMPLICATION_ID_7
    };

    /**
     * One row per slot, indexed by complication id. Every slot accepts the same four data types:
     * ranged value, icon, short text and small image.
     */
    private static final int[][] COMPLICATION_SUPPORTED_TYPES = {
            {ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE},
            {ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE},
            {ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE},
            {ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE},
            {ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE},
            {ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE},
            {ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE},
            {ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE}
    };

    /**
     * Holds one ComplicationDrawable per id, in id order. mComplicationDrawableSparseArray maps to
     * the same objects, so styling through this list affects what is drawn.
     */
    private List<ComplicationDrawable> complicationDrawables;

    /**
     * Passing a null receiver to registerReceiver returns the last sticky battery broadcast
     * without subscribing to it. The percentage is level divided by scale, times 100, truncated:
     * level 57 with scale 100 gives 57, and level 3 with scale 4 gives 75.
     */
    private void getBatteryPercentage() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        Intent batteryStatus = this.context.registerReceiver(null, iFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        double batteryLevel = (level / (float) scale) * 100;

        wearBat = (int) batteryLevel;
    }

    BroadcastReceiver batteryLevelReceiver;

    /**
     * Resolves a drawable by its resource name at run time. getIdentifier returns 0 when no
     * drawable has that name, and getDrawable then throws. Callers in onCreate cast the result to
     * BitmapDrawable, so each named resource must be a bitmap.
     */
    public static Drawable GetImage(Context ctx, String file) {
        int resid = ctx.getResources().getIdentifier(file, "drawable", ctx.getPackageName());
        return ctx.getResources().getDrawable(resid);
    }

    /**
     * Maps a slot location from the configuration activity to its complication id. Any other
     * location yields -1, which is not in COMPLICATION_IDS.
     */
    static int getComplicationId(
            ComplicationConfigActivity.ComplicationLocation complicationLocation) {
        switch (complicationLocation) {
            case COMP_ZERO:
                return COMPLICATION_ID_0;
            case COMP_ONE:
                return COMPLICATION_ID_1;
            case COMP_TWO:
                return COMPLICATION_ID_2;
            case COMP_THREE:
                return COMPLICATION_ID_3;
            case COMP_FOUR:
                return COMPLICATION_ID_4;
            case COMP_FIVE:
                return COMPLICATION_ID_5;
            case COMP_SIX:
                return COMPLICATION_ID_6;
            case COMP_SEVEN:
                return COMPLICATION_ID_7;
            default:
                return -1;
        }
    }

    /**
     * Returns the shared array itself rather than a copy, so a caller that writes into it changes
     * the ids the engine uses.
     */
    static int[] getComplicationIds() {
        return COMPLICATION_IDS;
    }

    /**
     * Returns the supported-type row for a location. An unknown location gets an empty array,
     * meaning no type is accepted.
     */
    static int[] getSupportedComplicationTypes(
            ComplicationConfigActivity.ComplicationLocation complicationLocation) {
        // Add any other supported locations here.
        switch (complicationLocation) {
            case COMP_ZERO:
                return COMPLICATION_SUPPORTED_TYPES[0];
            case COMP_ONE:
                return COMPLICATION_SUPPORTED_TYPES[1];
            case COMP_TWO:
                return COMPLICATION_SUPPORTED_TYPES[2];
            case COMP_THREE:
                return COMPLICATION_SUPPORTED_TYPES[3];
            case COMP_FOUR:
                return COMPLICATION_SUPPORTED_TYPES[4];
            case COMP_FIVE:
                return COMPLICATION_SUPPORTED_TYPES[5];
            case COMP_SIX:
                return COMPLICATION_SUPPORTED_TYPES[6];
            case COMP_SEVEN:
                return COMPLICATION_SUPPORTED_TYPES[7];
            default:
                return new int[]{};
        }
    }

    /**
     * Each call creates a new Engine with its own bitmaps, lists and counters. The option fields
     * it reads are static and therefore shared.
     */
    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders the face and receives data-layer connection callbacks. Lifecycle order matters:
     * onCreate builds paints, lists and complications; onSurfaceChanged sets complication bounds;
     * the first onDraw fixes width and height and creates the gem ring. Methods that read width,
     * sizeW or the gem lists see zeros or empty lists until that first frame has run.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        /**
         * The message code for the redraw loop. It is both posted and removed by this value, so
         * one code identifies the whole loop.
         */
        static final int MSG_UPDATE_TIME = 0;
        static final int ANIM_FPS = 2;
        static final int BG_MOVER_FPS = 18;
        static final int SPACING = 8;

        /**
         * The last tap position. sparkleOnTap spawns sparkles here on later frames, until its
         * counter runs out.
         */
        int tapX = 0;
        int tapY = 0;


        /**
         * Keeps the time zone receiver from being registered twice or unregistered when it is not
         * registered. Android throws on an unregister of a receiver that was never registered.
         */
        private boolean mRegisteredTimeZoneReceiver =  false;



        /**
         * Screen shape and bottom inset, recorded in onApplyWindowInsets.
         */
        private boolean mIsRound;
        private int mChinSize;

        private static final String HELLO_WORLD_WEAR_PATH_5 = "/hello-wear-5";

        private static final String VOICE_TRANSCRIPTION_CAPABILITY_NAME = "voice_transcription";



        /**
         * Holds the latest data per complication id, with null until the system sends the first
         * update. Tap handling reads it to decide whether a slot is live and what its tap does.
         */
        private SparseArray<ComplicationData> mActiveComplicationDataSparseArray;
        /**
         * Lets callbacks that receive an id find its drawable directly. It is filled in
         * initializeComplications with the same objects as complicationDrawables.
         */
        private SparseArray<ComplicationDrawable> mComplicationDrawableSparseArray;



        /**
         * Handles time zone changes.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Resets mTime to the zone named in the broadcast before reading the clock, so
                // later calls to mTime.set use the new zone's local hour.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
                time = System.currentTimeMillis();

            }
        };

        long t = System.currentTimeMillis();

        /**
         * Built when the Engine is constructed, with the engine as connection and failure
         * listener. It only connects in onVisibilityChanged.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(AnalogWatchFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        /**
         * Removing any pending message first keeps a single redraw loop alive, even when this runs
         * on both visibility and ambient changes. The immediate message starts the loop, and
         * handleMessage re-posts it.
         */
        private void updateTimer() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);

            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer should
         * only run when we're visible and in interactive mode.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }


        /**
         * Runs once per engine before any surface or draw callback, and allocates everything
         * onDraw and the tap handlers later use.
         */
        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(AnalogWatchFaceService.this.context, "YOUR_FLURRY_API_KEY");

            // The first filter adds bitmap filtering and the second clears it. drawGems switches
            // between them so that only the gem ring is drawn with filtering forced on.
            bitmapFilterOn = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
            bitmapFilterOff = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
            // Date object
            today = new Date(System.currentTimeMillis());


            // setAcceptsTapEvents(true) is what makes the system deliver TAP_TYPE_TAP to
            // onTapCommand. Without it, neither the view toggle nor complication taps would work.
            setWatchFaceStyle(new WatchFaceStyle.Builder(AnalogWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build());

            // These lists must exist before initializeComplications, which appends a Paint per
            // slot to complicationPaintList. The gem lists stay empty until the first frame calls
            // initializeGems.
            gemAngleList = new ArrayList<>();
            gemDistanceList = new ArrayList<>();
            gemWiggleRotationList = new ArrayList<>();
            gemTypeList = new ArrayList<>();
            gemScaleList = new ArrayList<Float>();
            gemPaintList = new ArrayList<>();
            gemGlowPaintList = new ArrayList<>();
            sparkleList = new ArrayList<Sparkle>();
            complicationPaintList = new ArrayList<>();

            // The text sizes set here are base sizes for a 320-pixel-wide screen. The first frame
            // rescales them in proportion to the real width.
            timePaint = new Paint();
            timePaint.setARGB(255, 255, 255, 127);
            timePaint.setTextSize(30f);
            timePaint.setAntiAlias(true);

            secondPaint = new Paint();
            secondPaint.setARGB(255, 255, 255, 127);
            secondPaint.setTextSize(20f);
            secondPaint.setAntiAlias(true);

            datePaint = new Paint();
            datePaint.setARGB(255, 255, 255, 127);
            datePaint.setTextSize(13f);
            datePaint.setAntiAlias(true);

            // Only the full-size source bitmaps are loaded here. onDraw makes scaled copies once,
            // lazily, because the screen size is first known there.
            background = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "background")).getBitmap();
            fronds = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "fronds")).getBitmap();
            minute = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "minute")).getBitmap();
            minuteGlow = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "minuteglow")).getBitmap();
            hour = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "hour")).getBitmap();
            hourGlow = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "hourglow")).getBitmap();
            gem = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "gem")).getBitmap();
            gemGlow = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "gemglow")).getBitmap();
            minuteGem = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "minutegem")).getBitmap();
            minuteGemGlow = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "minutegemglow")).getBitmap();
            fireFlyGlow = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "fireflyglow")).getBitmap();
            fireFlyWing = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "fireflywing")).getBitmap();
            shineOne = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "shineone")).getBitmap();
            shineTwo = ((BitmapDrawable) AnalogWatchFaceService.GetImage(context, "shinetwo")).getBitmap();

            // Configures drawing of hand bitmaps
            mHourPaint = new Paint();
            // mHourPaint draws the background, fronds, hands and sparkles. mGlowPaint draws only
            // the hand glows and gets its alpha from stepGlowTransparency every frame.
            mHourPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mGlowPaint = new Paint();
            mGlowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);


            calendar = Calendar.getInstance();

            // Called after complicationPaintList exists and before the first onSurfaceChanged,
            // which needs the sparse array filled to set bounds.
            initializeComplications();

            // Created last. Nothing reads it before onVisibilityChanged, the time zone receiver or
            // onDraw, and those all run later.
            mTime = new Time();
        }

        /**
         * Holds the wall-clock fields for the current frame. onDraw sets it from one millisecond
         * reading, and the hand angles, digital text and second sparkles all use it.
         */
        Time mTime;

        Matrix hourMatrix;
        Bitmap background;
        Bitmap backgroundScaled;
        Bitmap fronds;
        Bitmap frondsScaled;
        Bitmap hour;
        Bitmap hourScaled;
        Bitmap hourGlow;
        Bitmap hourGlowScaled;
        Bitmap minute;
        Bitmap minuteScaled;
        Bitmap minuteGlow;
        Bitmap minuteGlowScaled;
        Bitmap gem;
        Bitmap gemScaled;
        Bitmap gemGlow;
        Bitmap gemGlowScaled;
        Bitmap minuteGem;
        Bitmap minuteGemScaled;
        Bitmap minuteGemGlow;
        Bitmap minuteGemGlowScaled;
        Bitmap fireFlyGlow;
        Bitmap fireFlyGlowScaled;
        Bitmap fireFlyWing;
        Bitmap fireFlyWingScaled;
        Bitmap shineOne;
        Bitmap shineOneScaled;
        Bitmap shineTwo;
        Bitmap shineTwoScaled;
        Paint timePaint;
        Paint secondPaint;
        Paint datePaint;
        Date today;
        Matrix minuteMatrix;
        Paint mHourPaint;
        Paint mGlowPaint;
        boolean is24H = false;
        Calendar calendar;
        boolean mLowBitAmbient;
        private boolean mBurnInProtection;
        PaintFlagsDrawFilter bitmapFilterOn;
        PaintFlagsDrawFilter bitmapFilterOff;

        /**
         * Applies the same style to every slot: a translucent black background and yellow text,
         * icons and ranges when active, and a transparent background with white content in ambient
         * mode. The border width scales with the screen, round(width × 4 / 400): 4 px at 400 wide,
         * 3 px at 320. width is 0 until the first frame, so borders are zero until then. The
         * active border colour comes from complicationPaintList, which cycleGemColor recolours
         * just before calling this each frame.
         */
        private void updateComplicationColor() {
            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                // Slots are styled only when the list exists and holds at least seven drawables;
                // otherwise the whole pass does nothing.
                if (complicationDrawables != null && complicationDrawables.size() >= 7 && complicationDrawables.get(i) != null) {
                    complicationDrawables.get(i).setBackgroundColorActive(
                            Color.argb(90, 0, 0, 0));
                    complicationDrawables.get(i).setBackgroundColorAmbient(Color.argb(0, 0, 0, 0));
                    complicationDrawables.get(i).setBorderDashGapActive(0);
                    complicationDrawables.get(i).setBorderDashGapAmbient(0);
                    complicationDrawables.get(i).setBorderDashWidthActive(Math.round(width * 4 / 400f));
                    complicationDrawables.get(i).setBorderDashWidthAmbient(Math.round(width * 4 / 400f));
                    complicationDrawables.get(i).setBorderStyleActive(ComplicationDrawable.BORDER_STYLE_SOLID);
                    complicationDrawables.get(i).setBorderStyleAmbient(ComplicationDrawable.BORDER_STYLE_SOLID);
                    complicationDrawables.get(i).setBorderWidthActive(Math.round(width * 4 / 400f));
                    complicationDrawables.get(i).setBorderWidthAmbient(Math.round(width * 4 / 400f));
                    complicationDrawables.get(i).setBurnInProtection(false);
                    complicationDrawables.get(i).setIconColorActive(Color.rgb(255, 255, 0));
                    complicationDrawables.get(i).setIconColorAmbient(Color.rgb(255, 255, 255));
                    complicationDrawables.get(i).setRangedValuePrimaryColorActive(Color
                            .rgb(255, 255, 0));
                    complicationDrawables.get(i).setRangedValuePrimaryColorAmbient(Color
                            .rgb(255, 255, 255));
                    complicationDrawables.get(i).setRangedValueSecondaryColorActive(Color
                            .argb(0, 0, 0, 0));
                    complicationDrawables.get(i).setRangedValueSecondaryColorAmbient(Color
                            .argb(0, 0, 0, 0));
                    complicationDrawables.get(i).setBorderColorActive(complicationPaintList.get(i).getColor());
                    complicationDrawables.get(i).setBorderColorAmbient(Color.argb(0, 0, 0, 0));
                    complicationDrawables.get(i).setTextColorActive(Color.rgb(255, 255, 0));
                    complicationDrawables.get(i).setTextColorAmbient(Color.rgb(255, 255, 255));
                    complicationDrawables.get(i).setTitleColorActive(Color.rgb(255, 255, 0));
                    complicationDrawables.get(i).setTitleColorAmbient(Color.rgb(255, 255, 255));
                }
            }
        }

        /**
         * Makes one drawable and one border Paint per id, maps each id to its drawable, and then
         * asks the system to send data for all eight ids.
         */
        private void initializeComplications() {
            Log.d("COMPLICATIONS", "initializeComplications()");

            mActiveComplicationDataSparseArray = new SparseArray<>(COMPLICATION_IDS.length);

            complicationDrawables = new ArrayList<>();
            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                ComplicationDrawable complicationDrawable = new ComplicationDrawable(AnalogWatchFaceService.this);
                // The drawable is given the application context to resolve its own resources for
                // rendering.
                complicationDrawable.setContext(getApplicationContext());
                complicationDrawables.add(complicationDrawable);
                complicationPaintList.add(new Paint());
            }

            mComplicationDrawableSparseArray = new SparseArray<>(COMPLICATION_IDS.length);
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_0, complicationDrawables.get(0));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_1, complicationDrawables.get(1));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_2, complicationDrawables.get(2));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_3, complicationDrawables.get(3));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_4, complicationDrawables.get(4));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_5, complicationDrawables.get(5));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_6, complicationDrawables.get(6));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_7, complicationDrawables.get(7));

            setActiveComplications(COMPLICATION_IDS);
        }

        /**
         * Keeps the data for hit testing and pushes it into that slot's drawable, then redraws so
         * the new value appears without waiting for the timer.
         */
        @Override
        public void onComplicationDataUpdate(
                int complicationId, ComplicationData complicationData) {
            Log.d("COMPLICATIONS", "onComplicationDataUpdate() id: " + complicationId);

            // Adds/updates active complication data in the array.
            mActiveComplicationDataSparseArray.put(complicationId, complicationData);

            // Updates correct ComplicationDrawable with updated data.
            mComplicationDrawableSparseArray.get(complicationId).setComplicationData(complicationData);

            invalidate();

        }

        /**
         * Gives one border colour per slot, indexed like complicationDrawables. Only the colour is
         * used; it is never used to paint directly.
         */
        List<Paint> complicationPaintList;
        /**
         * The gem lists are parallel: index i in each list describes the same gem. initializeGems
         * fills them with 60 entries on the first frame, and every list must grow together or
         * drawGems and cycleGemColor index past an end.
         */
        List<Float> gemAngleList;
        List<Float> gemDistanceList;
        List<Float> gemWiggleRotationList;
        List<Integer> gemTypeList;

        List<Float> gemScaleList;

        List<Paint> gemPaintList;

        List<Paint> gemGlowPaintList;
        List<Sparkle> sparkleList;
        /**
         * Screen size, taken from the first frame's bounds and kept for every later frame.
         */
        int width;
        int height;
        int minuteWidth;
        int minuteGlowWidth;
        int hourWidth;
        int hourGlowWidth;
        /**
         * Gem sizes take their width from the screen height and their height from the screen
         * width. On a square screen both give the same value.
         */
        int gemWidth;
        int gemHeight;
        int gemGlowWidth;
        int gemGlowHeight;
        int minuteGemWidth;
        int minuteGemHeight;
        int minuteGemGlowWidth;
        int minuteGemGlowHeight;
        int timeX;
        int timeY;

        /**
         * Ensures the startup config fetch happens once per engine, although the client reconnects
         * each time the face becomes visible.
         */
        boolean firstConnection = true;
        /**
         * 0 shows the analog hands; 1 shows the complications, the digital time and the date. A
         * tap in the centre box switches between the two.
         */
        int watchState = 0;

        /**
         * Low-bit ambient turns off anti-aliasing in ambient mode in onAmbientModeChanged. The
         * burn-in flag is only recorded.
         */
        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);

            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        /**
         * In ambient mode the per-frame handler is stopped, so this system tick is what redraws
         * the face.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();
            invalidate();

        }

        /**
         * Updates paints, complications and the redraw loop for the new mode. updateTimer must
         * come last because it reads isInAmbientMode to decide whether the 17 ms loop should run.
         */
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            // Only on low-bit screens are the paints switched to aliased drawing in ambient mode,
            // and back to anti-aliased when interactive.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;

                mHourPaint.setAntiAlias(antiAlias);
                mGlowPaint.setAntiAlias(antiAlias);

                timePaint.setAntiAlias(antiAlias);
                secondPaint.setAntiAlias(antiAlias);
                datePaint.setAntiAlias(antiAlias);
            }

            if (!inAmbientMode) {
                // Refreshes the date when leaving ambient mode. onDraw also resets it from the
                // clock each frame.
                today = new Date(System.currentTimeMillis());
            }


            // Each drawable switches to its ambient colours, set in updateComplicationColor,
            // through its own mode flag.
            for (int j = 0; j < COMPLICATION_IDS.length; j++) {
                mComplicationDrawableSparseArray.get(COMPLICATION_IDS[j]).setInAmbientMode(inAmbientMode);
            }
            updateComplicationColor();
            invalidate();
            updateTimer();
        }

        int color = Color.rgb(127, 0, 255);

        /**
         * Touch and cancel events are ignored. A completed tap can queue tap sparkles, toggle the
         * view and fire a complication, in that order. Other types go to the base class.
         */
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            switch (tapType) {
                case TAP_TYPE_TOUCH:
                case TAP_TYPE_TOUCH_CANCEL:
                    break;

                // Each tap restarts the counter at the chosen count and moves the origin to this
                // tap, so sparkles not yet spawned from an earlier tap appear here instead.
                case TAP_TYPE_TAP:
                    tapX = x;
                    tapY = y;
                    if (sparkleOnTapToggle == true) {
                        switch (sparkleCountToggle) {
                            case 1:
                                sparkleTapCounterIterations = 10;
                                break;

                            case 2:
                                sparkleTapCounterIterations = 18;
                                break;

                            case 3:
                                sparkleTapCounterIterations = 0;
                                break;

                            default:
                                sparkleTapCounterIterations = 5;
                                break;
                        }
                        sparkleTapCounter = sparkleTapCounterIterations;

                    }

                    // Only states 0 and 1 are toggled. A tap in the central 20% square flips
                    // between hands and complications.
                    if (isInCentreBox(x, y)) {
                        if (watchState == 0) {
                            watchState = 1;
                        } else if (watchState == 1) {
                            watchState = 0;
                        }
                    }

                    // The complication test runs after the toggle, so the tap that just switched
                    // to state 1 is also tested against the slots.
                    if (watchState == 1) {
                        int tappedComplicationId = getTappedComplicationId(x, y);

                        if (tappedComplicationId != -1) {
                            onComplicationTap(tappedComplicationId);
                        }
                    }

                    break;

                default: {
                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
                }
            }
        }


        // Whether the tap lies in the central area that toggles between hands and complications.
        private boolean isInCentreBox(int x, int y) {
            // The box spans 40% to 60% of each axis: on 400 × 400, x and y from 160 to 240
            // inclusive. sizeW and sizeH are 0 until the first frame, so before then only a tap at
            // (0, 0) matches.
            float boxLeft = sizeW * 0.4f;
            float boxRight = sizeW * 0.6f;
            float boxTop = sizeH * 0.4f;
            float boxBottom = sizeH * 0.6f;

            return x >= boxLeft && x <= boxRight && y >= boxTop && y <= boxBottom;
        }

        /*
         * Determines if tap inside a complication area or returns -1.
         */
        private int getTappedComplicationId(int x, int y) {

            int complicationId;
            ComplicationData complicationData;
            ComplicationDrawable complicationDrawable;

            // One clock reading is shared by every isActive check, so all slots are judged against
            // the same instant.
            long currentTimeMillis = System.currentTimeMillis();

            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                complicationId = COMPLICATION_IDS[i];
                complicationData = mActiveComplicationDataSparseArray.get(complicationId);
                // Slots with no data, inactive data, a not-configured type or an empty type are
                // skipped, so tapping over a blank slot returns -1.
                if ((complicationData != null) && (complicationData.isActive(currentTimeMillis)) && (complicationData.getType() != ComplicationData.TYPE_NOT_CONFIGURED) && (complicationData.getType() != ComplicationData.TYPE_EMPTY)) {
                    complicationDrawable = mComplicationDrawableSparseArray.get(complicationId);
                    Rect complicationBoundingRect = complicationDrawable.getBounds();
                    // Bounds come from onSurfaceChanged. A zero-width rectangle means bounds were
                    // never set for this slot, and it is logged rather than hit-tested.
                    if (complicationBoundingRect.width() > 0) {
                        if (complicationBoundingRect.contains(x, y)) {
                            return complicationId;
                        }
                    } else {
                        Log.e("COMPLICATION", "Not a recognized complication id.");
                    }
                }
            }

            return -1;
        }

        /**
         * A slot with a tap action fires its PendingIntent, and a cancelled intent is only logged.
         * A slot with no tap action but of type no-permission opens the system permission request
         * for this watch face instead.
         */
        private void onComplicationTap(int complicationId) {
            Log.d("COMPLICATION", "onComplicationTap()");

            ComplicationData complicationData = mActiveComplicationDataSparseArray.get(complicationId);

            if (complicationData != null) {

                if (complicationData.getTapAction() != null) {
                    try {
                        complicationData.getTapAction().send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.e("COMPLICATION", "onComplicationTap() tap action error: " + e);
                    }

                } else if (complicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {

                    // Watch face does not have permission to receive complication data, so launch
                    // permission request.
                    ComponentName componentName = new ComponentName(
                            getApplicationContext(), AnalogWatchFaceService.class);

                    Intent permissionRequestIntent =
                            ComplicationHelperActivity.createPermissionRequestHelperIntent(
                                    getApplicationContext(), componentName);

                    startActivity(permissionRequestIntent);
                }

            } else {
                Log.d("COMPLICATION", "No PendingIntent for complication " + complicationId + ".");
            }
        }

        private String longDate() {
            // Formats today, set from the clock at each frame, in the long style of the default
            // locale.
            return SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.getDefault()).format(today);
        }


        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Slots are laid out around the centre on a grid of quarter-screen cells. For 400 ×
            // 400, the cell is 100, the middle row runs from 150 to 250, left is x 0–100 and right
            // is x 300–400.
            int sizeOfComplication = Math.round(width * 0.25f);
            int widgetWidth = Math.round(height * 0.25f);

            // Do not forget to update the drawing bounds of ComplicationDrawable when the size
            // of the device screen changes.
            // The vertical centre comes from height and the horizontal centre from width, so
            // non-square screens keep the grid centred.
            float centreY = height / 2f;

            float middleRowBottom = centreY + (sizeOfComplication / 2f);

            float middleRowTop = centreY - (sizeOfComplication / 2f);

            Rect leftBounds = new Rect(0, Math.round(middleRowTop), widgetWidth, Math.round(middleRowBottom));
            ComplicationDrawable leftComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_ID_0);
            leftComplicationDrawable.setBounds(leftBounds);


            Rect rightBounds = new Rect(width - widgetWidth, Math.round(middleRowTop), width, Math.round(middleRowBottom));
            ComplicationDrawable rightComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_ID_1);
            rightComplicationDrawable.setBounds(rightBounds);

            // With centreX 200, the middle column runs from 150 to 250 and the top row starts at y
            // 50. So top is (150, 50, 250, 150) and bottom is (150, 250, 250, 350).
            float centreX = width / 2f;

            float middleColumnRight = (centreX + (widgetWidth / 2f));

            float middleColumnLeft = (centreX - (widgetWidth / 2f));

            float topRowTop = middleRowTop - sizeOfComplication;

            Rect top = new Rect(Math.round(middleColumnLeft), Math.round(topRowTop), Math.round(middleColumnRight), Math.round(middleRowTop));
            ComplicationDrawable topComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_ID_2);
            topComplicationDrawable.setBounds(top);

            Rect bottom = new Rect(Math.round(middleColumnLeft), Math.round(middleRowBottom), Math.round(middleColumnRight), Math.round(middleRowBottom + sizeOfComplication));
            ComplicationDrawable bottomComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_ID_3);
            bottomComplicationDrawable.setBounds(bottom);

            // pushBox moves the corner slots outward by 0.6% of width: 2.4 on 400 wide, rounded to
            // 2. On 400 × 400, left-top is (48, 50, 148, 150) and right-top is (252, 50, 352,
            // 150). The bottom corners use the same x ranges at y 250–350.
            float pushBox = width * 6 / 1000f;
            float leftTopRight = middleColumnRight - widgetWidth;


            Rect leftTop = new Rect(Math.round(middleColumnLeft - widgetWidth - Math.round(pushBox)), Math.round(topRowTop), Math.round(leftTopRight - Math.round(pushBox)), Math.round(middleRowTop));
            ComplicationDrawable leftTopComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_ID_4);
            leftTopComplicationDrawable.setBounds(leftTop);

            float rightTopLeft = middleColumnLeft + widgetWidth;
            float rightTopRight = middleColumnRight + widgetWidth;

            Rect rightTop = new Rect(Math.round(rightTopLeft + Math.round(pushBox)), Math.round(topRowTop), Math.round(rightTopRight + Math.round(pushBox)), Math.round(middleRowTop));
            ComplicationDrawable rightTopComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_ID_5);
            rightTopComplicationDrawable.setBounds(rightTop);

            float leftBottomLeft = middleColumnLeft - widgetWidth;
            float leftBottomRight = middleColumnRight - widgetWidth;

            Rect leftBot = new Rect(Math.round(leftBottomLeft - Math.round(pushBox)), Math.round(middleRowBottom), Math.round(leftBottomRight - Math.round(pushBox)), Math.round(middleRowBottom + sizeOfComplication));
            ComplicationDrawable leftBotComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_ID_6);
            leftBotComplicationDrawable.setBounds(leftBot);

            float rightBottomLeft = middleColumnLeft + widgetWidth;
            float rightBottomRight = middleColumnRight + widgetWidth;

            Rect rightBot = new Rect(Math.round(rightBottomLeft + Math.round(pushBox)), Math.round(middleRowBottom), Math.round(rightBottomRight + Math.round(pushBox)), Math.round(middleRowBottom + sizeOfComplication));
            ComplicationDrawable rightBotComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_ID_7);
            rightBotComplicationDrawable.setBounds(rightBot);
        }

        /**
         * colorHueRotation, added to the gem hue, runs from -179 to 180.
         * complicationColorHueRotation, added to the border hue, runs from 1 to 360. Both grow by
         * colorHueRotationRate on each frame.
         */
        float colorHueRotation = 0;
        float colorHueRotationRate = 1.0f;
        float complicationColorHueRotation = 0;
        int shineOneWidth;
        int shineOneHeight;
        int shineTwoWidth;
        int shineTwoHeight;
        /**
         * Holds the second that last started a burst. A change in mTime.second triggers the next
         * burst.
         */
        int lastSparkleSecond = 0;
        /**
         * secondSparkleIterations is the burst size; secondSparkleCounter counts down one sparkle
         * per frame. sparkleTapCounterIterations and sparkleTapCounter do the same for taps.
         */
        int secondSparkleIterations = 3;
        int secondSparkleCounter = 0;
        int sparkleTapCounter = 0;
        int sparkleTapCounterIterations = 5;

        /**
         * Render watch face.
         *
         * @param canvas The canvas to draw onto
         * @param bounds The drawing bounds
         */
        @Override
        public void onDraw(final Canvas canvas, Rect bounds) {

            // The clock is read once per frame, so the hands, text, date and second sparkles all
            // agree. millis is the sub-second part that makes the hands sweep smoothly.
            time = System.currentTimeMillis();
            mTime.set(time);
            today.setTime(time);
            millis = (int) (time % 1000);

            // Sizes are measured once, from the first frame's bounds. That frame also builds the
            // 60-gem ring and copies the size into sizeW and sizeH, which the centre-box test
            // uses.
            if (firstFrame) {
                firstFrame = false;

                width = bounds.width();
                height = bounds.height();
                minuteWidth = Math.round(height * 0.08f);
                minuteGlowWidth = Math.round(height * 0.2f);
                hourWidth = Math.round(height * 0.08f);
                hourGlowWidth = Math.round(height * 0.2f);
                gemWidth = Math.round(height * 0.1f);
                gemHeight = Math.round(width * 0.1f);
                gemGlowWidth = Math.round(height * 0.15f);
                gemGlowHeight = Math.round(width * 0.15f);
                minuteGemWidth = Math.round(height * 0.05f);
                minuteGemHeight = Math.round(width * 0.05f);
                minuteGemGlowWidth = Math.round(height * 0.08f);
                minuteGemGlowHeight = Math.round(width * 0.08f);
                shineOneWidth = Math.round(width * 0.08f);
                shineOneHeight = Math.round(width * 0.08f);
                shineTwoWidth = Math.round(width * 0.08f);
                shineTwoHeight = Math.round(width * 0.08f);
                initializeGems(width, height);
                sizeW = width;
                sizeH = height;
                // Text scales from a 320-pixel reference. At 400 wide the sizes are 38 (37.5
                // rounded), 25 and 16 (16.25 rounded).
                timePaint.setTextSize(Math.round(width * 30f / 320f));
                secondPaint.setTextSize(Math.round(width * 20f / 320f));
                datePaint.setTextSize(Math.round(width * 13f / 320f));

            }

            // Sets bitmaps to the given size and filters them
            if (backgroundScaled == null) {
                // Each scaled copy is created on first use and then reused. Hand bitmaps are
                // stretched to the full screen height so that their centre is the screen centre.
                backgroundScaled = Bitmap.createScaledBitmap(background, width, height, true);
            }

            if (frondsScaled == null) {
                frondsScaled = Bitmap.createScaledBitmap(fronds, width, height, true);
            }

            if (minuteScaled == null) {
                minuteScaled = Bitmap.createScaledBitmap(minute, minuteWidth, height, true);
            }

            if (minuteGlowScaled == null) {
                minuteGlowScaled = Bitmap.createScaledBitmap(minuteGlow, minuteGlowWidth, height, true);
            }

            if (hourScaled == null) {
                hourScaled = Bitmap.createScaledBitmap(hour, hourWidth, height, true);
            }

            if (hourGlowScaled == null) {
                hourGlowScaled = Bitmap.createScaledBitmap(hourGlow, hourGlowWidth, height, true);
            }

            if (gemScaled == null) {
                gemScaled = Bitmap.createScaledBitmap(gem, gemWidth, gemHeight, true);
            }

            if (gemGlowScaled == null) {
                gemGlowScaled = Bitmap.createScaledBitmap(gemGlow, gemGlowWidth, gemGlowHeight, true);
            }

            if (minuteGemScaled == null) {
                minuteGemScaled = Bitmap.createScaledBitmap(minuteGem, minuteGemWidth, minuteGemHeight, true);
            }

            if (minuteGemGlowScaled == null) {
                minuteGemGlowScaled = Bitmap.createScaledBitmap(minuteGemGlow, minuteGemGlowWidth, minuteGemGlowHeight, true);
            }

            if (shineOneScaled == null) {
                shineOneScaled = Bitmap.createScaledBitmap(shineOne, shineOneWidth, shineOneHeight, true);
            }

            if (shineTwoScaled == null) {
                shineTwoScaled = Bitmap.createScaledBitmap(shineTwo, shineTwoWidth, shineTwoHeight, true);
            }

            // Clears the whole frame first. In ambient mode the background and fronds are skipped,
            // so only the gems and the hands or text show over black.
            canvas.drawColor(Color.BLACK);

            if (!isInAmbientMode()) {
                canvas.drawBitmap(backgroundScaled, 0, 0, mHourPaint);
            }

            if (!isInAmbientMode()) {
                canvas.drawBitmap(frondsScaled, 0, 0, mHourPaint);
            }

            // The gem ring is drawn in both views and in ambient mode, before the hands, so the
            // hands lie on top.
            drawGems(width, height, canvas);

            if (watchState == 0) {
                hourMatrix = new Matrix();
                // Angle in degrees from twelve o'clock: 30 per hour, 0.5 per minute, 1/120 per
                // second and 1/120000 per millisecond. For example, 3:30:00 gives 90 + 15 = 105.
                // mTime.hour runs 0 to 23, so 15:30 gives 465, which is the same rotation as 105.
                double hourGlowAngle = ((mTime.hour * 6) * 5) + (mTime.minute * 6 * 5 / 60.0) + (mTime.second * (30 / 3600.0)) + (millis * (30 / (1000 * 3600.0)));
                // Each hand is rotated about its own centre, then moved so that centre sits on the
                // screen centre. Because the bitmap spans the screen height, it turns about the
                // middle of the face.
                hourMatrix.setRotate((float) hourGlowAngle, (hourGlowScaled.getWidth() / 2), (hourGlowScaled.getHeight() / 2));
                hourMatrix.postTranslate((width / 2) - (hourGlowScaled.getWidth() / 2), (height / 2) - (hourGlowScaled.getHeight() / 2));
                canvas.drawBitmap(hourGlowScaled, hourMatrix, mGlowPaint);

                minuteMatrix = new Matrix();
                // Minutes give 6 degrees each, seconds 0.1 and milliseconds 0.0001. For example,
                // 15 minutes 15 seconds gives 90 + 1.5 = 91.5 degrees.
                double minuteGlowAngle = (mTime.minute * 6) + (mTime.second * 6 / 60.0) + (millis * 6) / (1000 * 60.0);
                minuteMatrix.setRotate((float) minuteGlowAngle, (minuteGlowScaled.getWidth() / 2), (minuteGlowScaled.getHeight() / 2));
                minuteMatrix.postTranslate((width / 2) - (minuteGlowScaled.getWidth() / 2), (height / 2) - (minuteGlowScaled.getHeight() / 2));
                canvas.drawBitmap(minuteGlowScaled, minuteMatrix, mGlowPaint);


                // The glow pass above runs first, so each solid hand is drawn over its glow. Both
                // passes use the same angle formula.
                hourMatrix = new Matrix();
                double hourAngle = ((mTime.hour * 6) * 5) + (mTime.minute * 6 * 5 / 60.0) + (mTime.second * (30 / 3600.0)) + (millis * (30 / (1000 * 3600.0)));
                hourMatrix.setRotate((float) hourAngle, (hourScaled.getWidth() / 2), (hourScaled.getHeight() / 2));
                hourMatrix.postTranslate((width / 2) - (hourScaled.getWidth() / 2), (height / 2) - (hourScaled.getHeight() / 2));
                canvas.drawBitmap(hourScaled, hourMatrix, mHourPaint);

                minuteMatrix = new Matrix();
                double minuteAngle = (mTime.minute * 6) + (mTime.second * 6 / 60.0) + (millis * 6) / (1000 * 60.0);
                minuteMatrix.setRotate((float) minuteAngle, (minuteScaled.getWidth() / 2), (minuteScaled.getHeight() / 2));
                minuteMatrix.postTranslate((width / 2) - (minuteScaled.getWidth() / 2), (height / 2) - (minuteScaled.getHeight() / 2));
                canvas.drawBitmap(minuteScaled, minuteMatrix, mHourPaint);

                // Sparkles are spawned and drawn only when interactive. In ambient mode their
                // counters hold until the face is interactive again.
                if (!isInAmbientMode()) {
                    if (sparkleOnSecondsToggle) {
                        sparkleOnSecond();
                    }

                    sparkleOnTap();

                    if (shineOneScaled != null && shineTwoScaled != null) {
                        drawSparkles(canvas);
                    }
                }

            } else if (watchState == 1) {
                if (!isInAmbientMode()) {
                    if (sparkleOnSecondsToggle) {
                        sparkleOnSecond();
                    }

                    sparkleOnTap();

                    if (shineOneScaled != null && shineTwoScaled != null) {
                        drawSparkles(canvas);
                    }
                }

                // The drawables are drawn with a fresh clock reading, which they use for
                // time-dependent complication text.
                long now = System.currentTimeMillis();
                drawComplications(canvas, now);

                // Draw time and date text
                String timeToDraw = "";
                // In 12-hour mode hours above 12 lose 12, and 0 prints as 12. Hour 12 stays 12. In
                // 24-hour mode 0 prints as "00". For example, 13:05 gives "1:05" in 12-hour mode
                // and "13:05" in 24-hour mode.
                int timeHour = mTime.hour;
                if (timeHour > 12 && !hourToggle) {
                    timeHour = timeHour - 12;
                }
                if (timeHour < 10 && hourToggle) {
                    timeToDraw = timeToDraw + "0";
                }
                if (timeHour == 0 && !hourToggle) {
                    timeToDraw = timeToDraw + "12:";
                } else {
                    timeToDraw = timeToDraw + timeHour + ":";
                }
                if (mTime.minute < 10) {
                    timeToDraw = timeToDraw + "0";
                }
                timeToDraw = timeToDraw + mTime.minute;

                // Seconds are drawn separately, in a smaller paint, as " :" plus two digits.
                String secondsToDraw = " :";
                if (mTime.second < 10) {
                    secondsToDraw = secondsToDraw + "0";
                }
                secondsToDraw = secondsToDraw + mTime.second;

                String dateToDraw = longDate();

                Rect timeBound = new Rect();
                timePaint.getTextBounds(timeToDraw, 0, timeToDraw.length(), timeBound);

                Rect secondsBound = new Rect();
                secondPaint.getTextBounds(secondsToDraw, 0, secondsToDraw.length(), secondsBound);

                Rect dateBound = new Rect();
                datePaint.getTextBounds(dateToDraw, 0, dateToDraw.length(), dateBound);

                // The width of " :00" is used instead of the live seconds string, so the time does
                // not shift as the digits change width.
                Rect fixedSecondsBound = new Rect();
                secondPaint.getTextBounds(" :00", 0, " :00".length(), fixedSecondsBound);

                // Interactive mode shifts the time left by half the seconds width, so time and
                // seconds together are centred. Ambient mode, which shows no seconds, centres the
                // time alone. Both add 3% of the height below the centre.
                if (!isInAmbientMode()) {
                    timeX = Math.round((width / 2f) - (timeBound.width() / 2f) - (fixedSecondsBound.width() / 2f));
                    timeY = Math.round((height / 2f) - (timeBound.height() / 2f) + Math.round(height * 30 / 1000f));
                } else {
                    timeX = Math.round((width / 2f) - (timeBound.width() / 2f));
                    timeY = Math.round((height / 2f) - (timeBound.height() / 2f) + Math.round(height * 30 / 1000f));
                }
                // The seconds start at the right edge of the centred time, pulled back by half the
                // fixed seconds width to match the shift applied to the time.
                int secondX = Math.round((width / 2f) + (timeBound.width() / 2f) - (fixedSecondsBound.width() / 2f));
                int secondY = Math.round((height / 2f) - (timeBound.height() / 2f) + Math.round(height * 30 / 1000f));


                canvas.drawText(timeToDraw, timeX, timeY, timePaint);

                if (!isInAmbientMode()) {
                    canvas.drawText(secondsToDraw, secondX, secondY, secondPaint);
                }

                // The date is centred horizontally, with its baseline 7% of the height below the
                // centre.
                int dateTimeX = Math.round((width / 2f) - (dateBound.width() / 2f));
                int dateTimeY = Math.round((height / 2f) + Math.round(height * 0.07f));

                canvas.drawText(dateToDraw, dateTimeX, dateTimeY, datePaint);


            }


            // Glow alpha and gem colour filters are stepped after drawing, so the values set now
            // appear on the next frame.
            stepGlowTransparency();
            cycleGemColor();

        }

        /**
         * Draws all eight slots whether or not they hold data. Each drawable draws using the
         * style, bounds and ambient flag already set on it.
         */
        private void drawComplications(Canvas canvas, long currentTimeMillis) {
            int complicationId;
            ComplicationDrawable complicationDrawable;

            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                complicationId = COMPLICATION_IDS[i];
                complicationDrawable = mComplicationDrawableSparseArray.get(complicationId);
                complicationDrawable.draw(canvas, currentTimeMillis);

            }
        }

        /**
         * The glow alpha swings between 127 and 255 in steps of 10, one step every
         * handGlowInterval calls. handGlowUp holds the direction.
         */
        int handGlowMin = 127;
        int handGlowMax = 255;
        float handGlowRate = 10;
        int handGlowInterval = 2;
        int handGlowIntervalCounter = 0;
        int handGlow = handGlowMax;
        boolean handGlowUp = false;
        boolean triggerInitialization = true;

        /**
         * Called once per frame. After the first two frames, it steps every second frame: 255, 245
         * and so on down to 135, then 125 clamps to 127 and the direction flips. That is 13 steps
         * each way, 52 frames per cycle. The alpha is then written into every gem glow paint and
         * the hand glow paint.
         */
        private void stepGlowTransparency() {

            if (handGlowIntervalCounter >= handGlowInterval) {
                if (handGlowUp) {
                    handGlow = (int) (handGlow + handGlowRate);
                    if (handGlow >= handGlowMax) {
                        handGlow = handGlowMax;
                        handGlowUp = false;
                    }
                } else {
                    handGlow = (int) (handGlow - handGlowRate);
                    if (handGlow <= handGlowMin) {
                        handGlow = handGlowMin;
                        handGlowUp = true;
                    }
                }
                handGlowIntervalCounter = 0;
            }

            for (int i = 0; i < gemGlowPaintList.size(); i++) {
                gemGlowPaintList.get(i).setAlpha(handGlow);
            }
            mGlowPaint.setAlpha(handGlow);

            handGlowIntervalCounter++;
        }


        /**
         * Holds 101 multipliers, indexes 0 to 100, so any contrast value clamped to 100 falls
         * inside the table.
         */
        private double[] DELTA_INDEX = {
                0, 0.01, 0.02, 0.04, 0.05, 0.06, 0.07, 0.08, 0.1, 0.11,
                0.12, 0.14, 0.15, 0.16, 0.17, 0.18, 0.20, 0.21, 0.22, 0.24,
                0.25, 0.27, 0.28, 0.30, 0.32, 0.34, 0.36, 0.38, 0.40, 0.42,
                0.44, 0.46, 0.48, 0.5, 0.53, 0.56, 0.59, 0.62, 0.65, 0.68,
                0.71, 0.74, 0.77, 0.80, 0.83, 0.86, 0.89, 0.92, 0.95, 0.98,
                1.0, 1.06, 1.12, 1.18, 1.24, 1.30, 1.36, 1.42, 1.48, 1.54,
                1.60, 1.66, 1.72, 1.78, 1.84, 1.90, 1.96, 2.0, 2.12, 2.25, 2.37, 2.50, 2.62, 2.75,
                2.87, 3.0, 3.2, 3.4, 3.6, 3.8,
                4.0, 4.3, 4.7, 4.9, 5.0, 5.5, 6.0, 6.5, 6.8, 7.0,
                7.3, 7.5, 7.8, 8.0, 8.4, 8.7, 9.0, 9.4, 9.6, 9.8,
                10.0
        };

        /**
         * Adds a hue rotation to cm by value degrees, clamped to ±180 and converted to radians; 0
         * leaves cm unchanged. The mix uses luminance weights per channel. For example, 90 degrees
         * gives cos 0 and sin 1, so only the sine terms change the colour. postConcat applies this
         * after whatever cm already held.
         */
        public void adjustHue(ColorMatrix cm, float value) {
            value = cleanValue(value, 180f) / 180f * (float) Math.PI;
            if (value == 0) {
                return;
            }
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            float[] mat = new float[25];
            mat[0] = (lumR + (cosVal * (1 - lumR))) + (sinVal * (-lumR));
            mat[1] = (lumG + (cosVal * (-lumG))) + (sinVal * (-lumG));
            mat[2] = (lumB + (cosVal * (-lumB))) + (sinVal * (1 - lumB));
            mat[3] = 0;
            mat[4] = 0;
            mat[5] = (lumR + (cosVal * (-lumR))) + (sinVal * 0.143f);
            mat[6] = (lumG + (cosVal * (1 - lumG))) + (sinVal * 0.140f);
            mat[7] = (lumB + (cosVal * (-lumB))) + (sinVal * (-0.283f));
            mat[8] = 0;
            mat[9] = 0;
            mat[10] = (lumR + (cosVal * (-lumR))) + (sinVal * (-(1 - lumR)));
            mat[11] = (lumG + (cosVal * (-lumG))) + (sinVal * lumG);
            mat[12] = (lumB + (cosVal * (1 - lumB))) + (sinVal * lumB);
            mat[13] = 0;
            mat[14] = 0;
            mat[15] = 0;
            mat[16] = 0;
            mat[17] = 0;
            mat[18] = 1;
            mat[19] = 0;
            mat[20] = 0;
            mat[21] = 0;
            mat[22] = 0;
            mat[23] = 0;
            mat[24] = 1;
            ColorMatrix tmp = new ColorMatrix(mat);
            cm.postConcat(tmp);
        }

        /**
         * Adds value, clamped to ±100, to the red, green and blue offsets of the matrix; alpha is
         * not changed. For example, 50 lifts a channel of 100 to 150.
         */
        public void adjustBrightness(ColorMatrix cm, float value) {
            value = cleanValue(value, 100);
            if (value == 0) {
                return;
            }

            float[] mat = new float[]{
                    1, 0, 0, 0, value,
                    0, 1, 0, 0, value,
                    0, 0, 1, 0, value,
                    0, 0, 0, 1, 0,
                    0, 0, 0, 0, 1
            };
            cm.postConcat(new ColorMatrix(mat));
        }

        /**
         * Clamps to ±100, where 0 means no change. For a positive value, the table entry sets
         * mult; for example, 50 reads 1.0, so mult is 254. That scales each channel by 2 with
         * offset -63.5, which pushes colours away from the middle grey.
         */
        public void adjustContrast(ColorMatrix cm, int value) {
            value = (int) cleanValue(value, 100);
            if (value == 0) {
                return;
            }

            float mult;
            if (value < 0) {
                mult = ((value / 100 * 127) + 127);
            } else {  // value > 0
                mult = value % 1;
                if (mult == 0) {
                    mult = (float) DELTA_INDEX[value];
                } else {
                    mult = (float) DELTA_INDEX[(value << 0)] * (1 - mult) + (float) DELTA_INDEX[(value << 0) + 1] * mult;
                }
                mult = mult * 127 + 127;
            }

            float[] mat = new float[]{
                    mult / 127, 0, 0, 0, 0.5f * (127 - mult),
                    0, mult / 127, 0, 0, 0.5f * (127 - mult),
                    0, 0, mult / 127, 0, 0.5f * (127 - mult),
                    0, 0, 0, 1, 0,
                    0, 0, 0, 0, 1
            };
            cm.postConcat(new ColorMatrix(mat));
        }

        /**
         * Clamps to ±100. Positive values map to x = 1 + 3·value/100, so 100 gives 4. Negative
         * values map to x = 1 + value/100, so -100 gives 0, and every channel becomes the same
         * weighted grey.
         */
        public void adjustSaturation(ColorMatrix cm, float value) {
            value = cleanValue(value, 100);
            if (value == 0) {
                return;
            }

            float x = 1 + ((value > 0) ? (3 * value / 100) : (value / 100));
            float lumR = 0.3086f;
            float lumG = 0.6094f;
            float lumB = 0.0820f;
            float[] mat = new float[25];
            mat[0] = ((1 - x) * lumR) + x;
            mat[1] = lumG * (1 - x);
            mat[2] = lumB * (1 - x);
            mat[3] = 0;
            mat[4] = 0;
            mat[5] = lumR * (1 - x);
            mat[6] = ((1 - x) * lumG) + x;
            mat[7] = lumB * (1 - x);
            mat[8] = 0;
            mat[9] = 0;
            mat[10] = lumR * (1 - x);
            mat[11] = lumG * (1 - x);
            mat[12] = ((1 - x) * lumB) + x;
            mat[13] = 0;
            mat[14] = 0;
            mat[15] = 0;
            mat[16] = 0;
            mat[17] = 0;
            mat[18] = 1;
            mat[19] = 0;
            mat[20] = 0;
            mat[21] = 0;
            mat[22] = 0;
            mat[23] = 0;
            mat[24] = 1;
            ColorMatrix tmp = new ColorMatrix(mat);
            cm.postConcat(tmp);
        }

        /**
         * Clamps p_val into [-p_limit, p_limit]. With limit 180, 250 becomes 180 and -300 becomes
         * -180.
         */
        protected float cleanValue(float p_val, float p_limit) {
            return Math.min(p_limit, Math.max(-p_limit, p_val));
        }

        /**
         * Combines hue, contrast, brightness and saturation in that order. Each step is
         * post-concatenated, so it acts on the output of the step before.
         */
        public ColorFilter adjustColor(int brightness, int contrast, int saturation, int hue) {
            ColorMatrix cm = new ColorMatrix();
            adjustHue(cm, hue);
            adjustContrast(cm, contrast);
            adjustBrightness(cm, brightness);
            adjustSaturation(cm, saturation);

            return new ColorMatrixColorFilter(cm);
        }

        /**
         * Builds 60 gems, one per minute mark. Each 30-degree hour position gets one type-1 gem,
         * followed by four type-2 gems at +6, +12, +18 and +24 degrees. Index 0 is at 0°, indexes
         * 1–4 are at 6° to 24°, and index 5 is at 30°. All sit 3.65% of the height from the top
         * before rotation: 14.6 px on a 400-pixel screen.
         */
        private void initializeGems(int width, int height) {
            for (int i = 0; i < 12; i++) {
                float theta = 30f * i;
                gemAngleList.add(theta);
                gemScaleList.add(1f);
                float gemDistance = height * 0.0365f;
                gemDistanceList.add(gemDistance);
                gemWiggleRotationList.add(0f);
                gemTypeList.add(1);
                gemPaintList.add(new Paint());
                gemGlowPaintList.add(new Paint());

                for (int j = 1; j <= 4; j++) {
                    gemAngleList.add((j * 6f) + theta);
                    gemScaleList.add(1f);
                    gemDistanceList.add(gemDistance);
                    gemWiggleRotationList.add(0f);
                    gemTypeList.add(2);
                    gemPaintList.add(new Paint());
                    gemGlowPaintList.add(new Paint());
                }
            }
        }

        /**
         * Draws the glow and then the gem for each entry, so the gem sits over its own glow. Each
         * is scaled about its centre, centred horizontally at its distance from the top, then
         * rotated about the screen centre to its ring angle. The gem alone also turns about its
         * own centre by its wiggle angle before being moved.
         */
        private void drawGems(int width, int height, Canvas canvas) {

            // Enable bitmap filtering while the gems are drawn
            canvas.setDrawFilter(bitmapFilterOn);

            for (int i = 0; i < gemAngleList.size(); i++) {
                if (gemTypeList.get(i) == 1) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(gemScaleList.get(i), gemScaleList.get(i), (gemGlowScaled.getWidth() / 2), (gemGlowScaled.getHeight() / 2));
                    float glowLeft = (width / 2f) - gemGlowScaled.getWidth() / 2f;
                    float glowTop = gemDistanceList.get(i) - gemGlowScaled.getHeight() / 2f;
                    matrix.postTranslate(glowLeft, glowTop);
                    matrix.postRotate(gemAngleList.get(i), width / 2, height / 2);
                    canvas.drawBitmap(gemGlowScaled, matrix, gemGlowPaintList.get(i));

                    Matrix matrix2 = new Matrix();
                    matrix2.postScale(gemScaleList.get(i), gemScaleList.get(i), (gemScaled.getWidth() / 2), (gemScaled.getHeight() / 2));
                    matrix2.postRotate(gemWiggleRotationList.get(i), (gemScaled.getWidth() / 2),
                            (gemScaled.getHeight() / 2));
                    matrix2.postTranslate(((width / 2f) - (gemScaled.getWidth() / 2f)),
                            (gemDistanceList.get(i) - (gemScaled.getHeight() / 2f)));
                    matrix2.postRotate(gemAngleList.get(i), (width / 2),
                            (height / 2));
                    canvas.drawBitmap(gemScaled, matrix2, gemPaintList.get(i));
                } else if (gemTypeList.get(i) == 2) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(gemScaleList.get(i), gemScaleList.get(i), (minuteGemGlowScaled.getWidth() / 2), (minuteGemGlowScaled.getHeight() / 2));
                    float glowLeft = (width / 2f) - minuteGemGlowScaled.getWidth() / 2f;
                    float glowTop = gemDistanceList.get(i) - minuteGemGlowScaled.getHeight() / 2f;
                    matrix.postTranslate(glowLeft, glowTop);
                    matrix.postRotate(gemAngleList.get(i), width / 2, height / 2);
                    canvas.drawBitmap(minuteGemGlowScaled, matrix, gemGlowPaintList.get(i));

                    Matrix matrix2 = new Matrix();
                    matrix2.postScale(gemScaleList.get(i), gemScaleList.get(i), (minuteGemScaled.getWidth() / 2), (minuteGemScaled.getHeight() / 2));
                    matrix2.postRotate(gemWiggleRotationList.get(i), (minuteGemScaled.getWidth() / 2),
                            (minuteGemScaled.getHeight() / 2));
                    matrix2.postTranslate(((width / 2f) - (minuteGemScaled.getWidth() / 2f)),
                            (gemDistanceList.get(i) - (minuteGemScaled.getHeight() / 2f)));
                    matrix2.postRotate(gemAngleList.get(i), (width / 2),
                            (height / 2));
                    canvas.drawBitmap(minuteGemScaled, matrix2, gemPaintList.get(i));
                }
            }
            // Filtering is switched off again, so later hand and sparkle drawing uses each paint's
            // own settings.
            canvas.setDrawFilter(bitmapFilterOff);
        }

        /**
         * Converts a colour into a filter for one paint. The hue offset is measured from 122
         * degrees plus deltaRot and wrapped once into ±180. Value 0.5 maps to brightness 0 and
         * saturation 0.5 to 0. For example, gemColor green (0, 255, 0), HSV (120, 1, 1), gives hue
         * −2 + deltaRot, brightness 50 and saturation 100.
         */
        private void setColor(int color, int index, float deltaRot, List<Paint> listIn) {
            float r = Color.red(color);
            float g = Color.green(color);
            float b = Color.blue(color);
            float[] hsv = new float[3];
            Color.RGBToHSV((int) r, (int) g, (int) b, hsv);
            float hue = hsv[0];
            float neutral = 122f;
            float hueOffset = (hue - neutral) + deltaRot;
            if (hueOffset < -180) {
                hueOffset = 360 + hueOffset;
            } else if (hueOffset > 180) {
                hueOffset = hueOffset - 360;
            }

            float bright = (hsv[2] - 0.5f) * 100;
            float sat = (hsv[1] - 0.5f) * 200;
            listIn.get(index).setColorFilter(createColorFilter(bright, sat, hueOffset));
        }

        /**
         * Rotates the colour's hue by deltaRot and stores the result as the paint's colour. A hue
         * in [0, 360) plus a rotation in [0, 360] stays below 720, so one wrap is enough. For
         * example, 120 + 300 = 420 wraps to 60.
         */
        private void setComplicationColor(int color, int index, float deltaRot, List<Paint> listIn) {
            float r = Color.red(color);
            float g = Color.green(color);
            float b = Color.blue(color);
            float[] hsv = new float[3];
            Color.RGBToHSV((int) r, (int) g, (int) b, hsv);
            hsv[0] = hsv[0] + deltaRot;
            if (hsv[0] < 0) {
                hsv[0] = 360 + hsv[0];
            } else if (hsv[0] > 360) {
                hsv[0] = hsv[0] - 360;
            }

            int shiftedColor = Color.HSVToColor(hsv);

            listIn.get(index).setColor(shiftedColor);
        }

        /**
         * Applies hue, then brightness, then saturation; cycleGemColor uses this version through
         * setColor.
         */
        public ColorFilter createColorFilter(float brightness, float saturation, float hueadjust) {
            ColorMatrix cm = new ColorMatrix();

            adjustHue(cm, hueadjust);
            adjustBrightness(cm, brightness);
            adjustSaturation(cm, saturation);

            return new ColorMatrixColorFilter(cm);
        }

        /**
         * Applies the same hue and saturation steps as the three-argument version, without any
         * brightness shift.
         */
        public ColorFilter createColorFilter(float saturation, float hueadjust) {
            ColorMatrix cm = new ColorMatrix();

            adjustHue(cm, hueadjust);
            adjustSaturation(cm, saturation);

            return new ColorMatrixColorFilter(cm);
        }

        /**
         * Recolours all 60 gem and glow paints and all eight border paints. In mode 1 they take
         * the current rotation; in any other mode they keep gemColor's own hue. The rotations
         * advance in both modes, so switching back to mode 1 resumes from a moving point.
         */
        private void cycleGemColor() {
            for (int i = 0; i < gemPaintList.size(); i++) {
                if (gemColorModeToggle != 1) {
                    setColor(gemColor, i, 0, gemPaintList);
                    setColor(gemColor, i, 0, gemGlowPaintList);
                } else {
                    setColor(gemColor, i, colorHueRotation, gemPaintList);
                    setColor(gemColor, i, colorHueRotation, gemGlowPaintList);
                }
            }

            for (int i = 0; i < complicationPaintList.size(); i++) {
                if (gemColorModeToggle != 1) {
                    setComplicationColor(gemColor, i, 0, complicationPaintList);
                } else {
                    setComplicationColor(gemColor, i, complicationColorHueRotation, complicationPaintList);
                }
            }
            // Complication borders follow complicationPaintList, so they are refreshed every frame
            // from the colours just set, in both modes.
            updateComplicationColor();
            // Both rotations advance by the same rate but wrap differently. The gem rotation goes
            // from 181 to -179 to stay near ±180 for the filter; the border rotation goes from 361
            // to 1 to stay a plain hue angle.
            colorHueRotation = colorHueRotation + colorHueRotationRate;
            complicationColorHueRotation = complicationColorHueRotation + colorHueRotationRate;
            if (colorHueRotation > 180f) {
                colorHueRotation = colorHueRotation - 360f;
            }
            if (complicationColorHueRotation > 360f) {
                complicationColorHueRotation = complicationColorHueRotation - 360f;
            }
        }

        /**
         * A single generator is reused across frames, which chooses which shine bitmap each
         * sparkle uses.
         */
        final Random sparkleRandom = new Random();

        /**
         * Removes sparkles whose size has reached 0 or less. It walks backwards so a removal does
         * not skip the next entry. Each remaining sparkle is drawn with one of the two shine
         * bitmaps, chosen at random each frame. The bitmap is scaled and turned about its centre,
         * which is then placed at the sparkle's position. calculateStep runs after drawing, so its
         * effect shows on the next frame.
         */
        private void drawSparkles(Canvas canvas) {
            float sparkleDim = 0f;
            int shineOneSizeW = shineOneScaled.getWidth();
            int shineOneSizeH = shineOneScaled.getHeight();
            int shineTwoSizeW = shineTwoScaled.getWidth();
            int shineTwoSizeH = shineTwoScaled.getHeight();


            for (int j = sparkleList.size() - 1; j >= 0; j--) {
                if (sparkleList.get(j).getSize() <= sparkleDim) {
                    sparkleList.remove(j);
                }
            }

            Log.d("SPARKLE", "Sparkle array size: " + Integer.toString(sparkleList.size()));

            for (int i = 0; i < sparkleList.size(); i++) {
                if (sparkleRandom.nextInt(2) == 0) {
                    Matrix matrix = new Matrix();
                    float sizeX = sparkleList.get(i).getSize();
                    float sizeY = sparkleList.get(i).getSize();
                    float pivotX = shineOneSizeW / 2f;
                    float pivotY = shineOneSizeH / 2f;
                    matrix.postScale(sizeX, sizeY, pivotX, pivotY);
                    matrix.postRotate(sparkleList.get(i).getRotation(), pivotX, pivotY);
                    float offsetX = sparkleList.get(i).getX() - pivotX;
                    float offsetY = sparkleList.get(i).getY() - pivotY;
                    matrix.postTranslate(offsetX, offsetY);
                    canvas.drawBitmap(shineOneScaled, matrix, mHourPaint);
                } else {
                    Matrix matrix = new Matrix();
                    float sizeX = sparkleList.get(i).getSize();
                    float sizeY = sparkleList.get(i).getSize();
                    float pivotX = shineTwoSizeW / 2f;
                    float pivotY = shineTwoSizeH / 2f;
                    matrix.postScale(sizeX, sizeY, pivotX, pivotY);
                    matrix.postRotate(sparkleList.get(i).getRotation(), pivotX, pivotY);
                    float offsetX = sparkleList.get(i).getX() - pivotX;
                    float offsetY = sparkleList.get(i).getY() - pivotY;
                    matrix.postTranslate(offsetX, offsetY);
                    canvas.drawBitmap(shineTwoScaled, matrix, mHourPaint);

                }

                Log.d("SPARKLE", "PosX: " + Integer.toString(sparkleList.get(i).posX) + "PosY: " + Integer.toString(sparkleList.get(i).posY));

                sparkleList.get(i).calculateStep();
            }
        }

        /**
         * Spawns at most one sparkle per frame while the burst counter is above 0, so a burst of 3
         * fills the first three frames of a second.
         */
        private void sparkleOnSecond() {

            // A new burst starts only when the second changes. lastSparkleSecond starts at 0, so
            // there is no burst while the first frames fall in second 0.
            if (lastSparkleSecond != mTime.second) {
                lastSparkleSecond = mTime.second;

                switch (sparkleCountToggle) {
                    case 1:
                        secondSparkleIterations = 6;
                        break;

                    case 2:
                        secondSparkleIterations = 12;
                        break;

                    case 3:
                        secondSparkleIterations = 0;
                        break;

                    default:
                        secondSparkleIterations = 3;
                        break;
                }

                secondSparkleCounter = secondSparkleIterations;

            }

            if (secondSparkleCounter > 0) {
                secondSparkleCounter = (secondSparkleCounter - 1);

                // The sparkle sits where the seconds would point, on a circle 15% of the width
                // inside the edge. On 400 × 400 the radius is 140: second 15 gives (340, 200), and
                // second 0 gives (200, 60). The cosine is negated because screen y grows downward.
                double secondAngle = mTime.second * 6 + millis * 6 / 1000.0;
                int x = (int) Math.round((width / 2f) + ((width / 2f) - Math.round(width * 150 / 1000f)) * Math.sin(Math.toRadians(secondAngle)));
                int y = (int) Math.round((height / 2f) + ((height / 2f) - Math.round(height * 150 / 1000f)) * -Math.cos(Math.toRadians(secondAngle)));

                sparkleList.add(new Sparkle(x, y, width, height));
            }
        }

        /**
         * Spawns one sparkle per frame at the last tap until the tap counter reaches 0.
         */
        private void sparkleOnTap() {


            if (sparkleTapCounter > 0) {
                sparkleTapCounter = (sparkleTapCounter - 1);

                sparkleList.add(new Sparkle(tapX, tapY, width, height));

            }
        }

        /**
         * firstFrame gates the one-time sizing in onDraw. sizeW and sizeH copy width and height
         * for the tap box. time and millis hold the current frame's clock reading.
         */
        boolean firstFrame = true;
        int sizeW;
        int sizeH;
        long time;
        int millis;

        /**
         * When shown, it registers for time zone changes, connects to the data layer and refreshes
         * the date, styling and time zone. When hidden, it unregisters, removes the data listener
         * and disconnects. updateTimer comes last, because whether the loop runs depends on the
         * new visibility.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                registerReceiver();
                mGoogleApiClient.connect();
                today = new Date(System.currentTimeMillis());
                updateComplicationColor();
                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();


            } else {
                unregisterReceiver();
                if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
                    Wearable.DataApi.removeListener(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
            }

            updateTimer();
        }


        /**
         * The data listener is attached on every connection, because onVisibilityChanged removes
         * it at each disconnect. The startup config is fetched only the first time.
         */
        @Override
        public void onConnected(Bundle bundle) {
            Wearable.DataApi.addListener(mGoogleApiClient, this);
            if (firstConnection) {
                firstConnection = false;
                updateConfigDataItemAndUiOnStartup();
            }
            Log.d(null, "CONNECTION ACTIVATED");
        }

        /**
         * When the fetched map arrives, missing keys are filled with defaults, the completed map
         * is written back to the data layer, and its values are copied into the static options.
         */
        private void updateConfigDataItemAndUiOnStartup() {
            DigitalWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                    new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);
                            updateUiForConfigDataMap(startupConfig);
                        }
                    }
            );
        }

        /**
         * The defaults match the initial static fields: colour mode 1, sparkle count 0, 12-hour
         * time, both sparkle toggles on and green gems.
         */
        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            addIntKeyIfMissing(config, "GEM_COLOR_MODE", 1);
            addIntKeyIfMissing(config, "SPARKLE_COUNT", 0);
            addBooleanKeyIfMissing(config, "HOUR_TOGGLE", false);
            addBooleanKeyIfMissing(config, "SPARKLE_ON_TAP_TOGGLE", true);
            addBooleanKeyIfMissing(config, "SPARKLE_ON_SECOND_TOGGLE", true);
            addIntKeyIfMissing(config, "GEM_COLOR", Color.GREEN);
        }

        /**
         * Existing keys are left alone, so a user's saved choices are never replaced by defaults.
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
         * Each known key is routed to its setter, with the value read by the type its default was
         * stored as. Keys not listed are skipped without error.
         */
        private void updateUiForConfigDataMap(final DataMap config) {
            for (String key : config.keySet()) {

                Log.d(null, "KEYLIST: " + key);

                if (!config.containsKey(key)) {
                    continue;
                }

                if (key == null) {
                    continue;
                }

                if (key.equals("HOUR_TOGGLE")) {
                    updateUiForHourToggle(key, config.getBoolean(key));
                } else if (key.equals("GEM_COLOR_MODE")) {
                    updateUiForGemColorMode(key, config.getInt(key));
                } else if (key.equals("SPARKLE_COUNT")) {
                    updateUiForSparkleCount(key, config.getInt(key));
                } else if (key.equals("SPARKLE_ON_TAP_TOGGLE")) {
                    updateUiForSparkleOnTap(key, config.getBoolean(key));
                } else if (key.equals("SPARKLE_ON_SECOND_TOGGLE")) {
                    updateUiForSparkleOnSecond(key, config.getBoolean(key));
                } else if (key.equals("GEM_COLOR")) {
                    updateUiForGemColor(key, config.getInt(key));
                }
            }
        }

        /**
         * Each of these updateUi methods applies the value only when the key matches its own name,
         * returning true; otherwise it logs and returns false.
         */
        private boolean updateUiForHourToggle(String configKey, boolean value) {
            if (configKey.equals("HOUR_TOGGLE")) {
                setHourToggle(value);
                Log.w(null, "setting HOUR_TOGGLE: " + value);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        private boolean updateUiForGemColorMode(String configKey, int value) {
            if (configKey.equals("GEM_COLOR_MODE")) {
                setGemColorMode(value);
                Log.w(null, "setting HOUR_TOGGLE: " + value);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        private boolean updateUiForSparkleCount(String configKey, int value) {
            if (configKey.equals("SPARKLE_COUNT")) {
                setSparkleCount(value);
                Log.w(null, "setting HOUR_TOGGLE: " + value);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        private boolean updateUiForSparkleOnTap(String configKey, boolean value) {
            if (configKey.equals("SPARKLE_ON_TAP_TOGGLE")) {
                setSparkleOnTap(value);
                Log.w(null, "setting HOUR_TOGGLE: " + value);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        private boolean updateUiForSparkleOnSecond(String configKey, boolean value) {
            if (configKey.equals("SPARKLE_ON_SECOND_TOGGLE")) {
                setSparkleOnSecond(value);
                Log.w(null, "setting HOUR_TOGGLE: " + value);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        private boolean updateUiForGemColor(String configKey, int value) {
            if (configKey.equals("GEM_COLOR")) {
                setGemColor(value);
                Log.w(null, "setting HOUR_TOGGLE: " + value);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        /**
         * These setters write the shared static options, which onDraw, the tap handler and the
         * sparkle methods read on their next call.
         */
        private void setHourToggle(boolean value) {
            hourToggle = value;
        }

        private void setGemColorMode(int value) {
            gemColorModeToggle = value;
        }

        private void setSparkleCount(int value) {
            sparkleCountToggle = value;
        }

        private void setSparkleOnTap(boolean value) {
            sparkleOnTapToggle = value;
        }

        private void setSparkleOnSecond(boolean value) {
            sparkleOnSecondsToggle = value;
        }

        /**
         * Besides the static colour, it copies the value into the configuration activity's static
         * field, then restyles the complications.
         */
        private void setGemColor(int value) {
            gemColor = value;
            DigitalWatchFaceWearableConfigActivity.oldGemColor = value;

            updateComplicationColor();
        }

        /**
         * Each message redraws and, while visible and interactive, re-posts itself aligned to the
         * next multiple of 17 ms. For example, a clock reading 5 ms past a multiple waits 12 ms.
         * The delay is between 1 and 17 ms.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            long delayMs = 17
                                    - (timeMs % 17);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };


        /**
         * Purpose - Register BroadCastReceiver when called.
         */
        private void registerReceiver() {
            // The flag is set before registering, so a second call while registered returns early.
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            AnalogWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        /**
         * Purpose - Unregister BroadCastReceiver when called.
         */
        private void unregisterReceiver() {
            // Clears the flag before unregistering, so the next visible period registers again.
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            AnalogWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        /**
         * Records whether the screen is round and the height of the bottom inset from the system
         * window insets.
         */
        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            // Get information about the device.
            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {

        }

    }
}
