/*
 * Stand-in for the Wear support library's ComplicationData (android.support.wearable is not served
 * by any registry here): one slot's data as a provider sends it, with a Builder for the host's side.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;

public class ComplicationData {
    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_RANGED_VALUE = 4;
    public static final int TYPE_ICON = 5;
    public static final int TYPE_SMALL_IMAGE = 6;
    public static final int TYPE_NO_PERMISSION = 7;

    private final int type;
    private CharSequence shortText;
    private PendingIntent tapAction;
    private long endDateTimeMillis = Long.MAX_VALUE;

    private ComplicationData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public CharSequence getShortText() {
        return shortText;
    }

    public PendingIntent getTapAction() {
        return tapAction;
    }

    /** Whether the data is still valid at the given time. */
    public boolean isActive(long currentTimeMillis) {
        return currentTimeMillis < endDateTimeMillis;
    }

    public static class Builder {
        private final ComplicationData data;

        public Builder(int type) {
            data = new ComplicationData(type);
        }

        public Builder setShortText(CharSequence shortText) {
            data.shortText = shortText;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            data.tapAction = tapAction;
            return this;
        }

        public Builder setEndDateTimeMillis(long endDateTimeMillis) {
            data.endDateTimeMillis = endDateTimeMillis;
            return this;
        }

        /**
         * Checks nothing and returns the builder's one object. The library's build() throws
         * IllegalStateException when a field that the type requires is missing.
         */
        public ComplicationData build() {
            return data;
        }
    }
}
