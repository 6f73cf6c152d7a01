/*
 * Lets the user drag and pinch the boards of one layout profile inside a viewport, keeps every
 * board inside it, and refuses to save while any two boards overlap. The first real size in
 * onSizeChanged loads the stored layout into state and keeps a copy as original. Each edit runs
 * through fit to clamp the pose. notifyChanged then hands a copy to the Changed callback, and
 * refresh updates Save, the status line and the canvas. Cancel pushes original back to the
 * callback, and Save persists state before reporting through Finished.
 */
package org.midetec.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

final class BoardLayoutEditor extends FrameLayout {
    interface Changed { void apply(BoardLayouts.State state); }
    interface Finished { void close(boolean saved); }

    /**
     * When true, no background is set and the canvas draws outlines and labels only, without
     * fills.
     */
    private final boolean live;
    private final Changed changed;
    private final Finished closed;
    private final BoardCanvas canvas;
    private final TextView title;
    private final TextView status;
    private final CheckBox full;
    private final Button save;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF viewport = new RectF();

    private int profile;
    private int selected;
    /**
     * The layout as loaded; it is restored to the callback on cancel or profile switch and
     * replaced after a successful save.
     */
    private BoardLayouts.State original;
    private BoardLayouts.State state;
    /**
     * False until a layout is loaded for the current profile and size; fitting, refreshing,
     * drawing, touch and resize all return early until then.
     */
    private boolean ready;
    /**
     * Set while syncToggle changes the checkbox, so the listener ignores that programmatic change.
     */
    private boolean suppress;

    BoardLayoutEditor(Context context, int profile, boolean live, Changed changed, Finished closed) {
        super(context);
        this.profile = profile;
        this.live = live;
        this.changed = changed;
        this.closed = closed;
        setClickable(true);
        if (!live) setBackgroundColor(0xff122238);
        canvas = new BoardCanvas(context);
        addView(canvas, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setPadding(dp(6), 0, dp(6), 0);
        controls.setBackgroundColor(0xee101821);
        title = new TextView(context);
        title.setText(live ? BoardLayouts.NAMES[profile - 1] + " | game keeps running" : "Board layout preview");
        title.setTextColor(0xffdbe3ef);
        title.setTextSize(12);
        title.setPadding(dp(8), 0, dp(8), 0);
        controls.addView(title);
        full = new CheckBox(context);
        full.setText("Full screen");
        full.setTextColor(0xffdbe3ef);
        full.setTextSize(12);
        controls.addView(full);
        full.setOnCheckedChangeListener((b, on) -> {
            // Profiles above 2 are always full screen, so the toggle has no effect there.
            if (suppress || !ready || this.profile > 2) return;
            state.full = on;
            state.custom = true;
            fitAll();
            notifyChanged();
        });
        controls.addView(button("Smaller", () -> resize(0.9f)));
        controls.addView(button("Larger", () -> resize(1.1f)));
        controls.addView(button("Reset", () -> {
            // Reset passes full only for profiles above 2, so profiles 1 and 2 also return to the
            // boxed view.
            state = BoardLayouts.defaults(this.profile, getWidth(), getHeight(), this.profile > 2);
            selected = 0;
            syncToggle();
            notifyChanged();
        }));
        controls.addView(button("Cancel", this::cancel));
        save = button("Save", this::save);
        controls.addView(save);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(controls);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48), Gravity.TOP));

        status = new TextView(context);
        status.setTextColor(0xffdbe3ef);
        status.setTextSize(12);
        status.setGravity(Gravity.CENTER);
        status.setBackgroundColor(0xee101821);
        status.setPadding(dp(6), dp(5), dp(6), dp(5));
        addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    private Button button(String text, Runnable action) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setTextSize(12);
        b.setAllCaps(false);
        b.setOnClickListener(v -> action.run());
        return b;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Loading waits for a real size, because the defaults are computed from width and height.
        if (w <= 0 || h <= 0) return;
        // Only the first real size loads the layout; later size changes just refit the existing
        // poses.
        if (!ready) {
            original = BoardLayouts.load(getContext(), profile, w, h);
            state = original.copy();
            ready = true;
            syncToggle();
        }
        fitAll();
        refresh();
    }

    void setProfile(int p) {
        // Restores the previous profile's unsaved layout to the callback before switching.
        if (ready) changed.apply(original.copy());
        profile = p;
        if (live) title.setText(BoardLayouts.NAMES[p - 1] + " | game keeps running");
        selected = 0;
        ready = false;
        // The load is posted so it runs after the current event. If the width is still zero, ready
        // stays false and the next onSizeChanged does the load.
        post(() -> {
            if (getWidth() <= 0) return;
            original = BoardLayouts.load(getContext(), profile, getWidth(), getHeight());
            state = original.copy();
            ready = true;
            syncToggle();
            fitAll();
            refresh();
        });
    }

    private void syncToggle() {
        suppress = true;
        full.setChecked(state.full);
        full.setVisibility(profile <= 2 ? VISIBLE : GONE);
        suppress = false;
    }

    /**
     * In boxed mode, profiles 1 and 2 get a centered 4:3 box. For example, 1920x1080 gives bh =
     * min(972, 1296) = 972, bw = 1296 and the viewport (312, 54, 1608, 1026).
     */
    private void viewBounds() {
        float w = getWidth(), h = getHeight();
        if (profile <= 2 && !state.full) {
            float bh = Math.min(h * 0.9f, w * 0.9f * 3f / 4f);
            float bw = bh * 4f / 3f;
            viewport.set((w-bw)*.5f, (h-bh)*.5f, (w+bw)*.5f, (h+bh)*.5f);
        } else viewport.set(0, 0, w, h);
    }

    /**
     * Fraction of viewport height kept above each board in profiles above 2: 8 source rows, at
     * least 2.5%. At 1920x1080 that is 288 rows, so 8/288 ≈ 0.028.
     */
    private float header() { return profile > 2 ? Math.max(.025f, 8f / sourceRows()) : 0f; }

    private float sourceRows() {
        if (profile <= 2 && !state.full) return 224f;
        // Rows follow the aspect as height*512/width, clamped to 128..384. A computed 224 becomes
        // 226, so this branch never returns the boxed value.
        int rows = Math.max(128, Math.min(384, getHeight() * 512 / Math.max(1, getWidth())));
        if (rows == 224) rows = 226;
        return rows;
    }

    private float aspect(int index) {
        // A board's pixel width is this factor times its pixel height; the first board of profiles
        // above 2 is 14/13 wider.
        float grid = profile > 2 && index == 0 ? 14f / 13f : 1f;
        return (280f / 480f) * grid;
    }

    /**
     * Works in viewport fractions: the height is clamped to at least 0.12, then the center is
     * clamped so the whole board, header included, stays inside.
     */
    private void fit(int index) {
        viewBounds();
        float vw = viewport.width(), vh = Math.max(1f, viewport.height());
        float headerHeight = header();
        int p = index * 3;
        // (vw/vh)/aspect is the height at which the board's width fills the viewport; at 16:9 that
        // is about 3.05, so 1 - header is the real cap.
        float maxHeight = Math.min(1f - headerHeight, (vw / vh) / aspect(index));
        state.pose[p + 2] = clamp(state.pose[p + 2], .12f, maxHeight);
        float h = state.pose[p + 2];
        float w = aspect(index) * h / (vw / vh);
        state.pose[p] = clamp(state.pose[p], w * .5f, 1f - w * .5f);
        state.pose[p + 1] = clamp(state.pose[p + 1], headerHeight + h * .5f, 1f - h * .5f);
    }

    private void fitAll() {
        if (!ready) return;
        for (int i = 0; i < BoardLayouts.count(profile); i++) fit(i);
    }

    /**
     * With header true, the top is raised by the header band so overlap checks include it.
     */
    private RectF rect(int index, boolean header) {
        viewBounds();
        int p = index * 3;
        float h = state.pose[p + 2] * viewport.height();
        float w = aspect(index) * h;
        float cx = viewport.left + state.pose[p] * viewport.width();
        float cy = viewport.top + state.pose[p + 1] * viewport.height();
        return new RectF(cx - w * .5f, cy - h * .5f - (header ? header() * viewport.height() : 0f), cx + w * .5f, cy + h * .5f);
    }

    /**
     * Each pair is compared with headers included; the one-pixel inset on both sides means
     * overlaps of up to two pixels are tolerated.
     */
    private boolean overlap() {
        for (int i = 0; i < BoardLayouts.count(profile); i++) for (int j = i + 1; j < BoardLayouts.count(profile); j++) {
            RectF a = rect(i, true), b = rect(j, true);
            a.inset(1, 1);
            b.inset(1, 1);
            if (RectF.intersects(a, b)) return true;
        }
        return false;
    }

    private void refresh() {
        if (!ready) return;
        boolean bad = overlap();
        save.setEnabled(!bad);
        status.setText(bad ? "Boards overlap - drag them apart before saving."
            : (selected == 0 ? "Your board" : "Opponent " + selected)
                + " | drag to move | pinch or use Smaller / Larger | Save keeps this mode only");
        canvas.invalidate();
    }

    private void notifyChanged() {
        if (!ready) return;
        fitAll();
        // A copy is passed so the receiver cannot alter the working state.
        changed.apply(state.copy());
        refresh();
    }

    private void resize(float factor) {
        if (!ready) return;
        state.custom = true;
        // Heights multiply, so pinch factors and the 0.9/1.1 buttons compound until fit caps them.
        state.pose[selected * 3 + 2] *= factor;
        fit(selected);
        notifyChanged();
    }

    void cancel() {
        if (ready) changed.apply(original.copy());
        closed.close(false);
    }

    private void save() {
        if (!ready || overlap()) return;
        // If the commit fails, the editor stays open with its edits.
        if (!BoardLayouts.save(getContext(), state)) {
            Toast.makeText(getContext(), "Layout could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        changed.apply(state.copy());
        // Becomes the new baseline, so a later cancel no longer reverts past this save.
        original = state.copy();
        Toast.makeText(getContext(), "Saved: " + BoardLayouts.NAMES[profile - 1], Toast.LENGTH_SHORT).show();
        closed.close(true);
    }

    private static float clamp(float value, float low, float high) { return Math.max(low, Math.min(high, value)); }

    private final class BoardCanvas extends View {
        private final ScaleGestureDetector pinch;
        private int pointer = -1;
        /**
         * Offset from the finger to the board center at touch down, which keeps the board from
         * jumping under the finger.
         */
        private float dx, dy;

        BoardCanvas(Context context) {
            super(context);
            pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override public boolean onScale(ScaleGestureDetector d) {
                    resize(d.getScaleFactor());
                    return true;
                }
            });
        }

        @Override protected void onDraw(Canvas c) {
            if (!ready) return;
            boolean bad = overlap();
            viewBounds();
            if (!live) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xff1c3550);
                c.drawRect(viewport, paint);
            }
            // Boards are drawn from last to first, so board 0 is painted on top; while any pair
            // overlaps, every outline uses the warning color.
            for (int i = BoardLayouts.count(profile) - 1; i >= 0; i--) {
                RectF r = rect(i, false);
                if (!live) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(i == 0 ? 0xff315475 : 0xff24425c);
                    c.drawRect(r, paint);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(i == selected ? 3 : 1));
                paint.setColor(bad ? 0xfff1a0aa : (i == selected ? 0xffffd166 : 0xff7dd9e8));
                c.drawRect(r, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(dp(13));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                c.drawText(i == 0 ? "YOU" : "OPPONENT " + i, r.left + dp(5), r.top + dp(18), paint);
            }
        }

        @Override public boolean onTouchEvent(MotionEvent e) {
            if (!ready) return true;
            pinch.onTouchEvent(e);
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                pointer = -1;
                // Hit testing runs from board 0 up, matching the draw order, so the topmost drawn
                // board wins; header bands are not hit.
                for (int i = 0; i < BoardLayouts.count(profile); i++) if (rect(i, false).contains(e.getX(), e.getY())) {
                    selected = i;
                    pointer = e.getPointerId(0);
                    break;
                }
                // A touch outside every board keeps the previous selection and starts no drag.
                if (pointer < 0) return true;
                viewBounds();
                dx = e.getX() - (viewport.left + state.pose[selected * 3] * viewport.width());
                dy = e.getY() - (viewport.top + state.pose[selected * 3 + 1] * viewport.height());
                refresh();
            } else if (action == MotionEvent.ACTION_MOVE && !pinch.isInProgress() && e.getPointerCount() == 1) {
                int index = e.findPointerIndex(pointer);
                if (index >= 0) {
                    viewBounds();
                    state.custom = true;
                    // The new center is the finger position minus the grab offset, converted to
                    // viewport fractions; fit then pulls it back inside.
                    state.pose[selected * 3] = (e.getX(index) - dx - viewport.left) / Math.max(1f, viewport.width());
                    state.pose[selected * 3 + 1] = (e.getY(index) - dy - viewport.top) / Math.max(1f, viewport.height());
                    fit(selected);
                    notifyChanged();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_UP) pointer = -1;
            return true;
        }
    }
}
