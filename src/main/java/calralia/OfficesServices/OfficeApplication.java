/*
 * Shows the signed-in user's office requests, fetched from a web service, as a list inside a
 * retained fragment. onActivityCreated binds the adapter to officeRequestList and, when the
 * network is up, starts a MyAsyncTask. The task builds a query string from the current user's
 * credentials, membership number and language, downloads a JSON array, and parses it into its own
 * list on a background thread. On the UI thread it replaces the shared list's contents and
 * notifies the adapter. onPause cancels the running task, and onResume starts a new one only if
 * the last task was cancelled.
 */
package calralia.OfficesServices;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import calralia.Entities.OfficeRequest;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class OfficeApplication extends Fragment {

	/**
	 * Bundle key under which pageNumber is saved in onSaveInstanceState and read back in onCreate.
	 */
	private static  String STATE_PAGE_NUMBER;
	private ListView listView;
	private TextView emptyTextView;
	/**
	 * unknownData, eServicesLink and pressHere are read once in initViews so that getView can use
	 * them as fallback text and link text for every row.
	 */
	private String unknownData;
	private String eServicesLink;
	private String pressHere;
	/**
	 * The adapter keeps this same list instance, not a copy, so replacing its contents in
	 * onPostExecute is what the ListView shows.
	 */
	private ArrayList<OfficeRequest> officeRequestList = new ArrayList<OfficeRequest>();
	private int pageNumber = 1;// when the fragment created it should start from
							// one

	private OfficeRequestListAdapter officeRequestListAdapter;
	/**
	 * Points at the most recent task, so that onResume, onPause and isAsyncTaskPendingOrRunning
	 * can check or cancel it without keeping it alive.
	 */
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;

	/**
	 * Looked up again in each task's onPreExecute, so it always refers to the current view
	 * hierarchy.
	 */
	public ProgressBar pBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its list and task reference, when the activity is recreated.
		setRetainInstance(true);
		if (savedInstanceState != null) {
			pageNumber = savedInstanceState.getInt(STATE_PAGE_NUMBER);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_PAGE_NUMBER, pageNumber);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.offices_list_request,
				container, false);

		// Get interface language from the settings
		final Locale localeCode = new Locale(Globals.settingsFile.getString(
				"CurrentLocale", "ar"));

		GlobalsFounctions.setSpecialLayoutDirection(localeCode, rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews calls getView(), which only returns the inflated root after onCreateView, so
		// it cannot move to onCreate.
		initViews();
		if (GlobalsFounctions.isNetworkAvailable(this.getActivity())) {
			// With a retained instance, a task from before recreation may still be running, and
			// starting another would duplicate the request.
			if (!isAsyncTaskPendingOrRunning()) {
				startNewAsyncTask();
			}
		} else {
			Toast.makeText(this.getActivity(),
					getString(R.string.no_internet_connection_msg),
					Toast.LENGTH_LONG).show();
		}
	}

	private void initViews() {
		unknownData = getString(R.string.unknown_data);
		eServicesLink = getString(R.string.eServices_link);
		pressHere = getString(R.string.press_here);
		officeRequestListAdapter = new OfficeRequestListAdapter<OfficeRequest>(
				this.getActivity(), officeRequestList);
		listView = (ListView) getView().findViewById(android.R.id.list);
		listView.setAdapter(officeRequestListAdapter);
		emptyTextView = (TextView) getView().findViewById(android.R.id.empty);
		emptyTextView.setText(getString(R.string.there_is_no_application));
		listView.setEmptyView(emptyTextView);
	}

	/**
	 * The annotation only covers the executeOnExecutor call, which the SDK check below guards.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startNewAsyncTask() {
		MyAsyncTask asyncTask = new MyAsyncTask(OfficeApplication.this);
		asyncTaskWeakRef = new WeakReference<OfficeApplication.MyAsyncTask>(
				asyncTask);

		// From Honeycomb on, execute() runs tasks one at a time on a single thread, so the thread
		// pool lets this request run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asyncTask.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (GlobalsFounctions.isNetworkAvailable(this.getActivity())) {
			// restart paused task only when its status is CANCELED
			if (!isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null
					&& asyncTaskWeakRef.get() != null
					&& asyncTaskWeakRef.get().isCancelled()) {
				startNewAsyncTask();
			}
		} else {
			Toast.makeText(this.getActivity(),
					getString(R.string.no_internet_connection_msg),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// stop executing async task
		stopAsyncTask();
	}

	/**
	 * cancel(true) also interrupts the background thread. If no task was ever started (for
	 * example, no network in onActivityCreated), asyncTaskWeakRef is null, and the exception is
	 * caught and printed here.
	 */
	private void stopAsyncTask() {
		try {
			if (asyncTaskWeakRef.get() != null
					&& asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED) {
				asyncTaskWeakRef.get().cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True for a PENDING or RUNNING task. False when there is no task, the reference was cleared,
	 * or the task is FINISHED.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return asyncTaskWeakRef != null
				&& asyncTaskWeakRef.get() != null
				&& !asyncTaskWeakRef.get().getStatus()
						.equals(AsyncTask.Status.FINISHED);
	}

	/**
	 * Same as startNewAsyncTask, except it always uses execute().
	 */
	private void startAsyncTask() {
		MyAsyncTask asyncTask = new MyAsyncTask(OfficeApplication.this);
		asyncTaskWeakRef = new WeakReference<OfficeApplication.MyAsyncTask>(
				asyncTask);
		asyncTask.execute();
	}

	/**
	 * doInBackground returns true on success or when it was already cancelled. A cancelled task
	 * gets onCancelled instead of onPostExecute, so it never touches the shared list.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/** The requests of this call, put in the list on the UI thread. */
		private final ArrayList<OfficeRequest> page = new ArrayList<OfficeRequest>();
		/**
		 * Held weakly so a running request does not keep a destroyed fragment in memory.
		 */
		private WeakReference<OfficeApplication> fragmentWeakRef;

		/**
		 * A LinkedHashMap keeps insertion order, so the query is always UserName, UserPassword,
		 * membershipID, then Lang when present.
		 */
		Map<String, String> parameters;

		private MyAsyncTask(OfficeApplication fragment) {
			fragmentWeakRef = new WeakReference<OfficeApplication>(fragment);

			parameters = new LinkedHashMap<String, String>();
			parameters.put("UserName", Globals.CurrentUser.ServerName);
			parameters.put("UserPassword",
					Globals.CurrentUser.ServerPassword);
			parameters.put("membershipID",
					Globals.CurrentUser.MembershipNumber + "");

			// A locale of "ar" or "en", in any case, maps to "arabic" or "english". Any other
			// locale sends no Lang parameter.
			String locale = Globals.settingsFile.getString(
					"CurrentLocale", "ar");
			
			if (locale.equalsIgnoreCase("ar")) {
				parameters.put("Lang", "arabic");
			} else if (locale.equalsIgnoreCase("en")) {
				parameters.put("Lang", "english");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pBar = (ProgressBar) getView().findViewById(R.id.requsetProgressBar);
			pBar.setVisibility(View.VISIBLE);
			pBar.setIndeterminate(true);				
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A task cancelled before it starts skips the request entirely.
			if (!isCancelled()) {
				StringBuilder bodyBuilder = new StringBuilder();
				try {
					Iterator<Map.Entry<String, String>> iterator = parameters
							.entrySet().iterator();
					// builds the query string from the parameters
					while (iterator.hasNext()) {
						Map.Entry<String, String> param = iterator.next();

						// Only the values are URL-encoded, as UTF-8, and not the keys. For
						// example, UserName "a b" becomes UserName=a+b. A null value passes
						// through String.valueOf and is sent as the text "null".
						bodyBuilder.append(param.getKey()).append('=')
								.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						// Puts '&' only between pairs. For example, four entries give
						// "UserName=u&UserPassword=p&membershipID=12&Lang=arabic" with no trailing
						// separator.
						if (iterator.hasNext()) {
							bodyBuilder.append('&');
						}
					}
				} catch (Exception e) {
					// Covers UnsupportedEncodingException from URLEncoder. The request is then not
					// sent at all.
					return false;
				}

				// The parameters travel in the URL of a request, appended after "?".
				String url = Globals.WebServiceURL
						+ Globals.GET_OFFICE_REQUESTS + "?"
						+ bodyBuilder.toString();

				JSONArray jsonArray = JSONParser
						.getJSONArray(url);
				// A null array counts as failure, and onPostExecute then leaves the displayed list
				// unchanged.
				if (jsonArray == null) {
					return false;
				} else {
					// parse Json Array and add data to the list
					try {
						// Every element must be an object with all six keys. One missing key
						// throws JSONException, which fails the whole page, so nothing partial is
						// shown.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject employee = jsonArray.getJSONObject(i);

							OfficeRequest req = new OfficeRequest();
							
							req.Description = employee
									.getString("Description");
							req.RequestNumber = employee
									.getString("RequestNumber");
							req.RequestStatus = employee
									.getString("RequestStatus");
							req.RequestType = employee
									.getString("RequestType");
							req.RequestURL = employee
									.getString("RequestURL");
							// Uses the same "MM/dd/yyyy" pattern that getView uses to format the
							// date back for display.
							req.RequestDate = GlobalsFounctions.GetDateFromString(employee
									.getString("RequestFormatedDate"),"MM/dd/yyyy");
							// Rows collect in the task's own list, because officeRequestList is
							// read by the adapter on the UI thread.
							page.add(req);
						}
					} catch (JSONException e) {
						return false;
					}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);
			// The progress bar is hidden on both success and failure, as long as the fragment
			// still exists.
			if (fragmentWeakRef.get() != null) {
				pBar.setVisibility(View.INVISIBLE);
				pBar.setIndeterminate(false);				
				
				if (!OfficeApplication.this.isDetached() && response) {
					// Clear followed by addAll replaces the rows rather than appending, so a
					// restarted task does not duplicate them.
					officeRequestList.clear();
					officeRequestList.addAll(page);
					officeRequestListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * getView casts each item to OfficeRequest, so T must be OfficeRequest in practice.
	 */
	class OfficeRequestListAdapter<T> extends BaseAdapter {
		private Context context;
		/**
		 * Lock used to modify the content of {@link #mObjects}. Any write
		 * operation performed on the list should be synchronized on this lock.
		 */
		private final Object mLock = new Object();

		/**
		 * The list of objects that represent the data of this adapter.
		 */
		private List<T> mObjects;

		/**
		 * Indicates whether or not {@link #notifyDataSetChanged()} must be
		 * called whenever {@link #mObjects} is modified.
		 */
		private boolean mNotifyOnChange = true;

		/**
		 * Stores the caller's list reference, so outside changes to that list appear after
		 * notifyDataSetChanged.
		 */
		public OfficeRequestListAdapter(Context context, List<T> objects) {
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
			// The id is just the position, so ids are not stable when the list contents change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when the ListView offers no recycled one. Otherwise the
			// recycled row's views are overwritten below.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.offices_list_request_row, null);
			}
			TextView tvRequestType = (TextView) convertView
					.findViewById(R.id.requestType);
			TextView tvRequestNumber = (TextView) convertView
					.findViewById(R.id.requestNumber);
			TextView tvRequestStatus = (TextView) convertView
					.findViewById(R.id.requestStatus);
			TextView tvRequestDescription = (TextView) convertView
					.findViewById(R.id.requestDescription);

			TextView tvRequestURL = (TextView) convertView
					.findViewById(R.id.requestURL);
			TextView tvRequestDate = (TextView) convertView
					.findViewById(R.id.requestDate);

			// to distinguish between odd/even rows
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.odd_list_row_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.even_list_row_bg);
			}

			// keep the row's child views from taking focus
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			OfficeRequest officeInfo = (OfficeRequest)getItem(position);

			String type = officeInfo.RequestType;
			// Null, empty, and the literal text "null" in any case all count as missing and show
			// unknownData. The same check is used for the number, status and description below.
			if (type != null && type.length() > 0
					&& !type.equalsIgnoreCase("null")) {
				tvRequestType.setText(type);
			} else {
				tvRequestType.setText(unknownData);
			}

			String number = officeInfo.RequestNumber;
			if (number != null && number.length() > 0
					&& !number.equalsIgnoreCase("null")) {
				tvRequestNumber.setText(number);
			} else {
				tvRequestNumber.setText(unknownData);
			}

			String status = officeInfo.RequestStatus;
			if (status != null && status.length() > 0
					&& !status.equalsIgnoreCase("null")) {
				tvRequestStatus.setText(status);
			} else {
				tvRequestStatus.setText(unknownData);
			}

			String description = officeInfo.Description;
			if (description != null && description.length() > 0
					&& !description.equalsIgnoreCase("null")) {
				tvRequestDescription.setText(description);
			} else {
				tvRequestDescription.setText(unknownData);
			}

			String url = officeInfo.RequestURL;
			// A request without its own URL still gets a link, falling back to the general
			// eServices link with the same pressHere label.
			if (url != null && url.length() > 0
					&& !url.equalsIgnoreCase("null")) {
				tvRequestURL.setText(GlobalsFounctions.hyperLinkTextView(url,
						pressHere));
			} else {
				tvRequestURL.setText(GlobalsFounctions.hyperLinkTextView(
						eServicesLink, pressHere));
			}

			// If formatting the parsed date yields null, empty or "null", unknownData is shown
			// instead.
			String date=GlobalsFounctions.GetDateAsString(officeInfo.RequestDate, "MM/dd/yyyy");
			if (date != null && date.length() > 0
					&& !date.equalsIgnoreCase("null")) {
				tvRequestDate.setText(date);
			} else {
				tvRequestDate.setText(unknownData);
			}

			return convertView;
		}

		/**
		 * Sets mNotifyOnChange back to true after every notification.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			mNotifyOnChange = true;
		}

		/**
		 * Each mutation below changes mObjects while holding mLock, then notifies outside the lock
		 * when mNotifyOnChange is set.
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
		 * Swaps the backing list reference. After this call, the adapter no longer shows changes
		 * made to officeRequestList.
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
