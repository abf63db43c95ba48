// Stand-in for the WheelView of the com.contrarywind wheelview library (no registry here serves it):
// a vertical wheel picker written from the app's own calls. It draws the adapter's row at rest in its
// middle between two dividers, with fading neighbours above and below; the user drags or flings it,
// or taps a neighbour to step to it, and when it comes to rest on a different row the
// OnItemSelectedListener is told. setCurrentItem moves it without telling the listener.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Keeps the scroll state as a float count of rows, position, which dragging moves directly and
 * which a Scroller animates in pixels (position times itemHeight) for flings and snaps, one
 * postOnAnimation step per frame. A finished animation or snap ends in onSettled, which rounds
 * position to a row, wraps or clamps it to the adapter, and only then updates selectedIndex and
 * notifies the listener. Drawing reads position alone, so each change to it is followed by
 * invalidate.
 */
public class WheelView extends View {

    /** FILL: dividers span the whole width; WRAP: they span the selected row's text. */
    public enum DividerType {
        FILL, WRAP
    }

    /** Rows in view; odd, so that the selected one sits in the middle. */
    private static final int VISIBLE_ITEMS = 7;
    /** Row height as a multiple of the text's own height. */
    private static final float ROW_SPACING = 2.0f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private DividerType dividerType = DividerType.FILL;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private float textSizePx;
    private int itemHeight;

    /** Scroll position in rows: 0 puts row 0 in the middle. Not bounded when cyclic. */
    private float position;
    /** Adapter index of the row last brought to rest. */
    private int selectedIndex;

    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            position = scroller.getCurrY() / (float) itemHeight;
            invalidate();
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else {
                onSettled();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize(18);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        stopAnimation();
        position = 0;
        selectedIndex = 0;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Moves the wheel to index (clamped to the adapter) at once; the listener is not called. */
    public void setCurrentItem(int index) {
        stopAnimation();
        int count = getItemsCount();
        if (count == 0) {
            index = 0;
        } else if (index < 0) {
            index = 0;
        } else if (index >= count) {
            index = count - 1;
        }
        position = index;
        selectedIndex = index;
        invalidate();
    }

    /** Adapter index of the selected row (the last one the wheel came to rest on). */
    public int getCurrentItem() {
        return selectedIndex;
    }

    /** Whether the wheel wraps from the last row round to the first. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    /** Text size of the selected row, in sp. */
    public void setTextSize(float size) {
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSizePx);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Some hosts report no font metrics; the text size itself is then the text height.
        float textHeight = Math.max(fm.descent - fm.ascent, textSizePx);
        itemHeight = Math.max(1, (int) Math.ceil(textHeight * ROW_SPACING));
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String label(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSizePx);
        float widest = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, textPaint.measureText(label(i)));
        }
        int wantWidth = (int) Math.ceil(widest) + itemHeight + getPaddingLeft() + getPaddingRight();
        int wantHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int contentWidth = getWidth() - left - getPaddingRight();
        if (contentWidth <= 0) {
            return;
        }
        float cx = left + contentWidth / 2f;
        float cy = centerY();
        int count = getItemsCount();
        float half = (VISIBLE_ITEMS + 1) / 2f;

        float centerTextWidth = 0;
        if (count > 0) {
            int first = (int) Math.floor(position - half);
            int last = (int) Math.ceil(position + half);
            for (int i = first; i <= last; i++) {
                if (!cyclic && (i < 0 || i >= count)) {
                    continue;
                }
                int index = cyclic ? wrap(i, count) : i;
                float distance = i - position;
                float fade = Math.min(1f, Math.abs(distance) / half);
                boolean center = Math.abs(distance) < 0.5f;
                int color = center ? textColorCenter : textColorOut;
                textPaint.setTextSize(textSizePx * (1f - 0.2f * fade));
                textPaint.setColor(color);
                textPaint.setAlpha((int) (Color.alpha(color) * (1f - 0.7f * fade)));
                CharSequence text = TextUtils.ellipsize(label(index), textPaint, contentWidth,
                        TextUtils.TruncateAt.END);
                if (center) {
                    centerTextWidth = textPaint.measureText(text, 0, text.length());
                }
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                float baseline = cy + distance * itemHeight - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(text, 0, text.length(), cx, baseline, textPaint);
            }
            textPaint.setTextSize(textSizePx);
        }

        float dividerLeft = left;
        float dividerRight = left + contentWidth;
        if (dividerType == DividerType.WRAP && centerTextWidth > 0) {
            float halfWidth = Math.min(contentWidth, centerTextWidth + itemHeight) / 2f;
            dividerLeft = cx - halfWidth;
            dividerRight = cx + halfWidth;
        }
        float top = cy - itemHeight / 2f;
        float bottom = cy + itemHeight / 2f;
        canvas.drawLine(dividerLeft, top, dividerRight, top, dividerPaint);
        canvas.drawLine(dividerLeft, bottom, dividerRight, bottom, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                downY = y;
                lastY = y;
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    position = clamp(position - (y - lastY) / itemHeight);
                    invalidate();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(-velocity);
                    } else {
                        scrollToRow(Math.round(position));
                    }
                } else {
                    // A tap on a neighbour steps to it; a tap on the middle row keeps it.
                    int steps = Math.round((y - centerY()) / itemHeight);
                    scrollToRow(Math.round(position) + steps);
                    performClick();
                }
                releaseVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollToRow(Math.round(position));
                releaseVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private float clamp(float rows) {
        if (cyclic) {
            return rows;
        }
        return Math.max(0, Math.min(getItemsCount() - 1, rows));
    }

    private void fling(float velocityY) {
        int startY = Math.round(position * itemHeight);
        int minY = cyclic ? Integer.MIN_VALUE / 2 : 0;
        int maxY = cyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * itemHeight;
        scroller.fling(0, startY, 0, (int) velocityY, 0, 0, minY, maxY);
        // End exactly on a row.
        int row = Math.round(scroller.getFinalY() / (float) itemHeight);
        scroller.setFinalY(Math.max(minY, Math.min(maxY, row * itemHeight)));
        removeCallbacks(animationStep);
        postOnAnimation(animationStep);
    }

    private void scrollToRow(int row) {
        if (!cyclic) {
            row = Math.max(0, Math.min(getItemsCount() - 1, row));
        }
        int startY = Math.round(position * itemHeight);
        int dy = row * itemHeight - startY;
        if (dy == 0) {
            position = row;
            onSettled();
            return;
        }
        int duration = Math.min(600, 150 + 250 * Math.abs(dy) / itemHeight);
        scroller.startScroll(0, startY, 0, dy, duration);
        removeCallbacks(animationStep);
        postOnAnimation(animationStep);
    }

    private void stopAnimation() {
        removeCallbacks(animationStep);
        scroller.forceFinished(true);
    }

    /** The wheel is at rest: snap to the nearest row and report it if it changed. */
    private void onSettled() {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int row = Math.round(position);
        int index = cyclic ? wrap(row, count) : Math.max(0, Math.min(count - 1, row));
        position = index;
        invalidate();
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                // Here the listener runs synchronously, inside the touch event or animation frame
                // that settles the wheel; the library's WheelView posts this callback with a delay
                // instead.
                listener.onItemSelected(index);
            }
        }
    }

    private static int wrap(int row, int count) {
        return ((row % count) + count) % count;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!scroller.isFinished()) {
            // Leaving mid-scroll: take the row the scroll was heading for.
            position = scroller.getFinalY() / (float) itemHeight;
            stopAnimation();
            onSettled();
        }
        releaseVelocityTracker();
        super.onDetachedFromWindow();
    }
}
