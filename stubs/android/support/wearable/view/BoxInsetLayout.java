/*
 * Stand-in for the Wear support library's BoxInsetLayout (android.support.wearable is not served by
 * any registry here): a plain FrameLayout, inflated from the settings screen's layout.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lays out its children as a FrameLayout does, without the library's insets that box children on
 * round screens.
 */
public class BoxInsetLayout extends FrameLayout {
    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
