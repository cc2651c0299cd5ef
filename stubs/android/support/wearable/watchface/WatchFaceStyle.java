/*
 * Stand-in for the Wear support library's WatchFaceStyle (android.support.wearable is not served by
 * any registry here): the style a face asks of the host, with the Builder members that the face calls.
 */
package android.support.wearable.watchface;

import android.content.Context;

public class WatchFaceStyle {
    public static final int PEEK_MODE_SHORT = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    int cardPeekMode;
    int backgroundVisibility;
    boolean showSystemUiTime;
    boolean acceptsTapEvents;

    public static class Builder {
        private final WatchFaceStyle style = new WatchFaceStyle();

        public Builder(Context context) {
        }

        public Builder setCardPeekMode(int cardPeekMode) {
            style.cardPeekMode = cardPeekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            style.backgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            style.showSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            style.acceptsTapEvents = acceptsTapEvents;
            return this;
        }

        /**
         * Returns the builder's single style, so setters called later change a style that is
         * already built. The library's build() makes a new WatchFaceStyle on each call.
         */
        public WatchFaceStyle build() {
            return style;
        }
    }
}
