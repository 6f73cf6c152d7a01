/*
 * Draws an on-screen gamepad and turns touches into a bitmask of pressed buttons. The controls are
 * rebuilt in onSizeChanged, so the list stays empty until the view has a size. Each control's
 * center is kept as a fraction of the view size and is persisted in SharedPreferences. During
 * play, every touch event recomputes the mask from all active pointers and reports it to
 * MaskListener only when it changes. In editing mode, touches select and drag controls,
 * resizeSelected scales the selected one, and saveLayout stores the result.
 */
package org.midetec.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public final class TouchPad extends View {
    /**
     * Keys in this preference file are a control id followed by ".x", ".y" or ".scale".
     */
    private static final String PREFS = "dino_touch_layout_v1";

    public interface MaskListener {
        void onMaskChanged(int mask);
    }
    public interface SelectionListener {
        void onSelectionChanged(String label, int percent);
    }

    /**
     * nx and ny hold the control's center as fractions of the view width and height. rect is its
     * pixel bounds, which updateRect recomputes, and bit is the value OR'd into the pressed mask.
     */
    private static final class Control {
        final String id; final String label; final int bit;
        final float defaultX; final float defaultY; final float baseWidth; final float baseHeight;
        float nx; float ny; float scale = 1f; final RectF rect = new RectF();
        Control(String id, String label, int bit, float defaultX, float defaultY, float baseWidth, float baseHeight, int width, int height) {
            this.id = id; this.label = label; this.bit = bit;
            // Pixel defaults become fractions here, so width and height must be nonzero. For
            // example, x = 165.75 on a 1920-wide view gives about 0.0863.
            this.defaultX = defaultX / width; this.defaultY = defaultY / height;
            this.baseWidth = baseWidth; this.baseHeight = baseHeight;
            nx = this.defaultX; ny = this.defaultY;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Control> controls = new ArrayList<>();
    private final SharedPreferences preferences;
    private final MaskListener maskListener;
    private SelectionListener selectionListener;
    private boolean editing;
    // While the leaderboard is shown, the pad is hidden and ignores touches
    // unless the layout is being edited.
    private boolean leaderboardMode;
    /**
     * selected is an index into controls, or -1 for none. dragPointer is a pointer id, not a
     * pointer index.
     */
    private int selected = -1;
    private int dragPointer = -1;
    private int pressedMask;
    /**
     * dragDx and dragDy hold the offset from the finger to the control's center, so a dragged
     * control does not jump under the finger.
     */
    private float dragDx;
    private float dragDy;
    private float unit;

    public TouchPad(Context context, MaskListener listener) {
        super(context);
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        maskListener = listener;
        setFocusable(false);
        setClickable(true);
    }

    public void setLeaderboardMode(boolean lb) {
        if (leaderboardMode == lb) return;
        leaderboardMode = lb;
        clearPressed();
        invalidate();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // Releasing held bits here stops the game from seeing a button stuck down while the layout
        // is edited.
        dragPointer = -1;
        clearPressed();
        invalidate();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
        // The current selection is pushed at once, so a new listener starts with the right state.
        notifySelection();
    }

    private static float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    private void add(String id, String label, int bit, float x, float y, float baseWidth, float baseHeight, int width, int height) {
        Control control = new Control(id, label, bit, x, y, baseWidth, baseHeight, width, height);
        // Saved values override the defaults. The scale is clamped to 0.55 to 2.50, and saved
        // positions are pulled back inside the view by updateRect.
        control.nx = preferences.getFloat(id + ".x", control.defaultX);
        control.ny = preferences.getFloat(id + ".y", control.defaultY);
        control.scale = clamp(preferences.getFloat(id + ".scale", 1f), 0.55f, 2.50f);
        controls.add(control); updateRect(control);
    }

    private void updateRect(Control control) {
        int width = getWidth(), height = getHeight();
        // Before layout the rect is left unchanged.
        if (width <= 0 || height <= 0) return;
        float rectWidth = control.baseWidth * control.scale;
        float rectHeight = control.baseHeight * control.scale;
        // The center is clamped so the rect stays inside the view. If the rect is wider than the
        // view, both bounds become width/2. For example, width 1000, rectWidth 100 and nx 0.98
        // give 980, which is clamped to 950, so nx becomes 0.95.
        float centerX = clamp(control.nx * width, Math.min(rectWidth * 0.5f, width * 0.5f), Math.max(width - rectWidth * 0.5f, width * 0.5f));
        float centerY = clamp(control.ny * height, Math.min(rectHeight * 0.5f, height * 0.5f), Math.max(height - rectHeight * 0.5f, height * 0.5f));
        // The clamped position is written back so that saveLayout stores what is actually drawn.
        control.nx = centerX / width; control.ny = centerY / height;
        control.rect.set(centerX - rectWidth * 0.5f, centerY - rectHeight * 0.5f,
                         centerX + rectWidth * 0.5f, centerY + rectHeight * 0.5f);
    }

    private void buildDefaultControls(boolean keepEditorScale) {
        int width = getWidth(); int height = getHeight();
        if (width <= 0 || height <= 0) return;
        // screenWidth is 90% of the width, capped at a 4:3 area based on 90% of the height. hudX
        // is the margin left on each side.
        float screenWidth = Math.min(width * 0.90f, 0.90f * height * 4f / 3f);
        float hudX = (width - screenWidth) * 0.5f;
        // For example, 1920x1080 gives screenWidth = min(1728, 1296) = 1296, hudX = 312, unit =
        // min(120, max(97.5, 77.1)) = 97.5, and left = max(165.75, 156) = 165.75.
        unit = Math.min(height / 9f, Math.max(hudX / 3.2f, height / 14f));
        float left = Math.max(unit * 1.70f, hudX * 0.50f);
        // The control cluster sits 2.2 units above the bottom edge, and the right-hand group
        // mirrors the left-hand one.
        float centerY = height - unit * 2.2f;
        float right = width - left;
        // Each rebuild reloads positions and scales from preferences, so any edits made after the
        // last saveLayout are replaced by the stored values.
        controls.clear();
        // Each bit is a distinct power of two, so combined presses stay separable. For example, UP
        // plus A gives 16 | 1 = 17.
        add("up", "UP", 16, left, centerY - unit, unit, unit, width, height);
        add("down", "DOWN", 32, left, centerY + unit, unit, unit, width, height);
        add("left", "LEFT", 64, left - unit, centerY, unit, unit, width, height);
        add("right", "RIGHT", 128, left + unit, centerY, unit, unit, width, height);
        add("a", "A", 1, right, centerY + unit, unit, unit, width, height);
        add("b", "B", 256, right + unit, centerY, unit, unit, width, height);
        add("r", "RAISE", 2048, right, centerY - unit * 2.4f, unit * 1.8f, unit * 0.7f, width, height);
        add("target", "TARGET", 16384, right, centerY - unit, unit * 1.8f, unit * 0.8f, width, height);
        add("back", "BACK", 4, width * 0.44f, height - unit * 0.6f, unit * 1.8f, unit * 0.7f, width, height);
        add("start", "START", 8, width * 0.56f, height - unit * 0.6f, unit * 1.8f, unit * 0.7f, width, height);
        // A reset restores default positions and scales in memory only. The preferences keep the
        // old layout until saveLayout runs.
        if (!keepEditorScale) for (Control control : controls) { control.nx = control.defaultX; control.ny = control.defaultY; control.scale = 1f; updateRect(control); }
        // Indices refer to the rebuilt list, so the old selection is dropped.
        selected = -1; notifySelection(); invalidate();
    }

    @Override protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight); buildDefaultControls(true);
    }

    public void resetToDefaults() { buildDefaultControls(false); }

    /**
     * Positions are stored as fractions, so a saved layout still applies after the view size
     * changes. apply() writes in the background.
     */
    public void saveLayout() {
        SharedPreferences.Editor editor = preferences.edit();
        for (Control control : controls) {
            editor.putFloat(control.id + ".x", control.nx);
            editor.putFloat(control.id + ".y", control.ny);
            editor.putFloat(control.id + ".scale", control.scale);
        }
        editor.apply();
    }

    public void resizeSelected(float factor) {
        if (selected < 0 || selected >= controls.size()) return;
        Control control = controls.get(selected);
        control.scale = clamp(control.scale * factor, 0.55f, 2.50f);
        updateRect(control); notifySelection(); invalidate();
    }

    public void clearPressed() {
        // The listener hears only actual changes, but the view is redrawn either way.
        if (pressedMask != 0) { pressedMask = 0; if (maskListener != null) maskListener.onMaskChanged(0); }
        invalidate();
    }

    private void notifySelection() {
        if (selectionListener == null) return;
        if (selected >= 0 && selected < controls.size()) {
            Control control = controls.get(selected);
            selectionListener.onSelectionChanged(control.label, Math.round(control.scale * 100f));
        } else selectionListener.onSelectionChanged("Select a button", 100);
    }

    private int controlAt(float x, float y) {
        // Searching from the end gives overlapping touches to the control added last, which is
        // also the one drawn on top.
        for (int index = controls.size() - 1; index >= 0; index--)
            if (controls.get(index).rect.contains(x, y)) return index;
        return -1;
    }

    private int gameplayControlAt(float x, float y) {
        int exact = controlAt(x, y);
        if (exact >= 0) return exact;

        // Touches that miss every rect still count if they fall within a slop distance of an edge.
        // The slop is 20% of the rect's smaller side, kept between 8 and 18 dp. For example, at
        // density 2 a 100x100 rect gives clamp(20, 16, 36) = 20 px.
        float density = getResources().getDisplayMetrics().density;
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        float bestCenterDistance = Float.MAX_VALUE;
        for (int index = controls.size() - 1; index >= 0; index--) {
            RectF rect = controls.get(index).rect;
            float maxSlop = clamp(Math.min(rect.width(), rect.height()) * 0.20f, 8f * density, 18f * density);
            // dx and dy are zero along any axis where the point lies within the rect, so distance
            // is the squared gap to the nearest edge.
            float dx = Math.max(0f, Math.max(rect.left - x, x - rect.right));
            float dy = Math.max(0f, Math.max(rect.top - y, y - rect.bottom));
            float distance = dx * dx + dy * dy;
            if (distance > maxSlop * maxSlop) continue;
            float cx = x - rect.centerX();
            float cy = y - rect.centerY();
            float centerDistance = cx * cx + cy * cy;
            // The nearest edge wins, and ties go to the nearer center. A full tie keeps the higher
            // index, because the loop runs backwards and the comparison is strict.
            if (distance < bestDistance || (distance == bestDistance && centerDistance < bestCenterDistance)) {
                best = index; bestDistance = distance; bestCenterDistance = centerDistance;
            }
        }
        return best;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (leaderboardMode && !editing) return;
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int index = 0; index < controls.size(); index++) {
            Control control = controls.get(index);
            paint.setStyle(Paint.Style.FILL);
            // In editing mode every control gets the same fill. Otherwise a control is highlighted
            // when its bit is in pressedMask.
            paint.setColor(editing ? 0xC02D4054 : (pressedMask & control.bit) != 0 ? 0xC0457080 : 0x97080D14);
            canvas.drawRoundRect(control.rect, unit * 0.18f, unit * 0.18f, paint);
            if (editing && index == selected) {
                paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(Math.max(2f, unit * 0.045f));
                paint.setColor(0xFF7DD9E8); canvas.drawRoundRect(control.rect, unit * 0.18f, unit * 0.18f, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            // A, B and TARGET get their own label colors, and all other labels share one.
            paint.setColor(control.bit == 1 ? 0xFF96E3B2 : control.bit == 256 ? 0xFFF1A0AA : control.bit == 16384 ? 0xFFF1CB72 : 0xFFDBE3EF);
            // Text is fitted to 38% of the height and to the width divided by the label length,
            // with a floor of 9px. For example, "TARGET" has 6 letters, giving a divisor of
            // max(2.1, 3.9) = 3.9.
            float size = Math.min(control.rect.height() * 0.38f, control.rect.width() / Math.max(2.1f, control.label.length() * 0.65f));
            paint.setTextSize(Math.max(9f, size));
            // Offsetting the baseline by half of ascent plus descent centers the text vertically.
            canvas.drawText(control.label, control.rect.centerX(), control.rect.centerY() - (paint.ascent() + paint.descent()) * 0.5f, paint);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (leaderboardMode && !editing) { // board up, not editing: pad is dead.
            clearPressed(); return true;
        }
        if (editing) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Each new first touch replaces the selection, so tapping empty space deselects.
                selected = controlAt(event.getX(), event.getY());
                dragPointer = selected >= 0 ? event.getPointerId(0) : -1;
                if (selected >= 0) { Control control = controls.get(selected); dragDx = control.rect.centerX() - event.getX(); dragDy = control.rect.centerY() - event.getY(); }
                notifySelection(); invalidate();
            } else if (action == MotionEvent.ACTION_MOVE && dragPointer != -1 && selected >= 0) {
                int index = event.findPointerIndex(dragPointer);
                if (index >= 0) {
                    Control control = controls.get(selected);
                    // Math.max(1f, ...) keeps the division defined before layout, and updateRect
                    // then clamps the new position.
                    control.nx = (event.getX(index) + dragDx) / Math.max(1f, getWidth());
                    control.ny = (event.getY(index) + dragDy) / Math.max(1f, getHeight());
                    updateRect(control); invalidate();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || (action == MotionEvent.ACTION_POINTER_UP && event.getPointerId(event.getActionIndex()) == dragPointer)) dragPointer = -1;
            return true;
        }

        // On ACTION_POINTER_UP the lifting pointer is still in the event, so its index is skipped.
        int removed = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int mask = 0;
        // UP and CANCEL leave the mask at 0, which releases everything. Every other action
        // rebuilds the mask from all pointers, so sliding a finger between controls changes the
        // mask.
        if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) for (int index = 0; index < event.getPointerCount(); index++) {
            if (index == removed) continue;
            int control = gameplayControlAt(event.getX(index), event.getY(index));
            if (control >= 0) mask |= controls.get(control).bit;
        }
        // Listeners are called only when the set of pressed bits changes.
        if (pressedMask != mask) { pressedMask = mask; if (maskListener != null) maskListener.onMaskChanged(mask); }
        invalidate(); return true;
    }
}
