/*
 * Stand-in for the Wear support library's ComplicationDrawable (android.support.wearable is not
 * served by any registry here), a renderer that is not rebuilt: it fills its bounds with the
 * background colour of the current mode, strokes the border in that mode's border colour and width,
 * and writes the data's short text in the text colour. The other style setters do nothing here.
 */
package android.support.wearable.complications.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;

public class ComplicationDrawable extends Drawable {
    public static final int BORDER_STYLE_SOLID = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ComplicationData complicationData;
    private boolean inAmbientMode;
    private int backgroundColorActive;
    private int backgroundColorAmbient;
    private int borderColorActive;
    private int borderColorAmbient;
    private int borderWidthActive;
    private int borderWidthAmbient;
    private int textColorActive;
    private int textColorAmbient;

    /**
     * Ignores the context. The library's drawable keeps it and loads resources from it for
     * drawing.
     */
    public ComplicationDrawable(Context context) {
    }

    public void setContext(Context context) {
    }

    public void setComplicationData(ComplicationData complicationData) {
        this.complicationData = complicationData;
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        this.inAmbientMode = inAmbientMode;
    }

    public void draw(Canvas canvas, long currentTimeMillis) {
        Rect bounds = getBounds();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inAmbientMode ? backgroundColorAmbient : backgroundColorActive);
        canvas.drawRect(bounds, paint);
        int borderWidth = inAmbientMode ? borderWidthAmbient : borderWidthActive;
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(inAmbientMode ? borderColorAmbient : borderColorActive);
            canvas.drawRect(bounds, paint);
        }
        // Only short text is drawn here, sized at a quarter of the bounds' height. The library
        // lays out icons, titles, ranged values and images according to the data's type.
        if (complicationData != null && complicationData.isActive(currentTimeMillis)
                && complicationData.getShortText() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(inAmbientMode ? textColorAmbient : textColorActive);
            paint.setTextSize(bounds.height() / 4f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(complicationData.getShortText().toString(), bounds.exactCenterX(),
                    bounds.exactCenterY() + paint.getTextSize() / 3f, paint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, System.currentTimeMillis());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setBackgroundColorActive(int color) {
        backgroundColorActive = color;
    }

    public void setBackgroundColorAmbient(int color) {
        backgroundColorAmbient = color;
    }

    public void setBorderColorActive(int color) {
        borderColorActive = color;
    }

    public void setBorderColorAmbient(int color) {
        borderColorAmbient = color;
    }

    public void setBorderWidthActive(int width) {
        borderWidthActive = width;
    }

    public void setBorderWidthAmbient(int width) {
        borderWidthAmbient = width;
    }

    public void setTextColorActive(int color) {
        textColorActive = color;
    }

    public void setTextColorAmbient(int color) {
        textColorAmbient = color;
    }

    /**
     * This setter and the others below ignore their argument. In the library they change dashed
     * borders, burn-in drawing, icons, ranged values and titles.
     */
    public void setBorderDashGapActive(int gap) {
    }

    public void setBorderDashGapAmbient(int gap) {
    }

    public void setBorderDashWidthActive(int width) {
    }

    public void setBorderDashWidthAmbient(int width) {
    }

    public void setBorderStyleActive(int style) {
    }

    public void setBorderStyleAmbient(int style) {
    }

    public void setBurnInProtection(boolean burnInProtection) {
    }

    public void setIconColorActive(int color) {
    }

    public void setIconColorAmbient(int color) {
    }

    public void setRangedValuePrimaryColorActive(int color) {
    }

    public void setRangedValuePrimaryColorAmbient(int color) {
    }

    public void setRangedValueSecondaryColorActive(int color) {
    }

    public void setRangedValueSecondaryColorAmbient(int color) {
    }

    public void setTitleColorActive(int color) {
    }

    public void setTitleColorAmbient(int color) {
    }
}
