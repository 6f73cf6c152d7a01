/*
 * Robolectric tests of the board layout screen: open() picks a profile through the screen's
 * spinner, drag() sends a down, move and up, and the assertions read the status text, the Save
 * button, the toast and the stored preferences. Views are found by child position, so the tests
 * rely on the screen's order. The spinner is child 1 of the root. In the editor, the canvas is
 * child 0 and the status text is child 2.
 */
package org.midetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardLayoutActivityTest {
    /** Opens the screen and picks the profile in its spinner; profiles above 2 use the whole view. */
    private static BoardLayoutActivity open(int profile) {
        BoardLayoutActivity activity = Robolectric.buildActivity(BoardLayoutActivity.class).setup().get();
        ((Spinner) root(activity).getChildAt(1)).setSelection(profile - 1);
        // Runs posted work, so the new profile is loaded and laid out before sizes are read.
        Screen.idle();
        return activity;
    }

    /**
     * The first child of the content frame is the group the screen set as its content.
     */
    private static ViewGroup root(BoardLayoutActivity activity) { return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0); }

    private static ViewGroup editor(BoardLayoutActivity activity) { return (ViewGroup) root(activity).getChildAt(0); }

    private static void drag(View view, float x, float y, float toX, float toY) {
        Screen.touch(view, MotionEvent.ACTION_DOWN, x, y);
        Screen.touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        Screen.touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void draggedAndSavedLayoutIsThereWhenTheScreenOpensAgain() {
        BoardLayoutActivity activity = open(3);
        View canvas = editor(activity).getChildAt(0);
        int w = canvas.getWidth(), h = canvas.getHeight();
        float[] pose = BoardLayouts.load(activity, 3, w, h).pose;
        // pose[3] and pose[4] are opponent 1's centre, as fractions of the canvas width and
        // height. halfWidth is half of 280/480 of pose[5] times the height.
        float x = pose[3] * w, y = pose[4] * h, halfWidth = 280f / 480f * pose[5] * h / 2;
        // Moves opponent 1 by 100 pixels to the right only.
        drag(canvas, x, y, x + 100, y);
        Screen.find(activity, "Save").performClick();

        // Profile 3's name sits at index 2 of NAMES.
        assertEquals("Saved: " + BoardLayouts.NAMES[2], ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        SharedPreferences prefs = activity.getSharedPreferences("dino_board_layouts_v1", 0);
        assertTrue(prefs.getBoolean("3.custom", false));
        // Positions are stored as fractions, so a 100-pixel move adds 100/w.
        assertEquals(pose[3] + 100f / w, prefs.getFloat("3.3", 0f), 1e-4f);

        // Opponent 1 now stands right of its default place: touching there selects it.
        BoardLayoutActivity again = open(3);
        View canvasAgain = editor(again).getChildAt(0);
        // This point lies 50 pixels beyond the default board's right edge but still inside the
        // moved board, which now reaches x + 100 + halfWidth.
        Screen.touch(canvasAgain, MotionEvent.ACTION_DOWN, x + halfWidth + 50, y);
        Screen.touch(canvasAgain, MotionEvent.ACTION_UP, x + halfWidth + 50, y);
        assertTrue(((TextView) editor(again).getChildAt(2)).getText().toString().startsWith("Opponent 1 |"));
    }

    @Test
    public void overlappingBoardsCannotBeSavedAndCancelCloses() {
        BoardLayoutActivity activity = open(3);
        View canvas = editor(activity).getChildAt(0);
        float[] pose = BoardLayouts.load(activity, 3, canvas.getWidth(), canvas.getHeight()).pose;
        // Drops opponent 1 onto the centre stored at pose[0] and pose[1], so the two boards
        // overlap.
        drag(canvas, pose[3] * canvas.getWidth(), pose[4] * canvas.getHeight(), pose[0] * canvas.getWidth(), pose[1] * canvas.getHeight());

        assertFalse(Screen.find(activity, "Save").isEnabled());
        assertEquals("Boards overlap - drag them apart before saving.", ((TextView) editor(activity).getChildAt(2)).getText().toString());
        Screen.find(activity, "Cancel").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveEditorTitleNamesTheProfileItSwitchesTo() {
        BoardLayoutActivity activity = Robolectric.buildActivity(BoardLayoutActivity.class).setup().get();
        // A live editor built directly, with profile 1 and listeners that do nothing; setProfile
        // must rewrite its title.
        BoardLayoutEditor live = new BoardLayoutEditor(activity, 1, true, state -> {}, saved -> {});
        activity.setContentView(live);
        live.setProfile(3);
        assertNotNull(Screen.find(activity, BoardLayouts.NAMES[2] + " | game keeps running"));
    }
}
