/*
 * Shows the branch pager on a screen with a footer, one PublicBranchsFragment per entry of the
 * branch resource arrays. Left and right image buttons step the pager. Footer handlers ask for
 * confirmation before closing, open the website in a browser, or start the main menu and profile
 * popups. mapUrls is filled in onCreate before the adapter is created, and getItem reads it by
 * page position alongside the resource arrays. The action bar's Up button closes the screen.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.Locale;

import calralia.Globals.GlobalsFounctions;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.HomeActivity.ProfileMenuPopupActivity;
import calralia.android.R;

public class PublicBranches2 extends Activity
{
	public myAdapter mmyadapter;
	public ViewPager mViewPager;

	/**
	 * Refreshed from the pager on every button click before it is changed, so it follows swipes
	 * too.
	 */
	public int tabNumber = 0;
	/**
	 * Empty until onCreate fills it. It must be filled before the pager asks the adapter for its
	 * first page, which is why the assignments come before setAdapter.
	 */
	String[] mapUrls;
	public ImageButton ibLeft, ibRight;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The action bar shows only the header drawable, with the title hidden and a transparent
		// icon. The Up arrow stays enabled so android.R.id.home reaches onOptionsItemSelected.
		Drawable d = getResources().getDrawable(R.drawable.header_branches);
		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(
		getResources().getDrawable(R.drawable.transperant)); // Cover appIcon
															// with a View
		getActionBar().setDisplayHomeAsUpEnabled(true);

		GlobalsFounctions.fixBackArrowFlipping(this);

		// Three slots, one per branch page. A page index of 3 or more would run past the end in
		// getItem.
		mapUrls = new String[3];

		mapUrls[0] = "https://www.google.com/maps/place/24%C2%B048'00.5%22N+46%C2%B044'18.8%22E/@24.8001505,46.738568,3327m/data=!3m2!1e3!4b1!4m2!3m1!1s0x0:0x0?hl=en";
		mapUrls[1] = "https://www.google.com/maps/place/21%C2%B033'06.0%22N+39%C2%B011'08.0%22E/@21.5516716,39.185548,3409m/data=!3m2!1e3!4b1!4m2!3m1!1s0x0:0x0?hl=en";
		mapUrls[2] = "https://www.google.com/maps/place/26%C2%B024'20.5%22N+50%C2%B006'45.8%22E/@26.4056835,50.112719,3283m/data=!3m2!1e3!4b1!4m2!3m1!1s0x0:0x0?hl=en";

		// The views looked up next, branchVP, ibBLeft and ibBRight, come from this layout, so it
		// must be set first.
		setContentView(R.layout.public_branche_pager_with_footer);
		// Created after mapUrls is filled, because getItem reads that array.
		mmyadapter = new myAdapter(getFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.branchVP);
		mViewPager.setAdapter(mmyadapter);

		ibLeft = (ImageButton) findViewById(R.id.ibBLeft);
		ibRight = (ImageButton) findViewById(R.id.ibBRight);
		

		/*image buttons*/
		
		ibLeft.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// The position is read at click time. On page 0 the click is ignored.
				tabNumber = mViewPager.getCurrentItem();
				if (tabNumber > 0)
				{
					tabNumber--;
					mViewPager.setCurrentItem(tabNumber);
				}
			}
		});

		ibRight.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				tabNumber = mViewPager.getCurrentItem();
				// The bound is fixed at 2, not getCount() - 1. From page 2 the click is ignored.
				if (tabNumber < 2)
				{
					tabNumber++;
					mViewPager.setCurrentItem(tabNumber);
				}

			}
		});
		
		

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home)
		{

			// Finishes this activity, then still lets the superclass handle the item.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void LogoutClick(View view)
	{ // asks for confirmation before closing this screen
		// The screen closes only from the Yes button. No passes a null listener, so the dialog is
		// simply dismissed and the screen stays.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.warning)
				.setTitle(getString(R.string.exit_dialog_title))
				.setMessage(getString(R.string.exit_dialog_msg))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{

								 // Closes only this activity, returning to the screen that started
								 // it.
								 finish();

							}
						}).setNegativeButton(getString(R.string.no), null)
				.show();

	}

	public void OpenBrowsertClick(View view)
	{ // دى الدالة اللى هتخلينا نفتح المتصفح

		// ACTION_VIEW with the website address from string resources lets the system choose an app
		// that can show that URL.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(getString(R.string.suadi_engineers_website)));
		startActivity(browserIntent);
	}

	public void OpenDrawerClick(View view) // for sliding Drawer
	{
		// Started on top of this screen without finishing it, so leaving the popup returns here.
		Intent intent = new Intent(this, MainMenuPopupActivity.class);
		startActivity(intent);
	}

	public void profileClick(View view) // for sliding Profile
	{
		// Also started on top of this screen, which stays open underneath.
		Intent intent = new Intent(this, ProfileMenuPopupActivity.class);
		startActivity(intent);
	}

	/**
	 * Inner class so it can read mapUrls and the activity's resources. Its array fields are loaded
	 * when it is constructed in onCreate.
	 */
	public class myAdapter extends FragmentPagerAdapter
	{

		String[] titles;
		/**
		 * Parallel arrays read by the same index in getItem. Each must have at least
		 * addresses.length entries.
		 */
		String[] images = getResources().getStringArray(R.array.branches_info_images);
		String[] addresses = getResources().getStringArray(R.array.branches_info_addresses);
		String[] emails = getResources().getStringArray(R.array.branches_info_emails);
		String[] phones = getResources().getStringArray(R.array.branches_info_phones);

		public myAdapter(FragmentManager fm)
		{
			super(fm);

		}

		@Override
		public Fragment getItem(int position)
		{

			// Example: position 2 builds a fragment from images[2], addresses[2], emails[2],
			// phones[2], the index 2 and mapUrls[2].
			return new PublicBranchsFragment(images[position],
					addresses[position],
					emails[position],
					phones[position],
					position,
					mapUrls[position]);

		}

		@Override
		public int getCount()
		{
			// The number of pages equals the number of addresses.
			return addresses.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			Locale l = Locale.getDefault();
			String s = null;
			// Only positions 0 to 2 get a title, upper-cased with the default locale. Other
			// positions return null.
			switch (position)
			{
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

	/**
	 * Static, so the system can re-create it without the activity. The section number travels in
	 * the arguments Bundle.
	 */
	public static class PlaceholderFragment extends Fragment
	{
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber)
		{
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment()
		{
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Inflates the pager layout and returns it without reading the section number.
			View rootView = inflater.inflate(R.layout.public_branche_pager, container, false);

			return rootView;
		}
	}
}
