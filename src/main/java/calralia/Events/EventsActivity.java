/*
 * Shows a list of events fetched from a web service, with header buttons for logout, the website,
 * the main menu and the profile. onCreate binds an adapter to eventstList and, when the network is
 * up, starts a MyAsyncTask. onResume restarts the task if none exists or the last one was
 * cancelled, and onPause cancels it. The task sends the current user's server credentials as a
 * query string, parses the JSON array into its own list of EventInfo, and on the UI thread copies
 * that list into eventstList and notifies the adapter. The running task is tracked only through a
 * weak reference.
 */
package calralia.Events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calralia.Entities.EventInfo;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.HomeActivity.ProfileMenuPopupActivity;
import calralia.android.R;

public class EventsActivity extends Activity {
	private EventstListAdapter eventsListAdapter;
	private ListView listView;
	public ProgressBar pBar;
	/**
	 * Shared with the adapter by reference. onPostExecute refills this same list in place, so the
	 * adapter sees the change after it is notified.
	 */
	private ArrayList<EventInfo> eventstList=new ArrayList<EventInfo>();
	/**
	 * Filled in initViews: unknownData replaces missing fields, pressHere is the link text, and
	 * eServicesLink is the fallback link.
	 */
	private String unknownData;
	private String pressHere;
	private String eServicesLink;
	private int pageNumber=1;
	private static String STATE_PAGE_NUMBER;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar shows only the header image and an up arrow, with no title and a
		// transparent icon. The up arrow is handled in onOptionsItemSelected.
		Drawable headerDrawable=getResources().getDrawable(R.drawable.event_header);
		getActionBar().setBackgroundDrawable(headerDrawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.event_list_request);
		eServicesLink=getString(R.string.eServices_link);
		pressHere=getString(R.string.press_here);
		GlobalsFounctions.fixBackArrowFlipping(this);
		// The layout direction follows the stored locale, which defaults to "ar".
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")), this.getWindow().getDecorView().findViewById(android.R.id.content));
		// Runs before the task starts, so the adapter already exists when onPostExecute fills the
		// list.
		initViews();
		// Without a network the list stays empty here. onResume starts the fetch later if the
		// network is up by then.
		if (GlobalsFounctions.isNetworkAvailable(this)) {
			if (isAsyncTaskPendingOrRunning() != true) {
				startAsyncTask();
		}
		}
		if (savedInstanceState != null)
			pageNumber = savedInstanceState.getInt(STATE_PAGE_NUMBER);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes this screen, then control falls through to the superclass handler.
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt(STATE_PAGE_NUMBER, pageNumber);
	}
	
	private void initViews() 
	{
		unknownData = getString(R.string.unknown_data);
		pressHere= getString(R.string.press_here);
		eServicesLink = getString(R.string.eServices_link);
		eventsListAdapter= new EventstListAdapter(this,eventstList);
		listView=(ListView)findViewById(R.id.eventList);
		listView.setAdapter(eventsListAdapter);
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Right after onCreate, the task it started is still pending or running, so no second
		// fetch starts here.
		if (GlobalsFounctions.isNetworkAvailable(this)) 
		{
			if(isAsyncTaskPendingOrRunning() !=true)
			{
				// A new fetch starts on resume if no task was started yet, because the network
				// was down in onCreate, or if the last one was cancelled, for example by onPause.
				if(asyncTaskWeakRef ==null)
					startAsyncTask();
				else if(asyncTaskWeakRef.get() !=null)
					if(asyncTaskWeakRef.get().isCancelled())
					startAsyncTask();
			}	
	   }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopAsyncTask();
	}
	
	/**
	 * cancel(true) may interrupt the background thread. A cancelled task never reaches
	 * onPostExecute, so the list keeps its earlier rows. Any exception is printed and swallowed.
	 */
	private void stopAsyncTask() {
		try {
			if ((asyncTaskWeakRef != null) && (asyncTaskWeakRef.get() != null)) {
					if(asyncTaskWeakRef.get().getStatus()!= AsyncTask.Status.FINISHED)
					asyncTaskWeakRef.get().cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Because the reference is weak, the activity does not keep the task alive. Once the task is
	 * collected, get() returns null and it counts as not running.
	 */
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;

	/**
	 * True only while the task's status is PENDING or RUNNING.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return asyncTaskWeakRef != null &&
				asyncTaskWeakRef.get() != null&& 
				!asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
	}

	/**
	 * A new task is built on each call, since an AsyncTask can be executed only once.
	 */
	private void startAsyncTask() {
		MyAsyncTask asyncTask = new MyAsyncTask(this);
		asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
		asyncTask.execute();
	}		
	
	
	/**
	 * Although generic over T, getView casts each item to EventInfo, so it only works with
	 * EventInfo lists. mNotifyOnChange starts true and is only ever set to true, so every mutator
	 * below notifies the list view.
	 */
	class EventstListAdapter<T> extends BaseAdapter {
		private Context context;
		private final Object mLock = new Object();
		private boolean mNotifyOnChange = true;
		/**
		 * Contains the list of objects that represent the data of this
		 * adapter.
		 */
		private List<T> mObjects;

		public EventstListAdapter(Context context,List<T> objects) {
			this.context = context;
			mObjects = objects;

		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public Object getItem(int position) {
			return mObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no recycled view to reuse. Every field is set
			// again on each call, so a recycled row keeps no stale text.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.event_list_request_row, null);
				
			}

			TextView tvBody=(TextView)convertView.findViewById(R.id.eventBody);
			TextView tvEndDate=(TextView)convertView.findViewById(R.id.eventEndDate);
			TextView tvLocation=(TextView)convertView.findViewById(R.id.eventLocation);
			TextView tvStartDate=(TextView)convertView.findViewById(R.id.eventStartDate);
			TextView tvURL=(TextView)convertView.findViewById(R.id.eventURL);
			TextView tvTitle=(TextView)convertView.findViewById(R.id.eventTitle);
			
			// Rows alternate backgrounds: positions 0, 2, 4 use odd_list_row_bg and positions 1,
			// 3, 5 use even_list_row_bg.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.odd_list_row_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.even_list_row_bg);
			}
			Object item = this.getItem(position);
			EventInfo eventInfo=(EventInfo) item;
			
			
			String mbody=eventInfo.eBody;
			// Null, empty, or the literal text "null" (which the server may send) all show
			// unknownData instead.
			if(mbody != null&& mbody.length() > 0 && !mbody.equalsIgnoreCase("null")){
				tvBody.setText(mbody);
			} else {
				tvBody.setText(unknownData);
			}
			String mlocation=eventInfo.eLocation;
			
			if(mlocation != null&& mlocation.length() > 0 && !mlocation.equalsIgnoreCase("null")){
				tvLocation.setText(mlocation);

			} else {
				tvLocation.setText(unknownData);
			}
			
			String title=eventInfo.eTitle;
			if(title != null&& title.length() > 0 && !title.equalsIgnoreCase("null")){
				tvTitle.setText(title);

			} else {
				tvTitle.setText(unknownData);
			}
			String mURL=eventInfo.eURL;
			// An event without a usable URL still gets a link, pointing to eServicesLink. Both
			// cases show pressHere as the link text.
			if(mURL != null&& mURL.length() > 0 && !mURL.equalsIgnoreCase("null")){
				tvURL.setText(GlobalsFounctions.hyperLinkTextView(mURL, pressHere));
			} else {
				tvURL.setText(GlobalsFounctions.hyperLinkTextView(eServicesLink, pressHere));
			}
			
			
			// The date is formatted as MM/dd/yyyy. It may be unset when the JSON had no date, so
			// the result is checked like the text fields.
			String stratDate=GlobalsFounctions.GetDateAsString(eventInfo.eStartDate, "MM/dd/yyyy");
			if(stratDate != null && stratDate.length() > 0&&!stratDate.equalsIgnoreCase("null")) {
				tvStartDate.setText(stratDate);
			} else {
				tvStartDate.setText(unknownData);
			}
			
			String date=GlobalsFounctions.GetDateAsString(eventInfo.eEndDate, "MM/dd/yyyy");
			if(date != null && date.length() > 0&&!date.equalsIgnoreCase("null")) {
				tvEndDate.setText(date);
			} else {
				tvEndDate.setText(unknownData);
			}
			
			
			
			return convertView;
		}

		/**
		 * Resets mNotifyOnChange to true after notifying.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			mNotifyOnChange = true;
		}

		/**
		 * mLock guards only the list change itself. Notification happens outside the lock.
		 */
		public void add(T object) {
			synchronized (mLock) {
					mObjects.add(object);
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}

		public void addAll(Collection<? extends T> collection) {
			synchronized (mLock) {
				mObjects.addAll(collection);
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}

		/**
		 * Varargs form: each given item is appended in order.
		 */
		public void addAll(T... items) {
			synchronized (mLock) {
					Collections.addAll(mObjects, items);
				
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}

		/**
		 * index must lie in 0..size, as for List.add; otherwise IndexOutOfBoundsException is
		 * thrown.
		 */
		public void insert(T object, int index) {
			synchronized (mLock) {
				mObjects.add(index, object);
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}

		/**
		 * Removes the first equal element. The adapter still notifies even if no element was
		 * removed.
		 */
		public void remove(T object) {
			synchronized (mLock) {
				mObjects.remove(object);
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}

		public void clear() {
			synchronized (mLock) {
				mObjects.clear();
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}

		/**
		 * Replaces the list backing this adapter.
		 * 
		 * @param obs
		 *            The new list of objects.
		 */
		public void setItems(List<T> obs) {
			synchronized (mLock) {
				// From here on, the adapter no longer reads the list given to the constructor or
				// any earlier one.
				mObjects = obs;
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}
	}
	
	/**
	 * Fetches the events off the UI thread. It returns true on success and false on an encoding,
	 * network-null or JSON error.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/** The events of this call, put in the list on the UI thread. */
		private final ArrayList<EventInfo> page = new ArrayList<EventInfo>();
		private WeakReference<EventsActivity> fragmentWeakRef;
		Map<String, String> parameters; 
		/**
		 * The credentials are read from Globals.CurrentUser once, here. A later change to the user
		 * does not affect this task.
		 */
		private MyAsyncTask(EventsActivity fragment) {
			fragmentWeakRef = new WeakReference<EventsActivity>(fragment);
			parameters = new LinkedHashMap<String, String>();
			parameters.put("UserName", Globals.CurrentUser.ServerName);
			parameters.put("UserPassword",Globals.CurrentUser.ServerPassword);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar is looked up on each run and shown as an indeterminate spinner
			// while loading.
			pBar = (ProgressBar) findViewById(R.id.eventProgressBar);
			pBar.setVisibility(View.VISIBLE);
			pBar.setIndeterminate(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A task cancelled before it starts skips the fetch. Its true result goes unused,
			// because a cancelled task never gets onPostExecute.
			if (isCancelled() != true) 
			{
				StringBuilder bodyBuilder = new StringBuilder();
				try {
			         Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
			         // builds the query string from the parameters
			         while (iterator.hasNext()) {
			             Map.Entry<String, String> param = iterator.next();
			             // The values are URL-encoded, so characters such as '&' or '=' in a
			             // credential keep their place in the query.
			             bodyBuilder.append(param.getKey()).append('=')
			                     .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			             if (iterator.hasNext()) {
			                 bodyBuilder.append('&');
			             }
			         }
			     } catch (Exception error) {
			         // If encoding fails, the task returns false and the list is not touched.
			         return false;
			     }
				// The LinkedHashMap keeps insertion order, so the query is
				// "UserName=…&UserPassword=…". For example, a password "a&b" is encoded as
				// "a%26b".
				String url = Globals.WebServiceURL+Globals.GET_EVENTS+"?"+bodyBuilder.toString();
			try {
				JSONArray jsonArray = JSONParser.getJSONArray(url);
				// A null array counts as failure and leaves the shown list as it was.
				if(jsonArray == null)
                    return false;
				
				// The events are gathered here and replace the list on the UI thread, in
				// onPostExecute, so an error partway leaves the shown list as it was.
				for (int i = 0; i < jsonArray.length(); i++) {
	
					JSONObject employee = jsonArray.getJSONObject(i);
	
					// Storing each json item in variable
					EventInfo ev = new EventInfo();
					// getString throws JSONException when a key is missing, which fails the whole
					// fetch with false, not just this event.
					ev.eBody = employee.getString("EventBody");
					ev.eLocation = employee.getString("EventLocation");
					ev.eTitle = employee.getString("EventTitle");
					ev.eURL = employee.getString("EventURL");
					String date=employee.getString("EventStartDate");
					// matches("null") is a whole-string regex match, so it acts like
					// equals("null"). A date that is empty or "null" is left unset.
					if (!date.isEmpty() && !date.matches("null")) {
						ev.eStartDate= GlobalsFounctions.GetDateFromString(date,"MM/dd/yyyy");
					}
					date=employee.getString("EventEndDate");
					if (!date.isEmpty() && !date.matches("null")) {
						ev.eEndDate= GlobalsFounctions.GetDateFromString(date,"MM/dd/yyyy");
					}
					
					page.add(ev);
				}
			} catch (JSONException e) {
				return false;
			}
		
		}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);
			// If the activity has been collected, nothing is updated. pBar is the activity's
			// field, reached through the enclosing instance.
			if (fragmentWeakRef.get() != null)	
			{
				pBar.setVisibility(View.INVISIBLE);
				pBar.setIndeterminate(false);
				// On false, the spinner is hidden and the earlier rows stay.
				if(response == true){
					// The adapter is told even when the new result is empty, so no old row stays.
					eventstList.clear();
					eventstList.addAll(page);
					eventsListAdapter.notifyDataSetChanged();
				}
		}
		}
	}
	

	// Logout Activity method
		public void LogoutClick(View target) {
			// Asks for confirmation. "Yes" finishes this screen and moves the task to the back,
			// while "No" (null listener) only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.warning)
			.setTitle(getString(R.string.exit_dialog_title))
			.setMessage(getString(R.string.exit_dialog_msg)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {	    	    	
					EventsActivity.this.finish();
					EventsActivity.this.moveTaskToBack(true);
				}
			})
			.setNegativeButton(getString(R.string.no), null)
			.show();
		}
		// Open Browser Activity method
		public void OpenBrowsertClick(View target) {
			// Opens the website in whatever app handles ACTION_VIEW. Without such an app,
			// startActivity throws ActivityNotFoundException.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.suadi_engineers_website)));
			startActivity(browserIntent);
		}
		// Open Lests Menu Activity method
		public void OpenDrawerClick(View target) {
			// Opens the main menu as its own activity on top of this one.
			Intent intent = new Intent(this, MainMenuPopupActivity.class);
			startActivity(intent);
		}
		
		public void profileClick(View view) {

			// Opens the profile menu as its own activity. This screen stays underneath, so its
			// task is cancelled by onPause and restarted by onResume.
			Intent intent = new Intent(this, ProfileMenuPopupActivity.class);
			startActivity(intent);
		
		}
}
