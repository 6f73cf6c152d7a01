/*
 * Follows one pointer on a menu and tells taps from drags. Drags that began in the list band
 * become row scroll steps of 34 units, capped at 8 rows per move. finish reports a click only if
 * the pointer never strayed more than 10 units.
 */
package org.midetec.app;

final class MenuGesture {
    private static final float RENDERER_ROW_HEIGHT = 34f;

    private int pointer = -1;
    private int session;
    private float downX;
    private float downY;
    private float lastY;
    private float remainder;
    private boolean dragged;

    int pointer() { return pointer; }
    boolean active() { return pointer >= 0; }
    int session() { return session; }

    void cancel() {
        pointer = -1;
        session = 0;
        remainder = 0f;
        dragged = false;
    }

    void begin(int menuSession, int pointerId, float x, float y) {
        cancel();
        session = menuSession;
        pointer = pointerId;
        downX = x;
        lastY = y;
        downY = y;
    }

    int move(float x, float y) {
        if (!active()) return 0;
        // Once set, dragged stays true until the gesture ends, so moving back to the start no
        // longer counts as a click.
        if (Math.abs(x - downX) > 10f || Math.abs(y - downY) > 10f) dragged = true;
        /* Only drags that started inside the list band (143..395) scroll it. */
        if (!dragged || downY < 143f || downY >= 395f) return 0;
        float delta = remainder + (lastY - y);
        lastY = y;
        // The cast truncates toward zero, so the leftover keeps its sign; for example, a 40-unit
        // upward move gives 1 row and leaves 6.
        int rows = (int) (delta / RENDERER_ROW_HEIGHT);
        remainder = delta - rows * RENDERER_ROW_HEIGHT;
        if (rows > 8) rows = 8;
        if (rows < -8) rows = -8;
        return rows;
    }

    boolean finish(float x, float y) {
        boolean isClick = active() && !dragged
            && Math.abs(x - downX) <= 10f && Math.abs(y - downY) <= 10f;
        cancel();
        return isClick;
    }
}
