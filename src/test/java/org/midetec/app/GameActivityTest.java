/*
 * Robolectric tests of the game screen end to end: touches go through Screen onto the pad view,
 * and what the engine received is read back through Engine and GameActivity's session queries. The
 * helpers rebuild the geometry GameActivity and TouchPad use, such as the pad's default place for
 * A and the centred 4:3 box the engine's screen fills. A change to either means changing the
 * helpers too.
 */
package org.midetec.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
    /**
     * POINTER_DOWN with pointer index 1 in the index bits: a second finger landing.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private ActivityController<GameActivity> controller;

    private GameActivity start() {
        // setup runs create, start and resume. idle() then runs the layout load that onResume
        // posts.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        Screen.idle();
        return controller.get();
    }

    private static View pad(GameActivity activity) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** The centre and size of A in TouchPad's default layout; B stands one size right and up. */
    private static float[] buttonA(View pad) {
        // At 1920x1080 the box is min(1728, 1296) = 1296 wide, so hudX = 312. unit = min(120,
        // max(97.5, 77.1)) = 97.5, which puts A at (1754.25, 963).
        float w = pad.getWidth(), h = pad.getHeight(), hudX = (w - Math.min(w * 0.9f, h * 1.2f)) * 0.5f;
        float unit = Math.min(h / 9f, Math.max(hudX / 3.2f, h / 14f));
        return new float[] {w - Math.max(unit * 1.7f, hudX * 0.5f), h - unit * 1.2f, unit};
    }

    /** Touches given in the engine's 512x448 screen, which fills the pad's centred 4:3 box. */
    private static void engineTouch(View pad, int action, float... xy) {
        // 0.675 is 0.9 × 3/4, the same box GameActivity.engine uses.
        float boxHeight = Math.min(pad.getHeight() * 0.9f, pad.getWidth() * 0.675f), boxWidth = boxHeight * 4f / 3f;
        float[] view = new float[xy.length];
        for (int i = 0; i < xy.length; i += 2) {
            // This is the inverse of GameActivity.engine: engine x 0 maps to the box's left edge
            // and 512 to its right edge.
            view[i] = (pad.getWidth() - boxWidth) / 2 + xy[i] * boxWidth / 512f;
            view[i + 1] = (pad.getHeight() - boxHeight) / 2 + xy[i + 1] * boxHeight / 448f;
        }
        Screen.touch(pad, action, view);
    }

    private static void tap(View pad, float x, float y) {
        engineTouch(pad, DOWN, x, y);
        engineTouch(pad, UP, x, y);
    }

    @Test
    public void padTouchesReachTheEngineWithinTheSlopMargin() {
        View pad = pad(start());
        float[] a = buttonA(pad);
        Screen.touch(pad, DOWN, a[0], a[1]);
        assertEquals(1, Engine.buttons());
        Screen.touch(pad, UP, a[0], a[1]);
        assertEquals(0, Engine.buttons());
        // Half a size plus 10 pixels below A's centre is outside the button but inside the margin
        // it still answers.
        Screen.touch(pad, DOWN, a[0], a[1] + a[2] / 2 + 10);
        assertEquals(1, Engine.buttons());
        Screen.touch(pad, UP, a[0], a[1] + a[2] / 2 + 10);
        assertEquals(0, Engine.buttons());
    }

    @Test
    public void padMaskFollowsEveryFingerAndTheTopButton() {
        GameActivity activity = start();
        View pad = pad(activity);
        float[] a = buttonA(pad);
        Screen.touch(pad, DOWN, a[0], a[1]);
        // Finger 0 stays on A while finger 1 lands on B, whose bit is 256.
        Screen.touch(pad, SECOND_DOWN, a[0], a[1], a[0] + a[2], a[1] - a[2]);
        assertEquals(1 | 256, Engine.buttons());
        // POINTER_UP with no index bits lifts finger 0 (A), leaving only B.
        Screen.touch(pad, MotionEvent.ACTION_POINTER_UP, a[0], a[1], a[0] + a[2], a[1] - a[2]);
        assertEquals(256, Engine.buttons());
        Screen.touch(pad, UP, a[0] + a[2], a[1] - a[2]);
        assertEquals(0, Engine.buttons());

        // B laid over A: B, drawn later, takes the touch.
        activity.getSharedPreferences("dino_touch_layout_v1", Context.MODE_PRIVATE).edit()
            .putFloat("b.x", a[0] / pad.getWidth()).putFloat("b.y", a[1] / pad.getHeight()).commit();
        pad = pad(start());
        Screen.touch(pad, DOWN, a[0], a[1]);
        assertEquals(256, Engine.buttons());
        Screen.touch(pad, UP, a[0], a[1]);
    }

    @Test
    public void mappedKeysReachTheEngineAndOthersGoToTheActivity() {
        GameActivity activity = start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(1, Engine.buttons());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(0, Engine.buttons());
        // Back has no bit, so it goes to Activity and finishes the screen without touching the
        // mask.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, Engine.buttons());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editedPadIsThereAtTheNextStart() {
        GameActivity activity = start();
        View pad = pad(activity);
        float[] a = buttonA(pad);
        float x = a[0] - 400, y = a[1] - 300;
        // Item 2 opens the pad editor. Its label starts with no button selected.
        shadowOf(activity).clickMenuItem(2);
        TextView label = (TextView) Screen.find(activity, "Select a button 100%");
        Screen.touch(pad, DOWN, a[0], a[1]);
        Screen.touch(pad, MOVE, x, y);
        Screen.touch(pad, UP, x, y);
        assertEquals("A 100%", label.getText().toString());
        Screen.find(activity, "Larger").performClick();
        assertEquals("A 110%", label.getText().toString());
        Screen.find(activity, "Save").performClick();
        // Save removes the whole bar, so no view with that text is left.
        assertNull(Screen.find(activity, "Save"));

        activity = start();
        pad = pad(activity);
        // After a restart, A answers at the spot it was dragged to, so the edited layout was saved
        // and loaded again.
        Screen.touch(pad, DOWN, x, y);
        assertEquals(1, Engine.buttons());
        Screen.touch(pad, UP, x, y);
        shadowOf(activity).clickMenuItem(2);
        Screen.touch(pad, DOWN, x, y);
        Screen.touch(pad, UP, x, y);
        assertNotNull(Screen.find(activity, "A 110%"));
    }

    @Test
    public void savedBoardLayoutsReachTheEngineAtStartAndAfterTheLayoutScreen() {
        // Saved before start, so the first resume must send this pose.
        BoardLayouts.State second = BoardLayouts.defaults(2, 1920, 1080, false);
        second.custom = true;
        second.pose[0] = 0.31f;
        BoardLayouts.save(RuntimeEnvironment.getApplication(), second);
        GameActivity activity = start();
        assertArrayEquals(second.pose, Engine.layout(2), 0f);

        shadowOf(activity).clickMenuItem(1);
        assertEquals(BoardLayoutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Saving while the screen is stopped and then resuming checks that onResume, not onCreate,
        // reloads the layouts.
        controller.pause().stop();
        BoardLayouts.State first = BoardLayouts.defaults(1, 1920, 1080, false);
        first.custom = true;
        first.pose[0] = 0.32f;
        BoardLayouts.save(activity, first);
        controller.restart().resume();
        Screen.idle();
        assertArrayEquals(first.pose, Engine.layout(1), 0f);
    }

    @Test
    public void menuDragAndTapOpenTheLeaderboardWhereThePadIsDeadAndTheStripPresses() {
        View pad = pad(start());
        // The engine starts with a menu open.
        assertNotEquals(0, GameActivity.nativeMenuSession());
        // A 40-unit upward drag on the menu scrolls it, and the tap that follows opens the
        // leaderboard.
        engineTouch(pad, DOWN, 256, 300);
        engineTouch(pad, MOVE, 256, 260);
        engineTouch(pad, UP, 256, 260);
        tap(pad, 256, 150);
        int leaderboard = GameActivity.nativeLeaderboardSession();
        assertNotEquals(0, leaderboard);
        engineTouch(pad, DOWN, 256, 300);
        engineTouch(pad, MOVE, 256, 230);
        engineTouch(pad, UP, 256, 230);

        float[] a = buttonA(pad);
        // B's spot on the pad sends nothing while the leaderboard is up.
        Screen.touch(pad, DOWN, a[0] + a[2], a[1] - a[2]);
        assertEquals(0, Engine.buttons());
        Screen.touch(pad, UP, a[0] + a[2], a[1] - a[2]);
        assertEquals(leaderboard, GameActivity.nativeLeaderboardSession());

        // A tap on the right half of the bottom strip presses it, which closes the leaderboard and
        // brings the menu back.
        tap(pad, 300, 419);
        assertEquals(0, GameActivity.nativeLeaderboardSession());
        assertNotEquals(0, GameActivity.nativeMenuSession());
    }

    @Test
    public void pressHeldWhileTheLeaderboardChangesCountsForNothing() {
        GameActivity activity = start();
        View pad = pad(activity);
        tap(pad, 256, 143 + 34 + 17);
        assertNotEquals(0, GameActivity.nativeLeaderboardSession());
        // Finger 0 goes down on the strip under the first leaderboard and stays there while a key
        // and a second finger replace it.
        engineTouch(pad, DOWN, 100, 419);
        // B on a gamepad goes back to the menu; a second finger opens a new leaderboard there.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        engineTouch(pad, SECOND_DOWN, 100, 419, 256, 143 + 34 + 17);
        engineTouch(pad, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 419, 256, 143 + 34 + 17);
        int leaderboard = GameActivity.nativeLeaderboardSession();
        assertNotEquals(0, leaderboard);
        // Lifting the old finger under the new leaderboard must press nothing, so the session
        // stays the same.
        engineTouch(pad, UP, 100, 419);
        assertEquals(leaderboard, GameActivity.nativeLeaderboardSession());
        tap(pad, 300, 419);
    }
}
