/*
 * Keeps two button masks, one from the on-screen pad and one from mapped hardware keys, and sends
 * their union to the engine whenever either changes. Every pad touch first passes through touch(),
 * which maps it into engine coordinates and feeds it to the menu or leaderboard gesture for
 * whichever session the engine reports as open. The listener returns false, so the pad then
 * handles the same event itself. Each resume reloads the board layouts after layout. The options
 * menu opens either the board layout screen or an editing bar laid over the pad.
 */
package org.midetec.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The game's start. The native engine draws the game into the full-screen root, with the on-screen
 * pad over it, and gets the pad, the keys, menu and leaderboard touches and the board layouts.
 */
public final class GameActivity extends Activity {
    static { System.loadLibrary("engine"); }

    static native float[] nativeBoardDefaults(int id, int width, int height, boolean full);
    static native void nativeBoardLayout(int id, boolean custom, boolean full, float[] pose);
    /**
     * Every caller passes padMask | keyMask, so a change from one source never clears bits held by
     * the other.
     */
    static native void nativeButtons(int mask);
    /**
     * Nonzero while a menu is up. touch() compares the value with the one a gesture began under
     * and drops the gesture when they differ.
     */
    static native int nativeMenuSession();
    static native int nativeLeaderboardSession();
    static native void nativeMenuScroll(int session, int rows);
    static native void nativeMenuClick(int session, float x, float y);
    static native void nativeLeaderboardScroll(int session, int rows);
    static native void nativeLeaderboardButton(int session, int button);

    /**
     * Both gestures keep the pointer id and session they began with across events, so a drag can
     * span many MotionEvents.
     */
    private final MenuGesture menuGesture = new MenuGesture();
    private final LeaderboardGesture leaderboardGesture = new LeaderboardGesture();
    private FrameLayout root;
    private TouchPad pad;
    private LinearLayout padBar;
    /**
     * Kept apart from keyMask so that lifting a finger cannot release a held key, and the reverse.
     */
    private int padMask;
    private int keyMask;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        root = new FrameLayout(this);
        // The pad reports its whole mask on each change; it is stored, then sent together with the
        // keys.
        pad = new TouchPad(this, mask -> { padMask = mask; nativeButtons(padMask | keyMask); });
        // The listener runs before the pad's own touch handling and returns false, so the pad
        // still gets every event after the gestures have seen it.
        pad.setOnTouchListener(this::touch);
        root.addView(pad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted, so that it runs once the content has its size; resuming also covers the return
        // from the board layout screen.
        root.post(() -> BoardLayouts.loadAll(this, root.getWidth(), root.getHeight()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return key(keyCode, true) || super.onKeyDown(keyCode, event); }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) { return key(keyCode, false) || super.onKeyUp(keyCode, event); }

    private boolean key(int keyCode, boolean down) {
        // A zero bit marks an unmapped key, which is left to the platform.
        int bit = ControllerMap.keyBit(keyCode);
        if (bit == 0) return false;
        // Setting a bit that is already set changes nothing, so key-repeat downs resend the same
        // mask.
        keyMask = down ? keyMask | bit : keyMask & ~bit;
        nativeButtons(padMask | keyMask);
        // A mapped key can open or close the leaderboard, so the pad's mode is read back after the
        // engine has the new mask.
        pad.setLeaderboardMode(nativeLeaderboardSession() != 0);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected tells the items apart by these ids, 1 and 2, not by their titles.
        menu.add(0, 1, 0, "Board layout");
        menu.add(0, 2, 0, "Touch controls");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than 1 opens the pad editor, but only while no bar is shown, so selecting
        // it twice never stacks two bars.
        if (item.getItemId() == 1) startActivity(new Intent(this, BoardLayoutActivity.class));
        else if (padBar == null) editPad();
        return true;
    }

    private void editPad() {
        // The pad is switched to editing before the bar exists; the bar is added after the pad, so
        // it draws on top.
        pad.setEditing(true);
        float density = getResources().getDisplayMetrics().density;
        padBar = new LinearLayout(this);
        padBar.setGravity(Gravity.CENTER_VERTICAL);
        padBar.setBackgroundColor(0xee101821);
        TextView label = new TextView(this);
        label.setTextColor(0xffdbe3ef);
        label.setTextSize(12);
        // 8 dp of side padding, turned into pixels with the display density.
        label.setPadding(Math.round(8 * density), 0, Math.round(8 * density), 0);
        padBar.addView(label);
        // Shows the selected button's name and size, such as "A 110%" after one Larger.
        pad.setSelectionListener((text, percent) -> label.setText(text + " " + percent + "%"));
        // These strings are also the cases padAction switches on, so renaming a button means
        // changing both places.
        for (String name : new String[] {"Smaller", "Larger", "Reset", "Save"}) {
            Button button = new Button(this);
            button.setText(name);
            button.setTextSize(12);
            button.setAllCaps(false);
            button.setOnClickListener(v -> padAction(name));
            padBar.addView(button);
        }
        root.addView(padBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(48 * density), Gravity.TOP));
    }

    private void padAction(String name) {
        switch (name) {
            // Each press scales the selection by 10 percent: 100% becomes 110% with Larger, or 90%
            // with Smaller.
            case "Smaller": pad.resizeSelected(0.9f); break;
            case "Larger": pad.resizeSelected(1.1f); break;
            case "Reset": pad.resetToDefaults(); break;
            // Reached only by "Save": it stores the layout, leaves editing and removes the bar.
            // Clearing padBar lets the menu open the editor again.
            default:
                pad.saveLayout();
                pad.setEditing(false);
                root.removeView(padBar);
                padBar = null;
        }
    }

    /** Maps a view position into the engine's 512x448 screen, which fills the centred 4:3 box. */
    private static float engine(View view, float value, boolean vertical) {
        // The box is 90% of the view's height, or the height of a 4:3 box 90% as wide as the view,
        // whichever is smaller. At 1920x1080 that is min(972, 1296) = 972, so the box is 1296
        // wide. View x 312 then maps to 0 and x 1608 maps to 512.
        float boxHeight = Math.min(view.getHeight() * 0.9f, view.getWidth() * 0.9f * 3f / 4f);
        // The vertical offset at 1080 is (1080 − 972) / 2 = 54. The horizontal factor
        // 384/boxHeight equals 512 divided by the box width.
        return vertical ? (value - (view.getHeight() - boxHeight) * 0.5f) * 448f / boxHeight
            : (value - (view.getWidth() - boxHeight * 4f / 3f) * 0.5f) * 384f / boxHeight;
    }

    /**
     * Feeds the gesture of the menu or leaderboard that is up; the pad then gets the touch too,
     * and is in leaderboard mode while the engine shows the leaderboard.
     */
    private boolean touch(View view, MotionEvent event) {
        // Both sessions are read once, so the whole event is judged against one consistent pair.
        int menuSession = nativeMenuSession(), leaderboardSession = nativeLeaderboardSession();
        // The mode is set before the pad handles this event, since the pad runs after this
        // listener.
        pad.setLeaderboardMode(leaderboardSession != 0);
        int action = event.getActionMasked(), index = event.getActionIndex(), id = event.getPointerId(index);
        // A cancel, or a menu replaced since the gesture began, ends the gesture, so its release
        // cannot click in the new screen.
        if (action == MotionEvent.ACTION_CANCEL || menuGesture.session() != menuSession) menuGesture.cancel();
        if (action == MotionEvent.ACTION_CANCEL || leaderboardGesture.session() != leaderboardSession) leaderboardGesture.cancel();
        // These are the coordinates of the pointer the action concerns. MOVE events carry every
        // pointer, so that branch looks up each gesture's own pointer instead.
        float x = engine(view, event.getX(index), false), y = engine(view, event.getY(index), true);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // One gesture at a time, and the menu comes first. A finger that lands while a gesture
            // is active is ignored by both.
            if (menuSession != 0 && !menuGesture.active()) menuGesture.begin(menuSession, id, x, y);
            else if (leaderboardSession != 0 && !leaderboardGesture.active()) leaderboardGesture.begin(leaderboardSession, id, x, y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // findPointerIndex gives −1 when the gesture's pointer is not in this event; that
            // counts as zero rows.
            int m = event.findPointerIndex(menuGesture.pointer());
            int rows = m < 0 ? 0 : menuGesture.move(engine(view, event.getX(m), false), engine(view, event.getY(m), true));
            // move returns whole rows only, so most small moves send nothing.
            if (rows != 0) nativeMenuScroll(menuSession, rows);
            int l = event.findPointerIndex(leaderboardGesture.pointer());
            rows = l < 0 ? 0 : leaderboardGesture.move(engine(view, event.getX(l), false), engine(view, event.getY(l), true));
            if (rows != 0) nativeLeaderboardScroll(leaderboardSession, rows);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            // Only the finger that began the gesture can finish it. finish is true only for a tap,
            // which becomes a click at the release point.
            if (menuGesture.pointer() == id && menuGesture.finish(x, y)) nativeMenuClick(menuSession, x, y);
            // finish gives a button code, with 0 for no press.
            int button = leaderboardGesture.pointer() == id ? leaderboardGesture.finish(x, y) : 0;
            if (button != 0) nativeLeaderboardButton(leaderboardSession, button);
        }
        // Hides the pad at once when this touch opened the leaderboard.
        pad.setLeaderboardMode(nativeLeaderboardSession() != 0);
        // False passes the event on to the pad, which keeps its own mask up to date; in
        // leaderboard mode the pad presses nothing.
        return false;
    }
}
