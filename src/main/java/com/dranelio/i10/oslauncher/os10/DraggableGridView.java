/*
 * Children are placed by index alone: child i sits in column i % 4 and row i / 4, centred in its
 * cell, so changing the order of the children changes the grid. onTouchEvent keeps the gesture
 * state in touchedIndex, downX/downY, moved and dragging. The posted longPress runnable turns a
 * still press into a drag. drop ends the drag by clearing the translation and, when the cell
 * changed, moving the child in the child list before telling the rearrange listener.
 */
package com.dranelio.i10.oslauncher.os10;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.animoto.android.views.OnRearrangeListener;

/**
 * Lays its children out in a grid of 4 columns. A tap on a child calls the item-click listener
 * with the child's index. A press held for the long-press time calls the long listener; from then
 * on the finger drags the child at that index, and letting go over another cell moves the child to
 * that cell's index and calls the rearrange listener. Touches that start on no child are left to
 * the parent.
 */
public class DraggableGridView extends ViewGroup {

    static final int COLUMNS = 4;
    private GridViewLongPress longListener;
    private OnRearrangeListener onRearrangeListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Scaled distance a finger may wander before the press counts as a move rather than a tap or a
     * hold.
     */
    private final int touchSlop;
    /**
     * Child index under the ACTION_DOWN; it stays fixed for the whole gesture, including a drag,
     * until drop moves the child.
     */
    private int touchedIndex;
    private float downX, downY;
    /**
     * dragging is set only by the longPress runnable and cleared only in drop; moved marks a
     * finger that passed touchSlop before the hold fired, which cancels both the tap and the long
     * press.
     */
    private boolean dragging, moved;

    // The long listener may rebuild the children, so the drag follows the index, not the view.
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            dragging = true;
            // Keeps the ancestors from intercepting the rest of the gesture, for example as a
            // swipe, while the child is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            longListener.OnLongPress(getChildAt(touchedIndex));
        }
    };

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLongListener(GridViewLongPress longListener) {
        this.longListener = longListener;
    }

    public void setOnRearrangeListener(OnRearrangeListener onRearrangeListener) {
        this.onRearrangeListener = onRearrangeListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with no size limit, so it takes the size it asks for, and
        // onLayout centres it in its cell; the view's own size still comes from the given specs.
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int cellWidth() {
        return getWidth() / COLUMNS;
    }

    // Square cells, or shorter ones where four rows would not fit the height.
    private int cellHeight() {
        // Example: a 1080 × 900 view gives cells 270 wide and 225 high, and a 1080 × 1920 view
        // gives 270 × 270.
        return Math.min(getWidth(), getHeight()) / COLUMNS;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: in a 1080-wide view child 5 is in column 1, row 1, and a 200-pixel-wide
            // child gets x = 270 + (270 − 200) / 2 = 305.
            int x = (i % COLUMNS) * cellWidth() + (cellWidth() - child.getMeasuredWidth()) / 2;
            int y = (i / COLUMNS) * cellHeight() + (cellHeight() - child.getMeasuredHeight()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    private int cellAt(float x, float y) {
        // The column is clamped to 0..3, so a touch on the right edge maps to the last column; the
        // row is only clamped from below, so the result can pass the last child and callers check
        // for that. Example: x 600, y 300 with 270 × 270 cells gives column 2, row 1, cell 6.
        int column = Math.max(0, Math.min(COLUMNS - 1, (int) x / cellWidth()));
        return Math.max(0, (int) y / cellHeight()) * COLUMNS + column;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedIndex = cellAt(event.getX(), event.getY());
                // A press on an empty cell is turned down, so the parent keeps the gesture and the
                // later events of it don't reach this view.
                if (touchedIndex >= getChildCount()) {
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // The long press fires only if no MOVE past touchSlop, UP or CANCEL removes it
                // first.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Translation moves only the drawing; the child keeps its layout slot until
                    // drop.
                    getChildAt(touchedIndex).setTranslationX(event.getX() - downX);
                    getChildAt(touchedIndex).setTranslationY(event.getY() - downY);
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (dragging) {
                    // A drop past the last child is clamped to the last index, so a drop on an
                    // empty cell moves the app to the end.
                    drop(Math.min(cellAt(event.getX(), event.getY()), getChildCount() - 1));
                } else if (!moved) {
                    // No AdapterView is passed; position and id both carry the child index.
                    onItemClickListener.onItemClick(null, getChildAt(touchedIndex), touchedIndex,
                            touchedIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragging) {
                    // A cancelled drag puts the child back: the target equals touchedIndex, so
                    // only the translation is reset.
                    drop(touchedIndex);
                }
                break;
        }
        return true;
    }

    private void drop(int target) {
        dragging = false;
        View child = getChildAt(touchedIndex);
        child.setTranslationX(0);
        child.setTranslationY(0);
        if (target != touchedIndex) {
            // Detach and attach, so a running animation (the edit-mode wobble) goes on.
            detachViewFromParent(touchedIndex);
            attachViewToParent(child, target, child.getLayoutParams());
            requestLayout();
            // Called after the child list already shows the move, with the old and new index; the
            // children in between each shift by one. Example: moving 0 to 2 turns a, b, c into b,
            // c, a.
            onRearrangeListener.onRearrange(touchedIndex, target);
        }
    }
}
