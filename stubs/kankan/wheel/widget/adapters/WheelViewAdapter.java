/* Stand-in for android-wheel's WheelViewAdapter: the item count and the view for one item. */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library's interface, this stub has no empty-item view and no data-set observer
 * methods.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
