/*
 * Builds a grid menu of public services from three parallel resource arrays and routes each tap,
 * by position, to a screen, a web page, login, or closing. onCreate sets up the action bar and
 * layout direction, turns the arrays into ServiceItem objects, recycles the arrays, and then calls
 * init to bind the adapter and listeners. ServicesListAdapter inflates or reuses each cell, fills
 * its icon and title, plays a flip-in rotation, and paints the background from the item's color
 * string. The settings popup uses request code 1, and a RESULT_OK reply closes the grid.
 */
package calralia.PublicActivities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.android.R;

public class PublicActivity extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Assigned in init and read again by onScroll through getChildAt.
	 */
	GridView grid;
	private TypedArray gridItemsTitles;
	private TypedArray gridItemsBgColors;
	private TypedArray gridItemsIcons;


	/**
	 * Built once in onCreate. The adapter keeps a reference to this same list.
	 */
	private ArrayList<ServiceItem> servicesItems;
	private ServicesListAdapter adapter;

	@SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Load the background drawable 
	     Drawable d = getResources().getDrawable(R.drawable.main_screen_header);
	     
	     // Apply it to the action bar
	      getActionBar().setBackgroundDrawable(d);
	      // The title is hidden and the icon made transparent so the header drawable stands alone.
	      getActionBar().setTitle("");
	      getActionBar().setDisplayShowTitleEnabled(false);
	      getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));
	      
		GlobalsFounctions.fixBackArrowFlipping(this);
		
		setContentView(R.layout.public_page);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Globals.settingsFile must already be set when this screen opens, because it is read here
		// without a check.
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")), getWindow().getDecorView().findViewById(android.R.id.content));
		
		// The three arrays are read in parallel, so index i of each describes the same cell.
		gridItemsTitles = getResources().obtainTypedArray(R.array.public_services_titles);
		gridItemsBgColors = getResources().obtainTypedArray(R.array.public_services_color_bgs);
		gridItemsIcons = getResources().obtainTypedArray(R.array.public_services_icons);
		
		servicesItems = new ArrayList<ServiceItem>();
		// The cell count comes from the icons array, so titles and colors need at least as many
		// entries. A missing icon resource gives -1.
		for (int i = 0; i < gridItemsIcons.length(); i++) {
			servicesItems.add(new ServiceItem(gridItemsTitles.getString(i), gridItemsIcons.getResourceId(i, -1), gridItemsBgColors.getString(i)));
		}
		

		// Recycle the typed array
		gridItemsTitles.recycle();
		// Recycled only after the loop has copied every value, since a recycled TypedArray must
		// not be read again.
		gridItemsBgColors.recycle();
		gridItemsIcons.recycle();

	
		// Runs after the list is built, because the adapter is handed the list here.
		init();
	}

	private void init() {

		grid = (GridView) findViewById(R.id.publicActivityGridView);
		// This activity is both the click and the scroll listener for the grid.
		grid.setOnItemClickListener(this);

		adapter = new ServicesListAdapter(this, servicesItems);
		grid.setAdapter(adapter);
		
		
		grid.setOnScrollListener(this);

	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; close this screen
			finish();
			break;		
		} 

		return super.onOptionsItemSelected(item);
	}
 
	// close this screen and move the task to the background
	public void LogoutClick() {

		finish();
		moveTaskToBack(true);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Positions follow the order of the resource arrays, and each if is checked on its own.
		// For example, a tap at position 3 opens PublicAboutUsActivity, and a position past 9 does
		// nothing.
		if(position == 0)
		{
			Intent i = new Intent(this, PublicNewsActivity2.class);
			startActivity(i);
		}
		if(position == 1)
		{
			// The website address is read from a string resource, while positions 6 and 7 use
			// fixed addresses.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.suadi_engineers_website)));
			startActivity(browserIntent);
		}
		if(position == 2)
		{
			Intent i = new Intent(this, PublicBranches.class);
			startActivity(i);
		}
		if(position == 3)
		{
			Intent i = new Intent(this, PublicAboutUsActivity.class);
			startActivity(i);
		}
		if(position == 4)
		{
			Intent i = new Intent(this, PublicContactUs.class);
			startActivity(i);
		}
		if(position == 5)
		{
			Intent i = new Intent(this, PublicCouncilAdministrators.class);
			startActivity(i);
		}
		if(position == 6)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.council.example/Arabic/Mobile/Pages/MembershipBenefits.aspx"));
			startActivity(browserIntent);
		}
		if(position == 7)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://careers.council.example"));
			startActivity(browserIntent);
		}
		if(position == 8)
		{
			// Opens Login and finishes the grid, so Back from login does not return here.
			Intent i = new Intent(this, Login.class);
			startActivity(i);
			finish();
		}
		if(position == 9)
		{
			// The last cell only closes this screen.
			finish();
		}

	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	        int totalItemCount) {

	    for(int i = firstVisibleItem; i <= visibleItemCount; i++)
	    {
	    	View v = grid.getChildAt(i);

	        if(v != null)
	        {
	        	AnimatorSet set = new AnimatorSet();
                    set.playTogether(                           
                    	ObjectAnimator.ofFloat(v, "rotationY", 90,0));
	        }
	    }
	    
	    // A new listener replaces the previous one on every scroll callback. It records the
	    // touch-down point and returns false, so the grid still gets every touch.
	    view.setOnTouchListener(new View.OnTouchListener() {
	        private float mInitialX;
	        private float mInitialY;

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    // Get the initial X and Y values
	                    mInitialX = event.getX();
	                    mInitialY = event.getY();
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                    float currentX = event.getX();
	                    float currentY = event.getY();
	                    float yDiff = currentY - mInitialY;
	                    break;
	            }
	            return false;
	        }
	    });
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	    switch (scrollState) {
	        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	            break;
	        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	            break;
	        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	        	break;
	    }
	}

	/**
	 * Request code 1 is matched in onActivityResult.
	 */
	public void settingClick(View view) {
		
		Intent intent = new Intent(this, PublicPopupSettingsActivity.class);
		startActivityForResult(intent, 1);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only code 1 with RESULT_OK closes the grid. A cancelled or other result keeps it open.
		if(requestCode == 1) {
			if(resultCode == RESULT_OK ) {

				finish();

			}
		}		
	}

	/**
	 * One grid cell holds a title, a drawable resource id and a color string. The color is later
	 * passed to Color.parseColor, so it must be in a form that method accepts, such as "#RRGGBB".
	 */
	class ServiceItem {
		private String title;
		private int icon;
		private String colorBg;

		public ServiceItem() {
		}

		public ServiceItem(String title, int icon, String colorBg) {
			this.title = title;
			this.icon = icon;
			this.setColorBg(colorBg);
		}

		public String getTitle() {
			return this.title;
		}

		public int getIcon() {
			return this.icon;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public String getColorBg() {
			return colorBg;
		}

		public void setColorBg(String colorBg) {
			this.colorBg = colorBg;
		}
	}

	/**
	 * Serves cells straight from the shared list, so the list order is the grid order that
	 * onItemClick relies on.
	 */
	class ServicesListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ServiceItem> servicesItems;

		public ServicesListAdapter(Context context,
				ArrayList<ServiceItem> servicesItems) {
			this.context = context;
			this.servicesItems = servicesItems;
		}

		@Override
		public int getCount() {
			return servicesItems.size();
		}

		@Override
		public Object getItem(int position) {
			return servicesItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, matching the position-based routing in onItemClick.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view is reused. Only a missing one is inflated, with no parent.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

				convertView = mInflater.inflate(
						R.layout.public_services_grid_view_item, null);
			}

			// Both views are looked up on every bind, since no holder is stored on the cell.
			ImageView imgIcon = (ImageView) convertView
					.findViewById(R.id.serviceIcon);
			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.serviceTitle);

			imgIcon.setImageResource(servicesItems.get(position).getIcon());
			txtTitle.setText(servicesItems.get(position).getTitle());

			// Runs on every bind, recycled cells included. A 1000 ms rotation from 90 to 0 degrees
			// around Y makes each cell flip in as it appears.
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator
					.ofFloat(convertView, "rotationY", 90, 0));
			set.setDuration(1000).start();

			// The background is set every time because a recycled cell may still carry another
			// item's color. An unparsable string throws IllegalArgumentException.
			convertView.setBackgroundColor(Color.parseColor(servicesItems.get(
					position).getColorBg()));

			return convertView;
		}

	}

}
