/*
 * Fetches the signed-in user's complaints from a web service on a background AsyncTask and shows
 * them in a ListView. onActivityCreated and onResume start a task when the network is up and no
 * task is pending or running, and onPause cancels it. The task builds a query from the user's
 * server credentials and membership number, parses the JSON array into Complaint objects in its
 * own page list, then on the UI thread copies them into complaintsList and sets a new adapter over
 * that list. The fragment is retained across configuration changes, so the list and adapter
 * survive and initViews reattaches the adapter to the new ListView.
 */
package calralia.Complaint;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import org.json.JSONObject;

import calralia.Entities.Complaint;
import calralia.Entities.SettingsFileProperty;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class ComplaintsList extends Fragment {

	public ProgressBar progressBar;
	/**
	 * The adapter holds this same list object, not a copy, so changing it changes what the adapter
	 * reports.
	 */
	private ArrayList<Complaint> complaintsList = new ArrayList<Complaint>();
	private ListView listView;
	/**
	 * Weak reference to the latest task; once the task is collected, get() returns null and the
	 * task counts as not running.
	 */
	public WeakReference<MyAsyncClass> asyncTaskWeakRef;
	private ComplaintsListAdapter complaintsListAdapter;
	private String errorMessage, unknownData;
	private static String GET_COMPLAINTS_LIST_SERVICE_URL = Globals.WebServiceURL + Globals.GET_COMPLAINTS;
	private TextView emptyView;
	private String pressHere;
	private String eServicesLink;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its list and adapter, across configuration changes such as
		// rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.complaints_list_fragment,
				container, false);

		// The stored locale sets the layout direction; with no saved CurrentLocale it falls back
		// to "ar".
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString(
				SettingsFileProperty.CurrentLocale, "ar")), rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run before any task starts, because onPreExecute shows progressBar, which is looked
		// up here.
		initViews();
		if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
			if (!isAsyncTaskPendingOrRunning())
				startNewAsyncTask();
		}

	}

	private void initViews() {
		unknownData=getString(R.string.unknown_data);
		eServicesLink=getString(R.string.eServices_link);
		pressHere=getString(R.string.press_here);
		errorMessage = getString(R.string.data_error_msg);
		listView = (ListView) getView().findViewById(android.R.id.list);
		emptyView = (TextView) getView().findViewById(android.R.id.empty);
		listView.setEmptyView(emptyView);

		// An adapter is reattached only when it has rows; otherwise the ListView keeps showing
		// emptyView.
		if (complaintsListAdapter != null && complaintsListAdapter.getCount() > 0)
			listView.setAdapter(complaintsListAdapter);

		progressBar = (ProgressBar) getView().findViewById(
				R.id.progressBar);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
			
			 // A fresh task starts only if none was ever started or the last one was cancelled, as
			 // onPause does. A task that finished normally is not rerun, so coming back to the
			 // screen does not refetch. A reference whose task was collected also blocks a
			 // restart, because get() is then null.
			 if (!isAsyncTaskPendingOrRunning()) {
				 if (asyncTaskWeakRef == null || (asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().isCancelled())) {
					startNewAsyncTask();
				}
			 }
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.no_internet_connection_msg),
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		stopAsyncTask();
	}

	/**
	 * PENDING and RUNNING both count as active; FINISHED or a missing task does not.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return asyncTaskWeakRef != null
				&& asyncTaskWeakRef.get() != null
				&& !asyncTaskWeakRef.get().getStatus()
						.equals(AsyncTask.Status.FINISHED);
	}

	private void startNewAsyncTask() {
		MyAsyncClass asyncTask = new MyAsyncClass(ComplaintsList.this);
		asyncTaskWeakRef = new WeakReference<ComplaintsList.MyAsyncClass>(asyncTask);
		// From API 11 on, THREAD_POOL_EXECUTOR is named so the task runs in parallel rather than
		// queuing on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			asyncTask.execute();
	}

	private void stopAsyncTask() {
		try {
			if (asyncTaskWeakRef != null
					&& asyncTaskWeakRef.get() != null
					&& asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED) {

				// cancel(true) may interrupt the background thread; AsyncTask then calls
				// onCancelled instead of onPostExecute, so no result is shown.
				asyncTaskWeakRef.get().cancel(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private class MyAsyncClass extends AsyncTask<Void, Void, Boolean> {
		/** The complaints of this call, put in the list on the UI thread. */
		private final ArrayList<Complaint> page = new ArrayList<Complaint>();
		private WeakReference<ComplaintsList> WeakRef;
		Map<String, String> parameters;

		/**
		 * Credentials and membership number are read from Globals.CurrentUser once, here, so a
		 * later change of user is not seen by this task.
		 */
		private MyAsyncClass(ComplaintsList fragment) {
			WeakRef = new WeakReference<ComplaintsList>(fragment);

			// LinkedHashMap keeps insertion order, so the query lists UserName, UserPassword, then
			// membershipID.
			parameters = new LinkedHashMap<String, String>();

			parameters.put("UserName", Globals.CurrentUser.ServerName);
			parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
			parameters.put(
					"membershipID",
					String.valueOf(Globals.CurrentUser
							.MembershipNumber));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			if (!isCancelled()) {
				StringBuilder bodyBuilder = new StringBuilder();

				try {
					Iterator<Map.Entry<String, String>> iterator = parameters
							.entrySet().iterator();
					// builds the query string from the parameters
					while (iterator.hasNext()) {
						Map.Entry<String, String> param = iterator.next();
						// Keys are appended as they are, and values are URL-encoded as UTF-8, so a
						// value a b&c becomes a+b%26c.
						bodyBuilder.append(param.getKey()).append('=')
								.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						// '&' goes only between pairs, giving for example
						// UserName=x&UserPassword=y&membershipID=7 with no trailing separator.
						if (iterator.hasNext()) {
							bodyBuilder.append('&');
						}
					}
					
					String url = (GET_COMPLAINTS_LIST_SERVICE_URL + "?" + bodyBuilder
							.toString());
					
					// Logs only the base URL; the query string with the credentials is not
					// written.
					Log.d("complaint url", "url " + GET_COMPLAINTS_LIST_SERVICE_URL);

					JSONArray json = JSONParser.getJSONArray(url);
					// A null array from the parser counts as a failure and ends in an error toast.
					if (json == null) {
						return false;
					}
					// Each element must be an object with all five keys. A missing key makes
					// getString throw, the catch returns false, and rows already added to page are
					// never shown. An empty array returns true with an empty page.
					for (int i = 0; i < json.length(); i++) {
						Complaint complaint = new Complaint();
						complaint.RequesterName = ((JSONObject) json.get(i))
								.getString("RequesterName");
						complaint.RequestFormatedDate = ((JSONObject) json.get(i))
								.getString("RequestFormatedDate");
						complaint.Description = ((JSONObject) json.get(i))
								.getString("Description");
						complaint.RequestStatus = ((JSONObject) json.get(i))
								.getString("RequestStatus");

						complaint.RequestURL = ((JSONObject) json.get(i))
								.getString("RequestURL");						
						page.add(complaint);
					}
				} catch (Exception e) {
					errorMessage = getString(R.string.data_error_msg);
					return false;
				}
			}

			return true;

		}

		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);

			// Skips UI work once the fragment is gone or detached, since its views may no longer
			// be valid.
			if (WeakRef.get() == null || isDetached()) {
				return;
			}

			progressBar.setVisibility(View.INVISIBLE);

			if (response) {
				// Replaces rather than appends, so a rerun does not duplicate rows; a new adapter
				// is set only when rows came back.
				complaintsList.clear();
				complaintsList.addAll(page);
				if (complaintsList.size() > 0) {
					complaintsListAdapter = new ComplaintsListAdapter<Complaint>(
							getActivity(), complaintsList);
					listView.setAdapter(complaintsListAdapter);
				}
			} else {
				// On failure, a lost connection is reported separately from a bad or missing
				// response.
				if (!GlobalsFounctions.isNetworkAvailable(getActivity())) {
					Toast.makeText(getActivity(),
							getString(R.string.no_internet_connection_msg),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), errorMessage,
							Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	/**
	 * Adapter over a list held by reference; each mutator changes the list under mLock, then
	 * notifies while mNotifyOnChange is true.
	 */
	class ComplaintsListAdapter<T> extends BaseAdapter {

		private List<T> mObjects;
		private final Object mLock = new Object();
		/**
		 * Starts true, and notifyDataSetChanged sets it true again; no shown code clears it, so
		 * every mutator notifies.
		 */
		private boolean mNotifyOnChange = true;
		private Context context;

		public ComplaintsListAdapter(Context activity, List<T> objects) {
			super();
			this.context = activity;
			this.mObjects = objects;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.complaints_list_row,
						null);
			}

			// Set on every bind, because a recycled row keeps whatever direction it had before.
			GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString(
					SettingsFileProperty.CurrentLocale, "ar")), convertView);

			TextView tvComplaintName = (TextView) convertView
					.findViewById(R.id.tvComplaintName);			
			TextView tvComplaintStatus = (TextView) convertView
					.findViewById(R.id.tvComplaintStatus);
			TextView tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			TextView tvDescribtion = (TextView) convertView
					.findViewById(R.id.tvDescribtion);
			
			TextView tvURl = (TextView) convertView
					.findViewById(R.id.tvURl);

			Object item = getItem(position);

			// The cast requires T to be Complaint; this fragment builds the adapter only over
			// complaintsList.
			Complaint complaint = (Complaint) item;
		
			tvComplaintName.setText(complaint.RequesterName);

			tvDate.setText(complaint.RequestFormatedDate);
			tvComplaintStatus.setText(complaint.RequestStatus);
			// The request URL is shown as a link whose label is the press-here text.
			tvURl.setText(GlobalsFounctions.hyperLinkTextView(complaint.RequestURL,pressHere));
			
			tvDescribtion.setText(complaint.Description);
		
			// Position 0 gets odd_list_row_bg, so rows are counted from one: positions 0, 2 and 4
			// use the odd background, and 1, 3 and 5 use the even one.
			if (position % 2 == 0)
				convertView.setBackgroundResource(R.drawable.odd_list_row_bg);
			else
				convertView.setBackgroundResource(R.drawable.even_list_row_bg);
			return convertView;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			mNotifyOnChange = true;
		}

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

		public void addAll(T... items) {
			synchronized (mLock) {
				Collections.addAll(mObjects, items);
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}

		public void insert(T object, int index) {
			synchronized (mLock) {
				mObjects.add(index, object);
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}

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
		 * Swaps the backing list; after this the adapter no longer reads the fragment's
		 * complaintsList.
		 */
		public void setItems(List<T> obs) {
			synchronized (mLock) {
				mObjects = obs;
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}
	}

}
