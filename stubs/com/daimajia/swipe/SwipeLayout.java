// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe), not served: a small working replacement.
// A row whose LAST child is the surface and whose child before it is the bottom view (e.g. a delete button).
// Dragging the surface sideways, or open()/close(), reveals or hides the bottom view at the drag edge, and
// the swipe listeners are told. A tap on a closed row is passed to the list as an item click.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    private static final int ANIMATION_MS = 200;

    /** PullOut: the bottom view slides in beside the surface; LayDown: it lies still under the surface. */
    public enum ShowMode {
        LayDown, PullOut
    }

    /** The side the bottom view shows on. */
    public enum DragEdge {
        /**
         * Only two edges exist in this stub; the library's DragEdge also has Top and Bottom.
         */
        Left, Right
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
    private final int mTouchSlop;
    /**
     * The stub has no per-edge switches; this one flag turns all dragging on or off.
     */
    private boolean mSwipeEnabled = true;
    private ShowMode mShowMode = ShowMode.PullOut;
    private DragEdge mDragEdge = DragEdge.Right;

    /** How far the surface is moved sideways: 0 closed, openOffset() open. */
    private int mOffset;
    private ValueAnimator mAnimator;

    private float mDownX, mDownY;
    private int mDownOffset;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        applyOffset();
    }

    public void setDragEdge(DragEdge edge) {
        if (mDragEdge != edge) {
            mDragEdge = edge;
            setOffset(0);
            requestLayout();
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        mListeners.remove(listener);
    }

    public void open(boolean smooth) {
        moveTo(openOffset(), smooth);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 2) : null;
    }

    private int openOffset() {
        View bottom = getBottomView();
        int width = bottom == null ? 0 : bottom.getMeasuredWidth();
        return mDragEdge == DragEdge.Right ? -width : width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int width = bottomView.getMeasuredWidth();
            int x = mDragEdge == DragEdge.Right ? right - left - getPaddingRight() - width : getPaddingLeft();
            bottomView.layout(x, bottomView.getTop(), x + width, bottomView.getBottom());
        }
        // The bottom view may have changed size.
        mOffset = clamp(mOffset);
        applyOffset();
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface != null) {
            surface.setTranslationX(mOffset);
        }
        if (bottom != null) {
            // Closed, a pulled-out bottom view waits just outside the edge, beside the surface.
            bottom.setTranslationX(mShowMode == ShowMode.PullOut ? mOffset - openOffset() : 0);
        }
    }

    private void setOffset(int offset) {
        if (offset == mOffset) {
            return;
        }
        int open = openOffset();
        boolean wasClosed = mOffset == 0;
        boolean wasOpen = mOffset == open;
        mOffset = offset;
        applyOffset();
        List<SwipeListener> listeners = new ArrayList<SwipeListener>(mListeners);
        View surface = getSurfaceView();
        for (SwipeListener listener : listeners) {
            if (wasClosed) {
                listener.onStartOpen(this);
            } else if (wasOpen) {
                listener.onStartClose(this);
            }
            // The stub reports the surface's layout left plus the translation, and the surface's
            // layout top, with no vertical movement.
            listener.onUpdate(this, surface == null ? offset : surface.getLeft() + offset, surface == null ? 0 : surface.getTop());
            if (offset == 0) {
                listener.onClose(this);
            } else if (offset == open) {
                listener.onOpen(this);
            }
        }
    }

    private void moveTo(int target, boolean smooth) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!smooth || getWidth() == 0 || target == mOffset) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfSideways(ev);
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfSideways(ev)) {
                    setOffset(clamp(mDownOffset + (int) (ev.getX() - mDownX)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    release();
                } else if (mOffset == 0) {
                    // The stub hands the tap to the enclosing AdapterView itself, because
                    // onTouchEvent takes every event while swiping is enabled and the list would
                    // otherwise see no click.
                    performItemClick();
                } else {
                    close(true);
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    release();
                }
                endTouch();
                break;
        }
        return true;
    }

    private void track(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void startTouch(MotionEvent ev) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownOffset = mOffset;
        mDragging = false;
    }

    private boolean startDragIfSideways(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    private int clamp(int offset) {
        int open = openOffset();
        return Math.max(Math.min(offset, Math.max(open, 0)), Math.min(open, 0));
    }

    private void release() {
        mVelocityTracker.computeCurrentVelocity(1000);
        float xvel = mVelocityTracker.getXVelocity();
        float yvel = mVelocityTracker.getYVelocity();
        for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
            listener.onHandRelease(this, xvel, yvel);
        }
        // Past half way it opens, otherwise it falls back closed.
        if (Math.abs(mOffset) * 2 > Math.abs(openOffset())) {
            open(true);
        } else {
            close(true);
        }
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** This row takes the touch to follow drags, so a tap is handed on to the list as its item click. */
    private void performItemClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            Adapter adapter = list.getAdapter();
            boolean enabled = !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position);
            if (position != AdapterView.INVALID_POSITION && enabled) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }
}
