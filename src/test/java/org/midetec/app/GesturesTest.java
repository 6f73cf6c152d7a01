/*
 * Unit tests of MenuGesture and LeaderboardGesture on their own, with no Android views. They check
 * when begin accepts a touch, how move turns vertical travel into whole rows, and what finish
 * returns for taps and drags.
 */
package org.midetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GesturesTest {
    @Test
    public void menuTellsTapsFromDragsAndCarriesPartRows() {
        MenuGesture menu = new MenuGesture();
        menu.begin(1, 0, 100, 300);
        // Moves of a few units stay a tap, so finish reports a click.
        assertEquals(0, menu.move(105, 295));
        assertTrue(menu.finish(104, 306));

        menu.begin(1, 0, 100, 300);
        // 20 units gives no row and 40 gives one. Going back to the start gives −1, and a drag
        // never finishes as a click.
        assertEquals(0, menu.move(100, 280));
        assertEquals(1, menu.move(100, 260));
        assertEquals(-1, menu.move(100, 300));
        assertFalse(menu.finish(100, 300));

        menu.begin(1, 0, 100, 100);
        // Started at y 100, an 80-unit drag gives no rows.
        assertEquals(0, menu.move(100, 20));
    }

    @Test
    public void leaderboardScrollsItsListAndPressesOnlyWhereTheTouchStaysOnOneHalf() {
        LeaderboardGesture leaderboard = new LeaderboardGesture();
        // begin refuses x 20, y 399 and session 0, and reports that by returning false.
        assertFalse(leaderboard.begin(1, 0, 20, 300));
        assertFalse(leaderboard.begin(1, 0, 100, 399));
        assertFalse(leaderboard.begin(0, 0, 100, 300));

        assertTrue(leaderboard.begin(1, 0, 100, 300));
        // Rows count from where the touch began, so 80 units gives 2 rows and the further 22 adds
        // 1 from the carried remainder.
        assertEquals(2, leaderboard.move(100, 220));
        assertEquals(1, leaderboard.move(100, 198));

        leaderboard.begin(1, 0, 300, 419);
        // A touch that stays on the right half gives 256. One that crosses from 250 to 260 gives
        // 0, as does one that moved 14 units before lifting.
        assertEquals(256, leaderboard.finish(305, 425));
        leaderboard.begin(1, 0, 250, 419);
        assertEquals(0, leaderboard.finish(260, 419));
        leaderboard.begin(1, 0, 100, 419);
        leaderboard.move(100, 405);
        assertEquals(0, leaderboard.finish(100, 419));
    }
}
