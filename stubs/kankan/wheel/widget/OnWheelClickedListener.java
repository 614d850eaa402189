/*
 * Stand-in for the outside wheel library used by ActivityProgram (no registry serves it): a small
 * replacement written from the app's calls.
 */
package kankan.wheel.widget;

public interface OnWheelClickedListener {
    /** A tap on the wheel; itemIndex is its current item. */
    void onItemClicked(WheelView wheel, int itemIndex);
}
