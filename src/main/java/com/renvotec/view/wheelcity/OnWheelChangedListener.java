package com.renvotec.view.wheelcity;

/**
 * Told when the current item of a WheelView changes, by dragging or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel the wheel whose current item changed; it already returns newValue
     * @param oldValue the previous current item
     * @param newValue the new current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
