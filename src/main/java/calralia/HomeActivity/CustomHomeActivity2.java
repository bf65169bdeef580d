/*
 * Sets up the member home screen: a title-less action bar showing its header image, and content
 * laid out in the stored language's direction. The footer buttons' handlers open the menus or the
 * website, or pass sign-out to the grid fragment. The main menu is opened for a result, so that a
 * sign-out chosen there replaces this screen with the public grid.
 */
package calralia.HomeActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.Locale;

import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.PublicActivities.PublicActivity;
import calralia.android.R;

/**
 * The member's home: the services grid of ServicesListFragment and the footer. Signing out from
 * the main menu brings the public grid back.
 */
public class CustomHomeActivity2 extends Activity {

	/**
	 * The request code that lets onActivityResult pick out the main menu's answer.
	 */
	private static final int MAIN_MENU_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_screen_header));
		getActionBar().setTitle("");
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));
		GlobalsFounctions.fixBackArrowFlipping(this);

		setContentView(R.layout.custom_home_ativity);
		// Reads the stored "CurrentLocale" and falls back to Arabic when none is saved, so
		// Globals.settingsFile must be set before this screen opens.
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")),
				findViewById(android.R.id.content));
	}

	/**
	 * Passes the footer's sign-out to the fragment in content_frame, which must be a
	 * ServicesListFragment for the cast to hold.
	 */
	public void LogoutClick(View view) {
		((ServicesListFragment) getFragmentManager().findFragmentById(R.id.content_frame)).LogoutClick(view);
	}

	public void OpenBrowsertClick(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.suadi_engineers_website))));
	}

	public void OpenDrawerClick(View view) {
		startActivityForResult(new Intent(this, MainMenuPopupActivity.class), MAIN_MENU_REQUEST);
	}

	public void profileClick(View view) {
		startActivity(new Intent(this, ProfileMenuPopupActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK answer whose "result" extra is "yes" signs out; finish removes this
		// screen so that Back does not return to it.
		if (requestCode == MAIN_MENU_REQUEST && resultCode == RESULT_OK
				&& "yes".equals(data.getStringExtra("result"))) {
			startActivity(new Intent(this, PublicActivity.class));
			finish();
		}
	}
}
