/*
 * Keeps a LinearLayout of row views that is never attached as a child; this view measures, lays
 * out and draws it by hand onto its own canvas, shifted so currentItem sits between the two lines.
 * Touches go through a GestureDetector: a drag calls doScroll directly, a fling starts the
 * Scroller, and the scrollStep runnable feeds its motion into doScroll every frame until settle
 * brings scrollingOffset back to 0. itemsChanged, set by the adapter observer and the setters,
 * makes the next onMeasure rebuild the rows. Changing listeners hear of each new currentItem, and
 * scrolling listeners hear when a gesture starts and ends.
 */
package com.dalvivex.www.friendly.customView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dalvivex.www.friendly.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. It shows visibleItems rows of its WheelViewAdapter with the current
 * item in the middle, between two lines. A drag moves the rows, a fling runs on with a Scroller,
 * and when the wheel stops it settles on the row nearest the middle.
 */
public class WheelView extends View {

    private static final int SETTLE_DURATION = 300;
    /** The time between two steps of a fling or of settling, in milliseconds. */
    private static final int FRAME_DELAY = 16;

    private WheelViewAdapter viewAdapter;
    /**
     * With 5, buildItems makes up to 7 rows, 3 on each side of currentItem, so a partly scrolled
     * extra row is there to draw.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    /**
     * Stays 0 until a row measures taller than 0; while it is 0, doScroll and onDraw return at
     * once.
     */
    private int itemHeight = 0;
    /** How far the rows are moved from the place where currentItem is in the middle. */
    private int scrollingOffset = 0;

    /** The rows around currentItem, drawn by this view; firstItem is the index of the first. */
    private final LinearLayout itemsLayout;
    private int firstItem = 0;
    /** True when the adapter, its data or visibleItems changed since the rows were last made. */
    private boolean itemsChanged = true;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * The Scroller position at the last step; scrollStep moves the rows by the difference, and
     * fling and settle reset it to 0 because both start the Scroller at y 0.
     */
    private int lastScrollY;
    /**
     * True between startScrolling and finishScrolling, so each gesture sends one start and one
     * finish.
     */
    private boolean isScrollingPerformed = false;
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /**
     * Any change in the adapter's data marks the rows stale, and requestLayout makes onMeasure
     * rebuild them.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemsChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            itemsChanged = true;
            requestLayout();
            invalidate();
        }
    };

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // Repeats every FRAME_DELAY while the Scroller runs; once it stops, a row left off the
            // middle is snapped back, otherwise the scroll is over.
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (scrollingOffset != 0) {
                settle();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or settle in progress, so the finger takes over the
                // rows at once.
                removeCallbacks(scrollStep);
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the old position minus the new one, so it is negated: a finger
                // moving down gives a positive delta.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // Starts at y 0 with the finger's speed and an almost unbounded range; doScroll
                // ends it with forceFinished at the first or last item.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postDelayed(scrollStep, FRAME_DELAY);
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        itemsChanged = true;
        requestLayout();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // The old rows are dropped rather than handed to the new adapter for reuse.
        itemsLayout.removeAllViews();
        itemsChanged = true;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the wheel to index (kept within the items) and tells the changing listeners.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // With 10 items, -3 becomes 0 and 12 becomes 9.
        index = Math.max(0, Math.min(index, count - 1));
        // The wheel is put exactly on the item, so any partial scroll is dropped even when the
        // index is unchanged.
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Rows are rebuilt before the listeners run, so a listener that restyles rows finds
            // the new ones.
            buildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    /**
     * Fills itemsLayout with the rows that can be seen around currentItem, reusing its old row
     * views.
     */
    private void buildItems() {
        List<View> cache = new ArrayList<>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            cache.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        int count = itemsCount();
        // With 5 visible and currentItem 1, firstItem is 0 and the rows run from 0 to 4 if there
        // are enough items.
        int half = visibleItems / 2 + 1;
        firstItem = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        for (int i = firstItem; i <= last; i++) {
            // With no adapter, count is 0 and last is -1, so the loop never reads viewAdapter; an
            // empty cache hands the adapter null.
            View view = viewAdapter.getItem(i, cache.isEmpty() ? null : cache.remove(0), itemsLayout);
            // addView throws for a view that still has a parent, so a reused view is detached
            // first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view);
        }
        itemsChanged = false;
        measureItems();
    }

    /** Measures and lays out the rows at this view's width; itemHeight is the first row's height. */
    private void measureItems() {
        int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        itemsLayout.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        // itemHeight keeps its last value when there are no rows or the first measures 0 high; all
        // rows are taken to be as tall as the first.
        if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemsChanged) {
            buildItems();
        } else {
            measureItems();
        }
        int width = resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        measureItems();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsCount() == 0 || itemHeight == 0) {
            return;
        }
        if (itemsLayout.isLayoutRequested()) {
            // A listener changed a row (its text size, say) since the rows were laid out.
            measureItems();
        }
        // With a 200 px view and 40 px rows this is 80, and the two lines go at 80 and 120.
        int centerTop = (getHeight() - itemHeight) / 2;
        canvas.save();
        // Row currentItem lies (currentItem - firstItem) rows down in itemsLayout; this shift puts
        // it at centerTop, plus scrollingOffset while dragging.
        canvas.translate(0, centerTop + scrollingOffset - (currentItem - firstItem) * itemHeight);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The detector returns true for a fling on up; scrollStep settles that one later, so
        // settle is not called for it here.
        boolean fling = gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP;
        // A plain release, or a cancel, with no Scroller running snaps the wheel to the nearest
        // item.
        if (!fling && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    /**
     * Moves the rows by delta pixels (down when positive). Each time the middle passes half a row
     * the current item changes; at the first and last item the rows stop.
     */
    private void doScroll(int delta) {
        if (itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        // Whole rows plus a rest, and a rest over half a row counts as one more: with 40 px rows
        // an offset of 65 gives count 1 and rest 25, so count 2 and the item drops by two.
        int count = scrollingOffset / itemHeight;
        int rest = scrollingOffset % itemHeight;
        if (Math.abs(rest) > itemHeight / 2) {
            count += rest > 0 ? 1 : -1;
        }
        int newItem = currentItem - count;
        int max = itemsCount() - 1;
        boolean atEnd = false;
        // At the first item atEnd holds when the target lies before it, or when the rows are
        // pulled further down than that item's place.
        if (newItem <= 0) {
            atEnd = newItem < 0 || scrollingOffset - count * itemHeight > 0;
            newItem = 0;
        } else if (newItem >= max) {
            atEnd = newItem > max || scrollingOffset - count * itemHeight < 0;
            newItem = max;
        }
        // The offset left after the item change; with 65 and two rows of 40 it is -15.
        int offset = scrollingOffset - (currentItem - newItem) * itemHeight;
        if (atEnd) {
            offset = 0;
            scroller.forceFinished(true);
        }
        if (newItem != currentItem) {
            setCurrentItem(newItem);
        }
        // Set after setCurrentItem, which clears scrollingOffset; in the other order the rest of
        // the drag would be lost.
        scrollingOffset = offset;
        invalidate();
    }

    /** Scrolls the rows back so the current item sits in the middle. */
    private void settle() {
        if (scrollingOffset == 0) {
            finishScrolling();
            return;
        }
        lastScrollY = 0;
        // Animates a move of -scrollingOffset pixels; scrollStep feeds it to doScroll, which
        // brings the offset to 0.
        scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
        postDelayed(scrollStep, FRAME_DELAY);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Sends the finish only when a start was sent, so a tap with no movement reports nothing.
     */
    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
