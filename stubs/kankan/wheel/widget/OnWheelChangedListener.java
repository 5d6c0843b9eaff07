// Part of the wheel widget's replacement (the widget is not served): see WheelView.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    /**
     * Called each time the wheel's current item changes.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
