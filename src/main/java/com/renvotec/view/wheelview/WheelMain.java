package com.renvotec.view.wheelview;

/**
 * Date/time picker helper. The app only declares a field of this type and never uses it.
 */
public class WheelMain {
}
