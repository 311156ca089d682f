/*
 * LinearLayout that passes each touch to one static TouchEventListener shared by every instance,
 * then forwards the event to the first child of its parent FrameLayout. setTouchEventListener and
 * clear swap that static listener. With no listener set, touches are not consumed.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class TouchListenerView extends LinearLayout {
    private static TouchEventListener listener;

    public TouchListenerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public static void clear() {
        listener = null;
    }

    public static void setTouchEventListener(TouchEventListener touchListener) {
        listener = touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read once into a local, so a concurrent clear cannot null the listener between the check
        // and the call.
        TouchEventListener currentListener = listener;
        if (currentListener == null) {
            return false;
        }

        try {
            currentListener.onTouch(event);
            // The parent must be a FrameLayout. Any other parent throws ClassCastException, which
            // is caught below, and the event is then reported unconsumed even though the listener
            // already saw it.
            ViewGroup parent = (FrameLayout) getParent();
            invalidate();
            parent.getChildAt(0).dispatchTouchEvent(event);

            return true;
        } catch (Exception e) {
            Logger.info("TouchListenerView: can't process event", e);
        }

        return false;
    }
}
