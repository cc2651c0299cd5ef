/*
 * Renders the face into an in-memory ARGB bitmap. Each lockCanvas hands out a new Canvas over that
 * same bitmap, and its drawText records the text and paint before drawing. unlockCanvasAndPost
 * only counts the post. Tests then inspect pixels, the frame count and the recorded texts. The
 * surface callback and format methods do nothing.
 */
package com.belrelia.secretjunglewatchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch's screen for the start and the tests: a SurfaceHolder over a bitmap. It counts the
 * frames drawn and keeps the texts, with their paints, of the last one.
 */
class BitmapSurfaceHolder implements SurfaceHolder {
    final Bitmap bitmap;
    final List<String> texts = new ArrayList<>();
    final List<Paint> textPaints = new ArrayList<>();
    int frames;

    BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Canvas lockCanvas() {
        // Clearing on every lock keeps texts and textPaints limited to the latest frame begun. A
        // frame that draws no text leaves both lists empty.
        texts.clear();
        textPaints.clear();
        // Each frame gets a fresh Canvas, but pixels live in the shared bitmap, so anything a
        // frame leaves undrawn keeps the previous frame's pixels.
        return new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                textPaints.add(paint);
                super.drawText(text, x, y, paint);
            }
        };
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        // The canvas is not examined. Posting only advances the count that FaceHost.frames waits
        // on.
        frames++;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        // No real Surface exists here, so this always returns null.
        return null;
    }
}
