/*
 * Shows branch details as a swipeable pager with one PublicBranchsFragment per entry of the branch
 * resource arrays. Left and right image buttons step between pages, and the action bar's Up button
 * closes the screen. The inner adapter reads the parallel string arrays and the outer mapUrls
 * array by the same position, so entry i of each array belongs to one branch. onCreate must set
 * the content view before it looks up the pager and buttons. A settings popup started with request
 * code 1 closes this screen when it returns RESULT_OK.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.Locale;

import calralia.Globals.GlobalsFounctions;
import calralia.android.R;

public class PublicBranches extends Activity {

	 public myAdapter mmyadapter;
	 public ViewPager mViewPager;

     /**
      * Scratch copy of the pager's current page. Each button handler reloads it from the pager
      * before changing it, so swipes made between clicks are taken into account.
      */
     public int tabNumber=0;
     /**
      * One map URL per page, read by position in getItem. It has three entries, so the adapter can
      * only serve positions 0 to 2.
      */
     String[] mapUrls = {"https://www.google.com/maps/place/24%C2%B048'00.5%22N+46%C2%B044'18.8%22E/@24.8001505,46.738568,3327m/data=!3m2!1e3!4b1!4m2!3m1!1s0x0:0x0?hl=en"
    		             ,"https://www.google.com/maps/place/21%C2%B033'06.0%22N+39%C2%B011'08.0%22E/@21.5516716,39.185548,3409m/data=!3m2!1e3!4b1!4m2!3m1!1s0x0:0x0?hl=en"
    		             ,"https://www.google.com/maps/place/26%C2%B024'20.5%22N+50%C2%B006'45.8%22E/@26.4056835,50.112719,3283m/data=!3m2!1e3!4b1!4m2!3m1!1s0x0:0x0?hl=en"};
     public ImageButton ibLeft,ibRight;
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        // The action bar shows only the header drawable: the title is hidden and the icon is
        // transparent. The Up arrow stays enabled, so onOptionsItemSelected receives
        // android.R.id.home.
        Drawable d = getResources().getDrawable(R.drawable.header_branches); 
	  	 getActionBar().setBackgroundDrawable(d);
	  	 getActionBar().setTitle("");
	 	getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));   //Cover appIcon with a View
		getActionBar().setDisplayHomeAsUpEnabled(true);

		GlobalsFounctions.fixBackArrowFlipping(this);
		
        // The pager and both buttons are looked up in this layout, so their findViewById calls
        // must come after setContentView or they return null.
        setContentView(R.layout.public_branche_pager);
        
      
        
        // The adapter uses the activity's FragmentManager to create and keep one fragment per
        // page.
        mmyadapter = new myAdapter(getFragmentManager());
        
        mViewPager = (ViewPager) findViewById(R.id.branchVP);
  
        mViewPager.setAdapter(mmyadapter);
        
        ibLeft = (ImageButton) findViewById(R.id.ibBLeft);
        ibRight = (ImageButton) findViewById(R.id.ibBRight);
  
  
  ibLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Reads the position at click time because the user may have swiped since the last
				// click. On page 0 the click does nothing.
				tabNumber = mViewPager.getCurrentItem();
				
				if (tabNumber > 0) {
					tabNumber--;
					mViewPager.setCurrentItem(tabNumber);
				}
			}
		});
   		
       ibRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				tabNumber = mViewPager.getCurrentItem();
				// The upper bound is fixed at 2 rather than taken from getCount(). From page 1 the
				// click moves to page 2; from page 2 it does nothing.
				if (tabNumber < 2) {
					tabNumber++;
					mViewPager.setCurrentItem(tabNumber);
				}

			}
		});

    }

    
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Respond to the action bar's Up/Home button
    if (item.getItemId() == android.R.id.home)
    {

      // Closes only this activity. The call still falls through to the superclass, so other items
      // get their default handling.
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
  
  	public void settingClick(View view)
	{ // دى الدالة اللى بتتنفذ اللما بنضغط على عجلة الاسنان

			// Request code 1 links this launch to the check in onActivityResult.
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
	        	  // A RESULT_OK from the settings popup closes this screen too. Any other result
	        	  // code or request code leaves it open.
	        	  finish();
	
	
	        } 
	    } 
	}
  /**
   * An inner, non-static class so it can call getResources and getString and read the activity's
   * mapUrls. Its array fields are filled when the adapter is constructed, which happens after
   * super.onCreate.
   */
  public class myAdapter extends FragmentPagerAdapter {
		
  		String[] titles ;
  		/**
  		 * images, addresses, emails and phones are parallel arrays. getItem takes the same index
  		 * from each, so each array needs at least as many entries as addresses.
  		 */
  		String[] images = getResources().getStringArray(R.array.branches_info_images);
        String[] addresses = getResources().getStringArray(R.array.branches_info_addresses);
        String[] emails = getResources().getStringArray(R.array.branches_info_emails);
        String[] phones = getResources().getStringArray(R.array.branches_info_phones);
	
          
	    public myAdapter(FragmentManager fm) {
	        super(fm);
	       
	    }
	    
	    @Override
	    public Fragment getItem(int position)
	    {
	     
	       // FragmentPagerAdapter calls this only when it has no fragment for that position yet.
	       // Example: position 1 passes images[1], addresses[1], emails[1], phones[1], the index 1
	       // and mapUrls[1].
	       return new PublicBranchsFragment(images[position],addresses[position],emails[position],phones[position],position,mapUrls[position]);
	          
	    }
	    
	    @Override
	    public int getCount() {
	        // The page count follows addresses, so adding a branch means extending every parallel
	        // array and mapUrls as well.
	        return addresses.length;
	    }	
	    @Override
	    public CharSequence getPageTitle(int position) {
	        Locale l = Locale.getDefault();
	        String s = null;
	        // Only positions 0, 1 and 2 get a title, upper-cased with the default locale. Any
	        // other position returns null.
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
	
	/**
	 * Static, so the system can re-create it without an outer activity instance. newInstance keeps
	 * the section number in the arguments Bundle, which is restored when the fragment is
	 * re-created.
	 */
	public static class PlaceholderFragment extends Fragment {
	      /**
	       * The fragment argument representing the section number for a fragment.
	       */
	      private static final String ARG_SECTION_NUMBER = "section_number";

	      /**
	       * Returns a new instance of this fragment for the given section
	       * number.
	       */
	      public static PlaceholderFragment newInstance(int sectionNumber) {
	          PlaceholderFragment fragment = new PlaceholderFragment();
	          Bundle args = new Bundle();
	          args.putInt(ARG_SECTION_NUMBER, sectionNumber);
	          fragment.setArguments(args);
	          return fragment;
	      }

	      public PlaceholderFragment() {
	      }

	      @Override
	      public View onCreateView(LayoutInflater inflater, ViewGroup container,
	              Bundle savedInstanceState) {
	          // Inflates the pager layout and returns it without reading the section number.
	          View rootView = inflater.inflate(R.layout.public_branche_pager, container, false);
	      	  
	          return rootView;
	      }
	  }
	
	
}
