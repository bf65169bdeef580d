/*
 * Fills each menu row with its item's title and icon, reusing a recycled row view when the list
 * hands one back.
 */
package calralia.HomeActivity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import calralia.android.R;

/** Shows each menu row's title and icon in the row layout it is given. */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	private int layoutResID;

	public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is recycled; the context is cast to Activity for its
		// inflater, so the adapter must be built with an Activity.
		if (convertView == null)
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(layoutResID, parent, false);

		// The row layout needs both drawer_itemName and drawer_icon.
		DrawerItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.drawer_itemName)).setText(item.getItemName());
		((ImageView) convertView.findViewById(R.id.drawer_icon)).setImageResource(item.getImgResID());
		return convertView;
	}
}
