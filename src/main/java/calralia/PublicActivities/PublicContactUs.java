/*
 * Shows contact details as a swipeable pager with one PublicContactUsFragment per entry of the
 * branch titles array. Left and right image buttons step between pages. The inner adapter reads
 * six parallel resource arrays by the same page position. The action bar has an Up button and an
 * inflated options menu. settingClick opens a settings popup, and a RESULT_OK from that popup
 * closes this screen.
 */
package calralia.PublicActivities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import java.util.Locale;

import calralia.Globals.GlobalsFounctions;
import calralia.android.R;

public class PublicContactUs extends Activity {

	/**
	 * Reloaded from the pager on each button click, so it tracks swipes as well as clicks.
	 */
	public int tabNumber = 0;
	public ViewPager mViewPager;
	public ImageButton ibLeft, ibRight;

	public myAdapter mmyadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar shows only the header drawable, with the title hidden and a transparent
		// icon. The Up arrow stays enabled for onOptionsItemSelected.
		Drawable d = getResources().getDrawable(R.drawable.header_contact_us);

		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(
				getResources().getDrawable(R.drawable.transperant)); // Cover
																		// appIcon
																		// with
																		// a
																		// View
		getActionBar().setDisplayHomeAsUpEnabled(true);

		GlobalsFounctions.fixBackArrowFlipping(this);

		// Must be set before vpContactUs, ivLeft and ivRight are looked up below.
		setContentView(R.layout.public_contact_us_pager);

		mmyadapter = new myAdapter(getFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.vpContactUs);

		mViewPager.setAdapter(mmyadapter);

		ibLeft = (ImageButton) findViewById(R.id.ivLeft); // شمال
		ibRight = (ImageButton) findViewById(R.id.ivRight);

		ibLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is read at click time. Page 0 ignores the click.
				tabNumber = mViewPager.getCurrentItem();
				if (tabNumber > 0) {
					tabNumber--;
					ViewPager viewPager = (ViewPager) findViewById(R.id.vpContactUs);

					mViewPager.setCurrentItem(tabNumber);
				}
			}
		});

		ibRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabNumber = mViewPager.getCurrentItem();
				// The bound is fixed at 2. vp is looked up again by id and is the same view as
				// mViewPager, so this moves the same pager.
				if (tabNumber < 2) {
					tabNumber++;
					ViewPager vp = (ViewPager) findViewById(R.id.vpContactUs);
					vp.setCurrentItem(tabNumber);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	} 
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    // Respond to the action bar's Up/Home button
	    if (item.getItemId() == android.R.id.home)
	    {

	      // Closes only this screen. The superclass still gets the item afterwards.
	      finish();
	    }
	    return super.onOptionsItemSelected(item);
	  }
	
  	public void settingClick(View view)
	{ // دى الدالة اللى بتتنفذ اللما بنضغط على عجلة الاسنان

			// Request code 1 is the value onActivityResult checks.
			Intent intent = new Intent(this, PublicPopupSettingsActivity.class);

			startActivityForResult(intent, 1);
			
	}
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    // Check which request we're responding to 
	    if (requestCode == 1) 
	    { 
	        // Make sure the request was successful 

	        if (resultCode == RESULT_OK) 
	        { 
	        	  // A RESULT_OK from the settings popup closes this screen too. Other results
	        	  // leave it open.
	        	  finish();
	
	
	        } 
	    } 
	}
	
	
	/**
	 * Inner class so it can load resources and strings through the activity. Its arrays are read
	 * once, when it is constructed.
	 */
	public class myAdapter extends FragmentPagerAdapter {

		String[] images;
		/**
		 * addresses, emails, phones, faxes and poBoxes are indexed in step with titles, so each
		 * needs at least titles.length entries.
		 */
		String[] addresses = getResources().getStringArray(
				R.array.branches_info_addresses);
		String[] emails = getResources().getStringArray(
				R.array.branches_info_emails);
		String[] phones = getResources().getStringArray(
				R.array.branches_info_phones);
		String[] faxes = getResources().getStringArray(
				R.array.branches_info_faxes);
		String[] poBoxes = getResources().getStringArray(
				R.array.branches_info_poboxes);
		String[] titles = getResources().getStringArray(
				R.array.branches_info_titles);

		public myAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Example: position 0 passes titles[0], addresses[0], poBoxes[0], phones[0], faxes[0],
			// emails[0] and 0. The argument order differs from the order in which the arrays are
			// declared.
			return new PublicContactUsFragment(titles[position],
					addresses[position], poBoxes[position], phones[position],
					faxes[position], emails[position], position);
		}

		@Override
		public int getCount() {
			// The page count comes from titles, not addresses, unlike the branch screens.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			String s = null;
			// Only positions 0 to 2 get an upper-cased title. Any other position returns null.
			switch (position) {
			case 0:
				s = getString(R.string.title_section1).toUpperCase(l);
				break;
			case 1:
				s = getString(R.string.title_section2).toUpperCase(l);
				break;
			case 2:
				s = getString(R.string.title_section3).toUpperCase(l);
				break;
			}
			return s;
		}

	}

}
