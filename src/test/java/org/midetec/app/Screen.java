/*
 * Test helpers shared by the screen tests: run the main looper, send multi-finger touch events
 * through the normal dispatch path, and find a view by its exact text. Touches go through
 * dispatchTouchEvent, so listeners and onTouchEvent run as they do on a device. find searches the
 * whole decor view, so it also reaches bars added over the content.
 */
package org.midetec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Drives a screen under Robolectric as a user would. */
final class Screen {
    /**
     * Runs every task queued on the main looper, including runnables posted from onResume.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Sends one touch event; xy holds x and y for each finger, whose ids are 0, 1, … */
    static void touch(View view, int action, float... xy) {
        // Each finger takes two values; an odd last value is ignored.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0, the precision is 1 and there are no flags, so only action, ids and
        // positions carry meaning.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static View find(Activity activity, String text) { return find(activity.getWindow().getDecorView(), text); }

    private static View find(View view, String text) {
        // Depth-first search: it returns the first view whose text matches exactly, or null when
        // none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
