/*
 * Shows a title-less popup list of eight menu rows, each a DrawerItem built from a string resource
 * and an icon, and turns a tap into navigation. initViews adds the rows in a fixed order and
 * onItemClick maps the tapped position back to a target screen, so the two must be kept in step.
 * Any tap ends with finish, so the popup closes after every selection.
 */
package calralia.HomeActivity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.util.ArrayList;

import calralia.Globals.Globals;
import calralia.android.R;

public class MainMenuPopupActivity extends ListActivity implements
		OnItemClickListener {
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pop_up);
		initViews();

	}

	private void initViews() {
		list = getListView();
		list.setOnItemClickListener(this);

		// The order of the adds below fixes the positions 0 to 7 tested in onItemClick, so
		// inserting or removing a row shifts every later case.
		ArrayList<DrawerItem> dataList = new ArrayList<DrawerItem>();
		
		dataList.add(new DrawerItem(
				getString(R.string.title_section1),
				R.drawable.ic_services_menu));
		dataList.add(new DrawerItem(
				getString(R.string.title_section2),
				R.drawable.ic_branches_menu));
		dataList.add(new DrawerItem(getString(R.string.title_section3),
				R.drawable.ic_news_menu));
		dataList.add(new DrawerItem(getString(R.string.title_section4),
				R.drawable.ic_about_menu));
		dataList.add(new DrawerItem(getString(R.string.title_section5),
				R.drawable.ic_contact_menu));
		dataList.add(new DrawerItem(getString(R.string.council_adminstartions),
				R.drawable.ic_council_admin_menu));
		dataList.add(new DrawerItem(getString(R.string.title_section6),
				R.drawable.ic_settings_menu));
		// Row 7 is logout; it reports back to the caller and opens the public grid in a new task.
		dataList.add(new DrawerItem(getString(R.string.title_section7),
				R.drawable.ic_logout_menu));
		CustomDrawerAdapter adapter = new CustomDrawerAdapter(this,
				R.layout.custom_drawer_item, dataList);
		list.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 6 only start their screen; a position that matches no branch starts
		// nothing but still reaches the final finish.
		if (position == 0) {
			Intent i = new Intent(
					this,
					calralia.HomeActivity.CustomHomeActivity2.class);
			startActivity(i);
		} else if (position == 1) {
			Intent i = new Intent(
					this,
					calralia.PublicActivities.PublicBranches2.class);
			startActivity(i);
		} else if (position == 2) {
			Intent i = new Intent(this,
					calralia.PublicActivities.PublicNewsActivity2.class);
			startActivity(i);
		} else if (position == 3) {
			Intent i = new Intent(this,
					calralia.PublicActivities.PublicAboutUsActivity2.class);
			startActivity(i);
		} else if (position == 4) {
			Intent i = new Intent(this,
					calralia.PublicActivities.PublicContactUs2.class);
			startActivity(i);
		} else if (position == 5) {
			Intent i = new Intent(this, calralia.PublicActivities.PublicCouncilAdministrators.class);
			startActivity(i);
		} else if (position == 6) {
			Intent i = new Intent(this, calralia.HomeActivity.SettingsActivity.class);
			startActivity(i);
		} else if (position == 7) {

			// Forget the saved password
			SharedPreferences.Editor SettingsEditor = Globals.settingsFile.edit();
			// commit writes the flag synchronously, so it is stored before the public screen is
			// started below.
			SettingsEditor.putBoolean("SavedPassword", false);
			SettingsEditor.commit();

			// tell the caller that the user logged out
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", "yes");
			// setResult has to come before finish for RESULT_OK with result=yes to reach the
			// caller, and it is delivered only if this popup was started for a result.
			setResult(RESULT_OK, returnIntent);
			// whichever screen opened the menu, the signed-in screens close for the public grid
			startActivity(new Intent(this, calralia.PublicActivities.PublicActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
		} 
		// Closes the popup for any tapped row, so backing out of the started screen does not
		// return to this menu.
		finish();
	}

}
