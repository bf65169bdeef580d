/*
 * Fetches the signed-in member's office licenses from a web service and shows them in a list, one
 * styled row per license. Once the views are ready, a background task is started if the network is
 * up. The task builds a query string from the current user and locale, reads a JSON array, and
 * fills its own `page` list off the UI thread. Back on the UI thread it copies `page` into the
 * shared `licensesList` and attaches a new `LicensesListAdapter`. Pausing cancels the task.
 * Resuming restarts it only when the last task was cancelled.
 */
package calralia.OfficesServices;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import calralia.Entities.License;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class OfficesLicenses extends Fragment {

	/** The progress bar. */
	public ProgressBar progressBar;
	
	/** The async task weak ref. */
	public WeakReference<MyAsyncTask> asyncTaskWeakRef;
	
	/** The server web service URL. */
	private static String GET_OFFICES_LICENSES_LIST_SERVICE_URL = Globals.WebServiceURL + Globals.GET_OFFICES_PERMITS_LIST;

	/** The list view. */
	private ListView listView;

	/** The empty view. */
	private TextView emptyView;

	/** The licenses list. */
	private ArrayList<License> licensesList = new ArrayList<License>();

	/** The unknown data. */
	public String unknownData;
	
	/** The e services link. */
	public String eServicesLink;
	
	/** The press here. */
	public String pressHere;
	
	/** The error message. */
	public String errorMessage;
	
	/** The licenses list adapter. */
	private LicensesListAdapter licensesListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so `licensesListAdapter` and
		// `licensesList` survive and `initViews` can reattach the adapter to the newly created
		// list view instead of fetching again.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.os_premit_list_fragment,
				container, false);
		// Row and header direction follow the saved `CurrentLocale` setting, which falls back to
		// "ar" when it was never stored.
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(
				Globals.settingsFile.getString("CurrentLocale", "ar")),
				rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	    initViews();

	    // Without a network no task is created, so `asyncTaskWeakRef` stays as it was, and
	    // `onResume` will not start one either unless an earlier task was cancelled.
	    if(GlobalsFounctions.isNetworkAvailable(getActivity())) {
	        // Overkill check on the status of the AsyncTask.
	        if(!isAsyncTaskPendingOrRunning()) {
	            startNewAsyncTask();
	        }
	    } else {
	        Toast.makeText(getActivity(), getString(R.string.no_internet_connection_msg), Toast.LENGTH_LONG).show();
	    }
	}

	/**
	 * Inits the views.
	 */
	private void initViews(){

		// These strings are read here, once the fragment is attached: `pressHere` is used by every
		// adapter row and `errorMessage` by the task's failure toast.
		unknownData = getString(R.string.unknown_data);
		eServicesLink = getString(R.string.eServices_link);
		pressHere = getString(R.string.press_here);
		errorMessage = getString(R.string.data_error_msg);

		//init list view
		listView = (ListView)getView().findViewById(android.R.id.list);
		emptyView = (TextView)getView().findViewById(android.R.id.empty);

		// The empty view is shown while the list has no adapter or the adapter reports zero items,
		// for example before the first fetch finishes.
		listView.setEmptyView(emptyView);

		// If the Adapter is not empty, then reset it.
		if(licensesListAdapter != null && licensesListAdapter.getCount() > 0) {
			// With a retained instance, a previous non-empty adapter is put back on the freshly
			// inflated list view, so rotating the screen does not blank the list.
			listView.setAdapter(licensesListAdapter);
		}

		// `progressBar` must be found here before any task starts, because `onPreExecute` and
		// `onPostExecute` dereference it directly.
		progressBar = (ProgressBar)getView().findViewById(R.id.progressBar);
	}


	@Override
	public void onResume() {

		super.onResume();

		// Runs on every resume, including the first one right after `onActivityCreated`. At that
		// point the just-started task is running, so no second task is launched.
		if(GlobalsFounctions.isNetworkAvailable(getActivity())) {
	        // Overkill checks on the status of the AsyncTask.
	        if(!isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().isCancelled()) {
	            // A new task starts only when the last one still exists, is not pending or
	            // running, and was cancelled, which is what `onPause` leaves behind. A task that
	            // finished normally is not rerun.
	            startNewAsyncTask();
	        }
	    } else {
	        Toast.makeText(getActivity(), getString(R.string.no_internet_connection_msg), Toast.LENGTH_LONG).show();
	    }
	}

	@Override
	public void onPause() 
	{
		// Cancelling here means a pending result never reaches `onPostExecute`, because
		// `AsyncTask` calls `onCancelled` instead for a cancelled task.
		super.onPause();

		// we cancel old asyncTask
		stopAsyncTask();
	}


	/**
	 * List adapter over a caller-supplied list. It holds that list by reference, so the task's
	 * `licensesList` and this adapter share the same items. Every mutator changes the list under
	 * `mLock` and then notifies the view while `mNotifyOnChange` is true.
	 */
	class LicensesListAdapter<T> extends BaseAdapter{

		private final Object mLock = new Object();
		private Context context;


		private List<T> mObjects;
		private boolean mNotifyOnChange = true;

		public LicensesListAdapter(Context context,
				List<T> objects) {
			this.context = context;
			this.mObjects = objects;
		}				

		@Override
		public int getCount() {
			// The count comes straight from the backing list, so changes made to `licensesList`
			// from outside are seen the next time the list view asks.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			//first check to see if the view is null. if so, we have to inflate it.
			if(convertView == null){
				// A new row is inflated only when the list view has no recycled row to offer.
				// Otherwise the recycled row's text views are overwritten below.
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.os_premit, null);
			}

			GlobalsFounctions.setSpecialLayoutDirection( new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")) , convertView );

			TextView tvLicenseExpiryDate = (TextView) convertView.findViewById(R.id.tvLicenseExpiryDate);
			TextView tvCity = (TextView) convertView.findViewById(R.id.tvCity);
			TextView tvLicenseNumber = (TextView) convertView.findViewById(R.id.tvLicenseNumber);
			TextView tvLicenseType = (TextView) convertView.findViewById(R.id.tvLicenseType);
			TextView tvLicenseURL = (TextView) convertView.findViewById(R.id.tvLicenseURL);
			TextView tvOfficeName = (TextView) convertView.findViewById(R.id.tvOfficeName);
			TextView tvOfficeType = (TextView) convertView.findViewById(R.id.tvOfficeType);

			Object object = getItem(position);
			License data = (License) object;

			tvLicenseExpiryDate.setText(data.LicenseExpiryDate);
			tvCity.setText(data.City);
			tvLicenseNumber.setText(data.LicenseNumber);
			// `LicenseURL` is shown as a link labelled with `pressHere`. The `LinkMovementMethod`
			// is what makes that link respond to taps.
			tvLicenseURL.setText(GlobalsFounctions.hyperLinkTextView(data.LicenseURL, pressHere));
			tvLicenseURL.setMovementMethod(LinkMovementMethod.getInstance());
			tvLicenseType.setText(data.LicenseType);
			tvOfficeName.setText(data.OfficeName);
			tvOfficeType.setText(data.OfficeType);

			//handle row background color 
			if(position%2 == 0)
			{
				// Even positions get the odd drawable and odd positions the even one. For example,
				// position 0 gives 0 % 2 == 0, so the first row uses `odd_list_row_bg`, and
				// position 3 uses `even_list_row_bg`.
				convertView.setBackgroundResource(R.drawable.odd_list_row_bg);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.even_list_row_bg);
			}

			return convertView;
		}



		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// This resets the flag to true after each notification, which keeps automatic
			// notifying switched on for every later mutation.
			this.mNotifyOnChange = true;
		}

		public void add(T object) {
			// The lock covers only the list change. The notification runs outside it, on the
			// caller's thread.
			synchronized (mLock) {
				mObjects.add(object);
			}
			if (mNotifyOnChange) notifyDataSetChanged();
		}

		public void addAll(Collection<? extends T> collection) {
			synchronized (mLock) {
				   mObjects.addAll(collection);
			}
			if (mNotifyOnChange) notifyDataSetChanged();
		}

		public void addAll(T ... items) {
			synchronized (mLock)
			{
				Collections.addAll(mObjects, items);
			}
			if (mNotifyOnChange) notifyDataSetChanged();          
		}


		public void insert(T object, int index) {
			synchronized (mLock) 
			{
				// The index must lie between 0 and the current size inclusive, otherwise the list
				// throws `IndexOutOfBoundsException`.
				mObjects.add(index, object);
			}
			if (mNotifyOnChange) notifyDataSetChanged();
		}

		public void remove(T object) {
			synchronized (mLock) {
				mObjects.remove(object);
			}
			if (mNotifyOnChange) notifyDataSetChanged();
		}

		public void clear() {
			synchronized (mLock) {
				mObjects.clear();
			}
			if (mNotifyOnChange) notifyDataSetChanged();
		}

		public void setItems(List<T> obs){
			synchronized (mLock) {
				// This swaps in the new list by reference rather than copying it, so later changes
				// to `obs` show up in the adapter.
				this.mObjects = obs;
			}
			if (mNotifyOnChange) notifyDataSetChanged();
		}

	}


	/**
	 * The Class MyAsyncTask.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean>
	{
		
		/** The licenses of this call, put in the list on the UI thread. */
		private final ArrayList<License> page = new ArrayList<License>();

		/** The fragment weak ref. */
		private WeakReference<OfficesLicenses> fragmentWeakRef;

		/** The parameters. */
		Map<String, String> parameters;

		/**
		 * Instantiates a new my async task.
		 *
		 * @param fragment the fragment
		 */
		private MyAsyncTask(OfficesLicenses fragment)
		{
			// The weak reference lets the fragment be collected while a request is still in
			// flight. `onPostExecute` checks it before touching any views.
			fragmentWeakRef = new WeakReference<OfficesLicenses>(fragment);

			parameters = new LinkedHashMap<String, String>();
			// The parameters are fixed when the task is created, so a change to `CurrentUser`
			// afterwards does not affect this request. `MembershipNumber+""` turns the number into
			// text.
			parameters.put("UserName", Globals.CurrentUser.ServerName);
			parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
			parameters.put("membershipID", Globals.CurrentUser.MembershipNumber+"");

			String locale = Globals.settingsFile.getString("CurrentLocale", "ar");
			// Only "ar" and "en" (ignoring case) add a `Lang` parameter. Any other saved locale
			// sends the request without one.
			if(locale.equalsIgnoreCase("ar"))
			{
				//server need arabic word
				parameters.put("Lang", "arabic");
			} 
			else if(locale.equalsIgnoreCase("en"))
			{
				//server need english word
				parameters.put("Lang", "english");
			}
		}


		@Override
		protected void onPreExecute() {
			// The progress bar is shown on the UI thread before the background work begins.
			super.onPreExecute();	

			// Before this Asynctask starts, the ProgressBar should be shown.
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}


		@Override
		protected Boolean doInBackground(Void ... paramas) 
		{
			// if asyc task canceled return
			if(isCancelled())
			{
				// A task cancelled before it runs returns here. Because it is cancelled,
				// `onPostExecute` is skipped, so this value is never shown.
				return true;
			}

			try
			{
				// Values are URL-encoded as UTF-8 and keys are used as they are. For example,
				// `UserName` "a b" and `Lang` "english" give "UserName=a+b&...&Lang=english", with
				// no trailing '&'.
				StringBuilder bodyBuilder = new StringBuilder();

				/* Joins the URL-encoded parameters with "&". */
				Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
				// Constructs a string like "key=value&key1=value1".
				while (iterator.hasNext()) 
				{
					Map.Entry<String, String> param = iterator.next();
					bodyBuilder.append(param.getKey()).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
					if (iterator.hasNext()) 
					{
						bodyBuilder.append('&');
					}
				}
				
				String url = GET_OFFICES_LICENSES_LIST_SERVICE_URL+"?"+bodyBuilder.toString();
				
				// A null array, meaning no usable response, is reported as a failure and leaves
				// the shown list untouched.
				JSONArray AllLicensesJson = JSONParser.getJSONArray(url);

				// Check for null
				if(AllLicensesJson == null)
					return false;
				
				// Each element must be an object with all seven string keys. One missing key
				// throws `JSONException`, and the whole result is dropped, not just that element.
				for (int i = 0; i < AllLicensesJson.length(); i++) {
					// Create new license object
					License data = new License();

					// Get an element of the array
					JSONObject aLicenseJobject = (JSONObject) AllLicensesJson.get(i);

					// ----Read elements from Json----
					data.OfficeName = aLicenseJobject.getString("OfficeName");
					data.City = aLicenseJobject.getString("City");
					data.LicenseExpiryDate = aLicenseJobject.getString("FormatedLicenseExpiryDate");
					data.LicenseType = aLicenseJobject.getString("LicenseType");
					data.LicenseURL = aLicenseJobject.getString("LicenseURL");
					data.LicenseNumber = aLicenseJobject.getString("LicenseNumber");
					data.OfficeType = aLicenseJobject.getString("OfficeType");
					// Items collect in the task's own `page` rather than in `licensesList`, so the
					// shown list is only replaced on the UI thread, after a complete success.
					page.add(data);
				}// end for loop

			}
			catch (JSONException e) {

				// Both handlers return false, which makes `onPostExecute` show `errorMessage`. Any
				// partly filled `page` is discarded.
				return false;
			}
			catch(Exception e)
			{
				return false;
			}
			
			return true;
		}


		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);

			// If our fragment no longer exists (ie. the user has navigated back
			// or something) don't do anything here.
			if(fragmentWeakRef.get() == null || isDetached() )
				return;

			// After this Asynctask
			progressBar.setVisibility(ProgressBar.INVISIBLE);

			// `response` is true only when the array was read and every element parsed.
			if(response)	
			{
				// Replaces the old contents instead of appending, so a repeated fetch does not
				// duplicate rows.
				licensesList.clear();
				licensesList.addAll(page);
				// With zero licenses no new adapter is attached, leaving the list view to show its
				// empty view when it has no adapter.
				if(licensesList.size() > 0)
				{

					//update array adapter
					licensesListAdapter = new LicensesListAdapter<License>(getActivity(),
							licensesList);

					//attach array adapter to the listView
					listView.setAdapter(licensesListAdapter);
				}

			}
			else 
			{
				// The failure toast uses the message cached in `initViews`.
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Checks if is async task pending or running.
	 *
	 * @return true, if is async task pending or running
	 */
	private boolean isAsyncTaskPendingOrRunning() {
	    // A pending or running task counts as busy. A task that is no longer referenced, or has
	    // finished, counts as not running.
	    return this.asyncTaskWeakRef != null &&
	        this.asyncTaskWeakRef.get() != null &&
	        !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
	}

	/**
	 * Start new async task.
	 */
	private void startNewAsyncTask() {
	    // The weak reference is replaced before execution, so pause, resume and the status checks
	    // always look at the newest task.
	    MyAsyncTask asyncTask = new MyAsyncTask(this);
	    this.asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
	    // From Honeycomb on, `executeOnExecutor` runs the task on the thread pool rather than the
	    // default serial executor, so it does not wait behind other app tasks. Older versions use
	    // plain `execute`.
	    if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB) {
	        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    } else {
	        asyncTask.execute();
	    }
	}

	/**
	 * Stop async task.
	 */
	private void stopAsyncTask() {
		try {
			if (this.asyncTaskWeakRef != null &&
					this.asyncTaskWeakRef.get() != null &&
					this.asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED) {
				// `cancel(true)` interrupts the worker thread if the task is running. Either way,
				// the result goes to `onCancelled` instead of `onPostExecute`.
				this.asyncTaskWeakRef.get().cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
