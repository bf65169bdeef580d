/*
 * Builds the screen shared by the member's service areas: each subclass calls initPages from
 * onCreate with its header, its title and icon arrays and its fragments. The action bar's tabs and
 * the pager select each other, so moving either one brings the other along. On each page change,
 * the page left and the page shown are told through FragmentLifecycle when they implement it.
 */
package calralia.HomeActivity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import calralia.Globals.FragmentLifecycle;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.android.R;

/**
 * A member's service area: its fragments are the pages of a pager, with a tab each in the action
 * bar (title and icon from the area's arrays), and the footer's buttons under them.
 */
public abstract class ServicesPagerActivity extends FragmentActivity implements ActionBar.TabListener {

	/**
	 * Set only by initPages and read by the tab and page callbacks, so initPages must run before
	 * any of those callbacks fire.
	 */
	private ViewPager pager;
	private Fragment[] pages;

	/**
	 * Call this once from onCreate, after super.onCreate, since it sets the content view and adds
	 * one tab per fragment.
	 */
	protected void initPages(int header, int titlesArray, int iconsArray, Fragment... fragments) {
		pages = fragments;
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(header));
		actionBar.setTitle("");
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(getResources().getDrawable(R.drawable.transperant));
		actionBar.setDisplayHomeAsUpEnabled(true);
		GlobalsFounctions.fixBackArrowFlipping(this);

		setContentView(R.layout.activity_accreditation_services);
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")),
				findViewById(android.R.id.content));

		pager = (ViewPager) findViewById(R.id.pager);
		// FragmentPagerAdapter calls getItem only for a position that has no fragment saved under
		// its "android:switcher:" tag, the tag the tests look up.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Index of the page shown last; it starts at 0 because the pager opens on the first
			// page.
			int current = 0;

			@Override
			public void onPageSelected(int position) {
				getActionBar().setSelectedNavigationItem(position);
				if (pages[current] instanceof FragmentLifecycle)
					((FragmentLifecycle) pages[current]).onPauseFragment();
				if (pages[position] instanceof FragmentLifecycle)
					((FragmentLifecycle) pages[position]).onResumeFragment();
				current = position;
			}
		});

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		TypedArray titles = getResources().obtainTypedArray(titlesArray);
		TypedArray icons = getResources().obtainTypedArray(iconsArray);
		// The title and icon arrays need an entry for each page, in page order; a missing icon
		// resolves to -1.
		for (int i = 0; i < pages.length; i++) {
			View tab = getLayoutInflater().inflate(R.layout.tab_item, null);
			((TextView) tab.findViewById(R.id.title)).setText(titles.getString(i));
			((ImageView) tab.findViewById(R.id.icon)).setImageResource(icons.getResourceId(i, -1));
			// Adding the first tab selects it and calls onTabSelected, so pager must be set before
			// this loop runs.
			actionBar.addTab(actionBar.newTab().setCustomView(tab).setTabListener(this));
		}
		titles.recycle();
		icons.recycle();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in initPages closes this area.
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	public void LogoutClick(View view) {
		new AlertDialog.Builder(this).setIcon(R.drawable.warning)
				.setTitle(getString(R.string.exit_dialog_title))
				.setMessage(getString(R.string.exit_dialog_msg))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						// finish closes this area first; the task then moves to the background,
						// which takes the app out of sight.
						moveTaskToBack(true);
					}
				}).setNegativeButton(getString(R.string.no), null).show();
	}

	public void OpenBrowsertClick(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.suadi_engineers_website))));
	}

	public void OpenDrawerClick(View view) {
		// The menu's answer is not read here, unlike on the home screen.
		startActivity(new Intent(this, MainMenuPopupActivity.class));
	}

	public void profileClick(View view) {
		startActivity(new Intent(this, ProfileMenuPopupActivity.class));
	}
}
