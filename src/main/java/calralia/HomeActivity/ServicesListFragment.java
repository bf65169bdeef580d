/*
 * Shows a grid of service tiles and opens the screen matching a tapped tile, fading a footer out
 * or back in as the user drags. onCreate reads three parallel resource arrays (titles, background
 * colors, icons) into ServiceItem objects; onActivityCreated then finds the grid and footer in the
 * fragment's view and binds a ServicesListAdapter, which inflates or reuses a tile, sets its icon,
 * title and color and plays a flip-in rotation. Scroll callbacks record whether the end of the
 * grid is visible and install a touch listener whose vertical drag direction drives hideFooter.
 */
package calralia.HomeActivity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import calralia.AccreditationServices.AccreditationServicesActivity2;
import calralia.Complaint.ComplaintServiceActivity;
import calralia.Events.EventsActivity;
import calralia.Globals.GlobalsFounctions;
import calralia.OfficesServices.OfficesServicesActivity;
import calralia.ProfileMenu.ViewProfileActivity;
import calralia.TrainingServices.TrainingServiceActivity;
import calralia.android.R;
import calralia.arbitrationservices.ArbitrationServicesActivity;
import calralia.engineeringdivisions.DivisionsServicesActivity;

public class ServicesListFragment extends Fragment implements  OnItemClickListener, OnScrollListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d(
				"services list fragment",
				"current locale "
						+ getResources().getConfiguration().locale
								.getLanguage());
		// Get titles of grid items
		gridItemsTitles = getResources().obtainTypedArray(R.array.services_titles);

		// Get background colors of grid items
		gridItemsBgColors = getResources().obtainTypedArray(
				R.array.services_color_bgs);

		// Get icon of grid items
		gridItemsIcons = getResources().obtainTypedArray(R.array.services_icons);

		// Rebuilt on every fragment creation from the resources of the current configuration, so
		// the titles follow the active locale.
		servicesItems = new ArrayList<ServiceItem>();
		
		// Index i pairs one entry of each array, so the three arrays must be in the same order and
		// the title and color arrays at least as long as the icon array; a missing icon yields -1
		// as its resource id.
		for (int i = 0; i < gridItemsIcons.length(); i++) {
			servicesItems.add(new ServiceItem(gridItemsTitles.getString(i),
					gridItemsIcons.getResourceId(i, -1), gridItemsBgColors
							.getString(i)));
		}
		
		// The values were copied into the ServiceItems first because a TypedArray must not be read
		// after recycle.
		gridItemsTitles.recycle();
		gridItemsBgColors.recycle();
		
		gridItemsIcons.recycle();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_services, container, 
				false);
		
		return view;
	}
	
	GridView grid;
	private TypedArray gridItemsTitles;
	private TypedArray gridItemsIcons;
	private TypedArray gridItemsBgColors;
	/**
	 * Filled in onCreate and handed to the adapter, which keeps a reference to this same list.
	 */
	private ArrayList<ServiceItem> servicesItems;
	private ServicesListAdapter adapter;
	
	/**
	 * Yes finishes the host activity and then moves its task to the background; No only dismisses
	 * the dialog.
	 */
	public void LogoutClick(View view)
	{
		
		  new AlertDialog.Builder(getActivity())
		  .setIcon(R.drawable.warning)
		  .setTitle(getString(R.string.exit_dialog_title))
		  .setMessage(getString(R.string.exit_dialog_msg))
		  .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
		  {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    	  getActivity().finish();
		    	  getActivity().moveTaskToBack(true);

		      }

		  })
		  .setNegativeButton(getString(R.string.no), null)
		  .show();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here rather than in onCreate because it reaches the views through getView,
		// which is null until onCreateView has returned.
		init();
	}

	private void init() {

		
		grid = (GridView) getView().findViewById(R.id.gridview);
		
		grid.setOnItemClickListener(this);
		adapter = new ServicesListAdapter(getActivity(), servicesItems);
		grid.setAdapter(adapter);
		
		grid.setOnScrollListener(this);

		// Stays null if the layout has no view with this id; hideFooter checks for that before
		// touching it.
		footerView = getView().findViewById(R.id.footer);
	}
	
	View footerView;
	
	@SuppressLint("InlinedApi")
	private void hideFooter(boolean status) {
		if (status == true) {
			try {

				// Skipped once the fragment is detached, since loading the animation needs
				// getActivity as its context.
				if (!isDetached()) {
					if (footerView != null
							&& (footerView.getVisibility() == View.VISIBLE)) {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade_out);

						animation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// INVISIBLE rather than GONE keeps the footer's space in the
								// layout, so the grid does not resize when it hides.
								footerView.setVisibility(View.INVISIBLE);
							}

						});

						footerView.startAnimation(animation);
					}
				}

			} catch (NotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (!isDetached()) {
					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);
					}
				}
			} catch (NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adapter over the shared ServiceItem list; an item's position doubles as its id.
	 */
	class ServicesListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ServiceItem> servicesItems;

		public ServicesListAdapter(Context context,
				ArrayList<ServiceItem> navDrawerItems) {
			this.context = context;
			this.servicesItems = navDrawerItems;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A tile recycled by the grid is rebound as it is; inflating happens only when
			// convertView is null. Passing a null parent means the item root's layout params from
			// the XML are not applied.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.services_grid_view_item, null);
			}

			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.serviceIcon);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.serviceTitle);

			imgIcon.setImageResource(servicesItems.get(position).getIcon());
			txtTitle.setText(servicesItems.get(position).getTitle());
			
			// A one-second flip from 90 to 0 degrees about the Y axis starts on every getView
			// call, including when a recycled tile is rebound while scrolling.
			AnimatorSet set = new AnimatorSet();
	        set.playTogether(ObjectAnimator.ofFloat(convertView, "rotationY", 90f, 0f));
	        
			set.setDuration(1000).start();
			
			// Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
			// IllegalArgumentException for one it cannot parse.
			convertView.setBackgroundColor(Color.parseColor(servicesItems
					.get(position).getColorBg()));
			return convertView;
		}
	}

	/**
	 * One tile's data: its title, drawable resource id and background color as a string that the
	 * adapter hands to Color.parseColor.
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
			setColorBg(colorBg);
		}

		public String getTitle() {
			return title;
		}

		public int getIcon() {
			return icon;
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

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		GlobalsFounctions.showToast(getActivity(), "arg "+position);
		
		// Positions follow the order of the services resource arrays, so reordering those arrays
		// changes which screen a tile opens; positions above 7 open nothing.
		if(position == 0)
		{
		Intent i = new Intent(getActivity(), AccreditationServicesActivity2.class);
		 startActivity(i);
		}
		
		else if(position == 1)
		{
			Intent i = new Intent(getActivity(), OfficesServicesActivity.class);
			 startActivity(i);
		}
		
		else if(position == 2)
		{
			Intent i = new Intent(getActivity(), ArbitrationServicesActivity.class);
			 startActivity(i);
		}
		
		else if(position == 3)
		{
			Intent i = new Intent(getActivity(), ComplaintServiceActivity.class);
			 startActivity(i);
		}
		
		
		else if(position == 4)
		{
			Intent i = new Intent(getActivity(), EventsActivity.class);
			 startActivity(i);
		}
		
		
		else if(position == 5)
		{
			Intent i = new Intent(getActivity(), DivisionsServicesActivity.class);
			 startActivity(i);
		}
		
		else if(position == 6)
		{
			Intent i = new Intent(getActivity(), TrainingServiceActivity.class);
			 startActivity(i);
		}
		
		else if(position == 7)
		{
			Intent i = new Intent(getActivity(), ViewProfileActivity.class);
			 startActivity(i);
		}
	}
	
	
	@SuppressLint({ "ClickableViewAccessibility", "InlinedApi" }) @Override
	public void onScroll(final AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Reset on each callback so it reflects only the latest scroll. Example: first visible 6,
		// 6 visible, 12 in total gives 12 >= 12, so it becomes true.
		isReached = false;
		// remember whether the end of the list is visible
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {

			isReached = true;
		}
		
		 for (int i = firstVisibleItem; i <= visibleItemCount; i++) {
		        View v = grid.getChildAt(i);
		        if (v != null) {

		             AnimatorSet set = new AnimatorSet();
		                set.playTogether(ObjectAnimator.ofFloat(v, "rotationY",
		                        90f, 0f));
		 
		        }
		    }
		 
		 // Each scroll callback installs a new listener in place of the previous one; it returns
		 // false so the grid still gets the touch and keeps scrolling.
		 view.setOnTouchListener(new View.OnTouchListener() {
			    private float mInitialY;   
			    private float mInitialX;   

			    @Override
			    public boolean onTouch(View v, MotionEvent event) {

			        switch (event.getAction()) {

			        case MotionEvent.ACTION_DOWN: {
			        	// The start point recorded here is what every later ACTION_MOVE is
			        	// compared with, rather than the previous move.
			        	mInitialX = event.getX();
			            mInitialY = event.getY();
			            break;
			        }
			        case MotionEvent.ACTION_MOVE:
						float mFinalX = event.getX();
						float mFinalY = event.getY();
						// Example: down at y=500 and a move to y=420 gives diffY -80, so status is
						// true and the footer fades; a move to y=560 gives +60 and it is shown. A
						// difference of 0 leaves status false, which also shows it.
						float diffY = mFinalY - mInitialY;
						
						// moving the finger up hides the footer, moving it down shows it
						boolean status = false;
						if(diffY > 0)
						{
							status = false;
						}
						else if(diffY < 0)
						{
							status = true;
						}
						hideFooter(status);
						break;
			        default:
			        	break;
			        }
			        
			        return false;
			    }
			});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	boolean isReached = false;
}
