/*
 * Stand-in for the Wear support library's CanvasWatchFaceService (android.support.wearable is not
 * served by any registry here). The Wear host, played by the start or a test, calls onCreateEngine()
 * and drives the Engine; the Engine keeps what the host tells it, and invalidate() runs onDraw on the
 * main thread with the canvas and frame of the SurfaceHolder given to onCreate.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends Service {
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public abstract Engine onCreateEngine();

    /**
     * Returns null, so nothing can bind. The library's service is a wallpaper service and returns
     * the binder through which the system drives the engine.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A plain class here, not the library's wallpaper engine, so the system never creates or calls
     * it; only the host code does.
     */
    public class Engine {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private SurfaceHolder surfaceHolder;
        private boolean visible;
        private boolean inAmbientMode;
        private boolean drawPending;
        WatchFaceStyle watchFaceStyle;
        int[] activeComplicationIds = {};

        public void onCreate(SurfaceHolder holder) {
            surfaceHolder = holder;
        }

        /** The host asks for a frame whenever the surface changes. */
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            invalidate();
        }

        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.watchFaceStyle = watchFaceStyle;
        }

        /**
         * Only keeps a copy of the ids. The library sends them to the system, which then delivers
         * data for those slots through onComplicationDataUpdate.
         */
        public void setActiveComplications(int... complicationIds) {
            activeComplicationIds = complicationIds.clone();
        }

        /** Asks for one frame: onDraw runs on the main thread, once for any number of calls before it. */
        public void invalidate() {
            if (drawPending) {
                return;
            }
            drawPending = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    drawPending = false;
                    Canvas canvas = surfaceHolder.lockCanvas();
                    if (canvas != null) {
                        try {
                            onDraw(canvas, surfaceHolder.getSurfaceFrame());
                        } finally {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            });
        }
    }
}
