/*
 * Stand-in for the outside wheel library used by ActivityProgram (no registry serves it): a small
 * replacement written from the app's calls.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    /** The wheel has settled; getCurrentItem() gives the item it stopped on. */
    void onScrollingFinished(WheelView wheel);
}
