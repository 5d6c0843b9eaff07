// Part of the wheel widget's replacement (the widget is not served): the items a WheelView shows.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    private Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * The view of an item; cachedView is a view this adapter gave before, to be reused.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Unlike the library, which returns null for an out-of-range index, this stub does not
        // check the index.
        TextView text = cachedView != null ? (TextView) cachedView : new TextView(context);
        text.setText(getItemText(index));
        return text;
    }
}
