/*
 * Drives the face and its config in tests. startFace runs the engine's lifecycle calls in host
 * order on a BitmapSurfaceHolder. frames advances Robolectric's looper clock until the holder has
 * counted enough posts. config and storedConfig build and read the DataMap shared through
 * DigitalWatchFaceUtil. field reads private engine state by reflection.
 */
package com.belrelia.secretjunglewatchface;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the start and the tests do as the Wear host and as the data layer's other side. */
final class FaceHost {
    /**
     * The tests' coordinates assume this square size, for example the centre at (200, 200).
     */
    static final int SIZE = 400;

    /** Starts the face as the host does: created, given its surface, made visible. */
    static CanvasWatchFaceService.Engine startFace(BitmapSurfaceHolder holder) {
        AnalogWatchFaceService service = Robolectric.buildService(AnalogWatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = ((CanvasWatchFaceService) service).onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, SIZE, SIZE);
        engine.onVisibilityChanged(true);
        // Running the posted work here means that, on return, the stored config has been applied,
        // as the tests assert right after starting.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    /** Runs the main looper until the face has drawn count more frames. */
    static void frames(BitmapSurfaceHolder holder, int count) {
        // Advances the clock 1 ms per pass. The loop only ends once enough frames are posted, so
        // callers ask for frames only while the face is still drawing.
        int target = holder.frames + count;
        while (holder.frames < target) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    static DataMap config(Object... keysAndValues) {
        DataMap config = new DataMap();
        // Takes alternating key and value. A Boolean value goes through putBoolean and anything
        // else is cast to Integer. An odd length throws ArrayIndexOutOfBoundsException. For
        // example, config("A", 1, "B", true) holds int A = 1 and boolean B = true.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] instanceof Boolean) {
                config.putBoolean((String) keysAndValues[i], (Boolean) keysAndValues[i + 1]);
            } else {
                config.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
            }
        }
        return config;
    }

    static GoogleApiClient client() {
        return new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
    }

    static DataMap storedConfig() {
        final DataMap[] stored = new DataMap[1];
        DigitalWatchFaceUtil.fetchConfigDataMap(client(), new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap config) {
                stored[0] = config;
            }
        });
        // Reads through the same fetch the face uses. Returning right away depends on the callback
        // having already run, and gives null otherwise.
        return stored[0];
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones. The unchecked cast makes a wrong expected type fail at the caller's assignment.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    private FaceHost() {
    }
}
