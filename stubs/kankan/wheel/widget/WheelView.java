/*
 * Stand-in for the outside wheel library used by ActivityProgram (no registry serves it): a small
 * replacement written from the app's calls.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A vertical wheel of the adapter's items around the current one. A vertical drag turns it item by
 * item and settles on release; a tap reports the current item.
 */
public class WheelView extends View {
    private ArrayWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private int expandWidth, expandHeight;
    private Integer shadowColor;
    private Drawable wheelBackground, wheelForeground;
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downY, lastY;
    /** How far the items are dragged down from their rest position, within half an item. */
    private float offset;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** The current row's marker is the item text expanded by width and height pixels. */
    public void setExpandSize(int width, int height) {
        expandWidth = width;
        expandHeight = height;
    }

    /** The colour that the top and bottom edges fade to. */
    public void setShadowColor(int red, int green, int blue) {
        shadowColor = (red << 16) | (green << 8) | blue;
    }

    public void setWheelBackground(int resId) {
        wheelBackground = getResources().getDrawable(resId);
    }

    public void setWheelForeground(int resId) {
        wheelForeground = getResources().getDrawable(resId);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * In the kankan wheel library, an out-of-range index on a non-cyclic wheel is ignored, and an
     * empty or missing adapter leaves the item unchanged. This stub clamps the index instead, and
     * for a cyclic wheel with no items the wrap divides by zero.
     */
    public void setCurrentItem(int index) {
        int count = adapter.getItemsCount();
        currentItem = cyclic ? wrap(index, count) : Math.max(0, Math.min(index, count - 1));
        offset = 0;
        invalidate();
    }

    /**
     * This stub ignores clearCaches. In the kankan wheel library, true drops the cached item views
     * and resets the scroll offset before redrawing.
     */
    public void invalidateWheel(boolean clearCaches) {
        invalidate();
    }

    private static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    private int itemHeight() {
        return (int) adapter.getTextSizePx() + expandHeight;
    }

    private boolean canMove(int step) {
        int next = currentItem + step;
        return cyclic || (next >= 0 && next < adapter.getItemsCount());
    }

    /** Turns the wheel by whole items while the drag passes half an item, held at the ends. */
    private void scrollBy(float dy) {
        int h = itemHeight();
        offset += dy;
        while (offset > h / 2f && canMove(-1)) {
            currentItem = wrap(currentItem - 1, adapter.getItemsCount());
            offset -= h;
        }
        while (offset < -h / 2f && canMove(1)) {
            currentItem = (currentItem + 1) % adapter.getItemsCount();
            offset += h;
        }
        offset = Math.max(-h / 2f, Math.min(offset, h / 2f));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                scrolling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(y - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingStarted(this);
                }
                if (scrolling) scrollBy(y - lastY);
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrollBy(y - lastY);
                    offset = 0;
                    scrolling = false;
                    invalidate();
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingFinished(this);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) l.onItemClicked(this, currentItem);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (wheelBackground != null) {
            wheelBackground.setBounds(0, 0, w, h);
            wheelBackground.draw(canvas);
        }
        if (adapter == null) return;

        int ih = itemHeight();
        float size = adapter.getTextSizePx();
        paint.setShader(null);
        paint.setColor(adapter.getTextColor());
        paint.setTextSize(size);
        int count = adapter.getItemsCount();
        int half = h / (2 * ih) + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) index = wrap(index, count);
            else if (index < 0 || index >= count) continue;
            float center = h / 2f + i * ih + offset;
            canvas.drawText(adapter.getItemText(index), w / 2f, center + size / 3, paint);
        }

        if (wheelForeground != null) {
            int mw = (int) paint.measureText(adapter.getItemText(currentItem)) + expandWidth;
            wheelForeground.setBounds((w - mw) / 2, (h - ih) / 2, (w + mw) / 2, (h + ih) / 2);
            wheelForeground.draw(canvas);
        }
        if (shadowColor != null) {
            int solid = 0xCC000000 | shadowColor, clear = shadowColor;
            paint.setShader(new LinearGradient(0, 0, 0, h / 3f, solid, clear, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h / 3f, paint);
            paint.setShader(new LinearGradient(0, h, 0, h - h / 3f, solid, clear, Shader.TileMode.CLAMP));
            canvas.drawRect(0, h - h / 3f, w, h, paint);
        }
    }
}
