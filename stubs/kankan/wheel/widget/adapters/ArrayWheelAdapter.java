/*
 * Stand-in for the outside wheel library used by ActivityProgram (no registry serves it): a small
 * replacement written from the app's calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The items of a wheel with their text colour and size (in sp). */
public class ArrayWheelAdapter {
    private final Context context;
    private String[] items;
    private int textColor = 0xFF000000;
    private int textSize = 24;

    public ArrayWheelAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    /** Replaces the items. */
    public void AssignItem(String[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        return items[index];
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** The text size in pixels. */
    public float getTextSizePx() {
        return textSize * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
