// Replacement for the wheel widget (kankan.wheel, not served by any registry), with only what the
// app calls: a vertical wheel that draws its adapter's items around the current one, turns by
// scroll(), by a drag and by a fling, fires onChanged for each item it passes and tells its scroll
// listeners when a turn starts and ends. A disabled wheel ignores touches.
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    /** How fast a fling slows down, in items per second per second. */
    private static final float FLING_DECELERATION = 20f;
    /** The shortest turn, used to settle on a whole item. */
    private static final int MIN_TURN_TIME = 200;

    private AbstractWheelTextAdapter adapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private boolean cyclic = false;
    /** In items: the current item is the nearest whole one. */
    private float position = 0;
    private boolean scrolling = false;
    private ValueAnimator animator;
    private int itemHeight = 0;
    private View[] itemViews = new View[VISIBLE_ITEMS + 3];
    private float lastY;
    private VelocityTracker velocityTracker;
    private final Paint framePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.rgb(0xC8, 0x96, 0x1E));
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * This stub takes only an AbstractWheelTextAdapter, whereas the library's
     * WheelView.setViewAdapter accepts any WheelViewAdapter.
     */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        itemViews = new View[VISIBLE_ITEMS + 3];
        itemHeight = 0;
        setPosition(Math.round(position));
        requestLayout();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return itemAt(Math.round(position));
    }

    public void setCurrentItem(int index) {
        cancelAnimation();
        setPosition(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Turns the wheel the given number of items over the given time, slowing down to the end.
     */
    public void scroll(int itemsToScroll, int time) {
        cancelAnimation();
        startScrolling();
        turnTo(Math.round(position) + itemsToScroll, time);
    }

    /**
     * Stops the wheel on the nearest item, without telling the scroll listeners.
     */
    public void stopScrolling() {
        cancelAnimation();
        scrolling = false;
        setPosition(Math.round(position));
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The item shown at a whole position. */
    private int itemAt(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return index;
        }
        return cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    private void setPosition(float newPosition) {
        int count = getItemsCount();
        if (!cyclic && count > 0) {
            newPosition = Math.max(0, Math.min(count - 1, newPosition));
        }
        int from = Math.round(position), to = Math.round(newPosition);
        position = newPosition;
        if (count > 0) {
            // one change for each item passed
            int step = to > from ? 1 : -1;
            for (int i = from; i != to; i += step) {
                for (OnWheelChangedListener listener : changingListeners) {
                    listener.onChanged(this, itemAt(i), itemAt(i + step));
                }
            }
        }
        invalidate();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        scrolling = false;
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    private void turnTo(float target, int time) {
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPosition((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    finishScrolling();
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            cancelAnimation();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = event.getY() - lastY;
            lastY = event.getY();
            if (dy != 0) {
                startScrolling();
                setPosition(position - dy / getItemHeight());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = -velocityTracker.getYVelocity() / getItemHeight();
            velocityTracker.recycle();
            velocityTracker = null;
            // a fling keeps turning, slowing down evenly, and settles on a whole item
            if (scrolling) {
                float time = Math.abs(velocity) / FLING_DECELERATION;
                turnTo(Math.round(position + velocity * time / 2), Math.max(MIN_TURN_TIME, (int) (time * 1000)));
            }
            break;
        }
        return true;
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            int minimum = (int) (40 * getResources().getDisplayMetrics().density);
            if (getItemsCount() > 0) {
                View view = getItemView(0, 0);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = Math.max(minimum, view.getMeasuredHeight());
            } else {
                return minimum;
            }
        }
        return itemHeight;
    }

    private View getItemView(int slot, int index) {
        View view = adapter.getItem(itemAt(index), itemViews[slot], null);
        // a text view that is given a new text after its layout needs layout params
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemViews[slot] = view;
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(VISIBLE_ITEMS * getItemHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getItemsCount() == 0) {
            return;
        }
        int height = getItemHeight(), width = getWidth();
        float top = (getHeight() - height) / 2f;
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        for (int slot = 0; slot < itemViews.length; ++slot) {
            int index = first + slot;
            if (!cyclic && (index < 0 || index >= getItemsCount())) {
                continue;
            }
            View view = getItemView(slot, index);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            canvas.save();
            canvas.translate(0, top + (index - position) * height);
            view.draw(canvas);
            canvas.restore();
        }
        // the frame of the current item
        canvas.drawLine(0, top, width, top, framePaint);
        canvas.drawLine(0, top + height, width, top + height, framePaint);
    }
}
