/*
 * Shows a swipeable set of contact pages, one per branch, built from parallel string-array
 * resources, and lets the footer's left and right image buttons step the pager one page at a time.
 * The inner adapter creates a PublicContactUsFragment for each position, handing it that
 * position's title, address, PO box, phone, fax and email. The action bar gets a header image, a
 * hidden title and a home arrow that closes the activity. The remaining View-taking handlers
 * confirm closing, open the website, or start the main or profile menu activities.
 */
package calralia.PublicActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import java.util.Locale;

import calralia.Globals.GlobalsFounctions;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.HomeActivity.ProfileMenuPopupActivity;
import calralia.android.R;

public class PublicContactUs2 extends Activity {

	/**
	 * Created in onCreate after setContentView; both button listeners read and move its current
	 * item.
	 */
	public ViewPager mViewPager;
	public myAdapter mmyadapter;
	public ImageButton ibLeft;
	public ImageButton ibRight;
	/**
	 * Overwritten from the pager's current item on every click, so a swipe between clicks is
	 * respected.
	 */
	public int tabNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setting the bacground of actionbar dynamically
		Drawable d = getResources().getDrawable(R.drawable.header_contact_us);
		getActionBar().setBackgroundDrawable(d);

		getActionBar().setTitle("");
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(
				getResources().getDrawable(R.drawable.transperant));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// this function fixes the back arrow of the action bar flipping
		GlobalsFounctions.fixBackArrowFlipping(this);

		// Must run before the findViewById calls below, or they return null.
		setContentView(R.layout.public_contact_us_pager_with_footer);

		mmyadapter = new myAdapter(getFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.vpContactUs);
		mViewPager.setAdapter(mmyadapter);

		ibLeft = (ImageButton) findViewById(R.id.ivLeft);
		ibRight = (ImageButton) findViewById(R.id.ivRight);

		ibLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabNumber = mViewPager.getCurrentItem();
				// Stops at the first page, so a click on page 0 does nothing.
				if (tabNumber > 0) {
					tabNumber -= 1;
					ViewPager vp= (ViewPager) findViewById(R.id.vpContactUs);
					mViewPager.setCurrentItem(tabNumber);
				}

			}
		});
		ibRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabNumber = mViewPager.getCurrentItem();
				// Index 2 is the last page reachable by this button: from page 1 it goes to 2, and
				// on page 2 the click does nothing.
				int tempMax =2;
				if (tabNumber < tempMax) {
					tabNumber += 1;
					ViewPager vp= (ViewPager) findViewById(R.id.vpContactUs);
					vp.setCurrentItem(tabNumber);
				}

			}
		});
	}

	public class myAdapter extends FragmentPagerAdapter {

		/**
		 * These initializers run when the adapter is constructed and use the enclosing activity's
		 * resources. Each array is indexed by the same pager position, so each must have at least
		 * as many entries as titles, or getItem throws ArrayIndexOutOfBoundsException.
		 */
		String titles[] = getResources().getStringArray(
				R.array.branches_info_titles);
		String addresses[] = getResources().getStringArray(
				R.array.branches_info_addresses);
		String emails[] = getResources().getStringArray(
				R.array.branches_info_emails);
		String phones[] = getResources().getStringArray(
				R.array.branches_info_phones);
		String faxes[] = getResources().getStringArray(
				R.array.branches_info_faxes);
		String[] poBoxes = getResources().getStringArray(
				R.array.branches_info_poboxes);
		String images[];

		public myAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			// The address is passed into the fragment's description parameter, so it appears in
			// the fragment's description text view.
			return new PublicContactUsFragment(titles[position],
					addresses[position], poBoxes[position], phones[position],
					faxes[position], emails[position], position);
		}

		@Override
		public int getCount() {
			// The page count comes only from the titles array.
			return titles.length;
		}

		//overriding string titles
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			// Positions 0 to 2 map to the three section strings, upper-cased with the default
			// locale; any other position gets null.
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true makes the inflated menu show.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home id comes from the up arrow enabled in onCreate; after finish the item is still
		// passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			// handling back click
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for confirmation first: "yes" finishes only this activity, while "no" has a null
	 * listener and just dismisses the dialog.
	 */
	public void LogoutClick(View view) {

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.warning)
				.setTitle(getString(R.string.exit_dialog_title))
				.setMessage(getString(R.string.exit_dialog_msg))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								finish();

							}

						}).setNegativeButton(getString(R.string.no), null)
				.show();

	}

	public void OpenBrowsertClick(View view) {

		// Opens the website URL from a string resource in whatever app handles ACTION_VIEW; if
		// none does, startActivity throws ActivityNotFoundException.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(getString(R.string.suadi_engineers_website)));

		startActivity(browserIntent);
	}

	public void OpenDrawerClick(View view) {

		Intent intent = new Intent(this, MainMenuPopupActivity.class);
		startActivity(intent);
	}

	// open profile menu activity
	public void profileClick(View view) {
		Intent intent = new Intent(this, ProfileMenuPopupActivity.class);
		startActivity(intent);

	}
}
