/*
 * Tests the store behind BoardLayouts against the app's shared preferences. The tests check that a
 * saved pose counts only when its state is marked custom, that profiles above 2 always load as
 * full screen, and that stored values that are not finite fall back to the defaults one index at a
 * time.
 */
package org.midetec.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoardLayoutsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedPosesCountOnlyWhenCustomAndProfilesAboveTwoAreFullScreen() {
        BoardLayouts.State state = BoardLayouts.defaults(1, 1920, 1080, false);
        float[] defaults = state.pose.clone();
        state.pose[0] = 0.3f;
        // The state is not custom yet, so the changed pose[0] must not come back from load.
        BoardLayouts.save(context, state);
        assertArrayEquals(defaults, BoardLayouts.load(context, 1, 1920, 1080).pose, 0f);

        state.custom = true;
        state.full = true;
        // Once the state is custom, both the pose and the full flag are kept for profile 1.
        BoardLayouts.save(context, state);
        assertEquals(0.3f, BoardLayouts.load(context, 1, 1920, 1080).pose[0], 0f);
        assertTrue(BoardLayouts.load(context, 1, 1920, 1080).full);

        BoardLayouts.State third = BoardLayouts.defaults(3, 1920, 1080, false);
        assertTrue(third.full);
        third.full = false;
        third.custom = true;
        BoardLayouts.save(context, third);
        // Profile 3 loads as full even though false was saved. Profile 2, saved never, stays not
        // full.
        assertTrue(BoardLayouts.load(context, 3, 1920, 1080).full);
        assertFalse(BoardLayouts.load(context, 2, 1920, 1080).full);
    }

    @Test
    public void nanAndInfiniteStoredValuesAreDropped() {
        float[] defaults = BoardLayouts.defaults(2, 1920, 1080, false).pose;
        // Keys are "<id>.custom" and "<id>.<index>"; this writes them by hand to store values save
        // would not produce.
        context.getSharedPreferences("dino_board_layouts_v1", Context.MODE_PRIVATE).edit()
            .putBoolean("2.custom", true).putFloat("2.0", Float.NaN).putFloat("2.1", Float.POSITIVE_INFINITY).putFloat("2.2", 0.5f).commit();
        float[] pose = BoardLayouts.load(context, 2, 1920, 1080).pose;
        // Indices 0 and 1 fall back to their defaults, while the finite 0.5 at index 2 is kept.
        assertEquals(defaults[0], pose[0], 0f);
        assertEquals(defaults[1], pose[1], 0f);
        assertEquals(0.5f, pose[2], 0f);
    }
}
