/*
 * Shows a title-less popup list of three profile rows, reusing the popup layout and drawer adapter
 * of the main menu, and starts ViewProfileActivity, UpdateContact or QRVerfication for the tapped
 * row before closing itself.
 */
package calralia.HomeActivity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.util.ArrayList;

import calralia.ProfileMenu.UpdateContact;
import calralia.ProfileMenu.ViewProfileActivity;
import calralia.android.R;

public class ProfileMenuPopupActivity extends ListActivity implements
		OnItemClickListener {
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pop_up);
		initViews();

	}

	private void initViews() {
		list = getListView();
		list.setOnItemClickListener(this);

		// Row order here is what onItemClick's positions 0, 1 and 2 refer to; reordering the adds
		// changes which screen a row opens.
		ArrayList<DrawerItem> dataList = new ArrayList<DrawerItem>();

		dataList.add(new DrawerItem(getString(R.string.title_section8),
				R.drawable.ic_my_profile_menu));
		dataList.add(new DrawerItem(getString(R.string.title_section9),
				R.drawable.ic_update_data_menu));
		dataList.add(new DrawerItem(getString(R.string.verify_membership),
				R.drawable.ic_verfiy_menu));

		CustomDrawerAdapter adapter = new CustomDrawerAdapter(this,
				R.layout.custom_drawer_item, dataList);
		list.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			startActivity(new Intent(this, ViewProfileActivity.class));
		} else if (position == 1) {
			startActivity(new Intent(this, UpdateContact.class));
		} else if (position == 2) {
			startActivity(new Intent(this, QRVerfication.class));
		}
		// Runs for every position, including ones outside 0 to 2, so the popup never stays beneath
		// the screen it opened.
		finish();
	}

}
