/*
 * Tracks one pointer on a leaderboard screen. Vertical drags over the list band become whole-row
 * scroll steps, and taps in the bottom strip become a button code of 1 or 256. move and finish act
 * only after begin has accepted the touch, and finish always resets the state.
 */
package org.midetec.app;

final class LeaderboardGesture {
    private static final float ROW_HEIGHT = 34f;

    private int pointer = -1;
    private int session;
    /**
     * 0 while scrolling the list, 1 or 256 for a pressed button, and -1 once a press has moved too
     * far to count.
     */
    private int button;
    private float downX;
    private float downY;
    private float lastY;
    private float remainder;

    boolean active() { return pointer >= 0; }
    int pointer() { return pointer; }
    int session() { return session; }

    void cancel() {
        pointer = -1;
        session = 0;
        button = 0;
        remainder = 0f;
    }

    boolean begin(int leaderboardSession, int pointerId, float x, float y) {
        cancel();
        /* The list rows scroll; the strip below them holds two buttons split at x=256. */
        if (leaderboardSession == 0 || x < 26f || x >= 486f) return false;
        if (y >= 143f && y < 395f) button = 0;
        else if (y >= 403f && y < 435f) button = x < 256f ? 1 : 256;
        else return false;

        session = leaderboardSession;
        pointer = pointerId;
        downX = x;
        downY = lastY = y;
        return true;
    }

    int move(float x, float y) {
        if (!active()) return 0;
        if (button != 0) {
            if (Math.abs(x - downX) > 12f || Math.abs(y - downY) > 12f) button = -1;
            return 0;
        }
        // Upward finger movement gives positive rows and the sub-row leftover carries over; for
        // example, a 70-unit drag gives 2 rows and keeps 2.
        float delta = remainder + (lastY - y);
        lastY = y;
        int rows = (int) (delta / ROW_HEIGHT);
        remainder = delta - rows * ROW_HEIGHT;
        if (rows > 64) rows = 64;
        if (rows < -64) rows = -64;
        return rows;
    }

    int finish(float x, float y) {
        int result = 0;
        if (button > 0 && x >= 26f && x < 486f && y >= 403f && y < 435f) {
            int cell = x < 256f ? 1 : 256;
            // A press counts only if it is released on the same button within 12 units of where it
            // started.
            if (cell == button && Math.abs(x - downX) <= 12f && Math.abs(y - downY) <= 12f) {
                result = button;
            }
        }
        cancel();
        return result;
    }
}
