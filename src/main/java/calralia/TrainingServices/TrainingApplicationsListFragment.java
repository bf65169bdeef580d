/*
 * Fetches the current user's training applications from a web service on a background thread and
 * shows each one as a list row with type, date, status and a link. The fragment is retained across
 * activity recreation. onActivityCreated binds the views and starts a fetch when the network is up
 * and no task is pending or running. onPause cancels an unfinished task and onResume restarts it
 * only if it was cancelled. The task builds a query from the user's credentials, membership number
 * and language, parses the JSON array into its own page list, then on the UI thread copies page
 * into the fragment's list and attaches an adapter over that same list.
 */
package calralia.TrainingServices;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calralia.Entities.TrainingApplication;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class TrainingApplicationsListFragment extends Fragment {

	/**
	 * The adapter is built over this same list object, so replacing its contents in place changes
	 * what the adapter reads.
	 */
	private ArrayList<TrainingApplication> trainingApplicationsList = new ArrayList<TrainingApplication>();
	private TrainingApplicationsAdapter trainingApplicationsAdapter;
	private ListView listView;
	private TextView emptyView;
	private ProgressBar progressBar;
	/**
	 * These strings are loaded in initViews and read by adapter rows and the error toast, so they
	 * must be set before any row is drawn.
	 */
	private String unknownData;
	private String errorMessage, pressHere, eServicesLink;
	/**
	 * Null until the first task starts; read by isAsyncTaskPendingOrRunning, onResume and
	 * stopAsyncTask.
	 */
	public WeakReference<AsyncClass> asyncTaskWeakRef;
	private static String GET_TRAINING_APPLICATIONS_URL = Globals.WebServiceURL + Globals.GET_TRAINING_APPLICATIONS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the list, adapter and task reference when the activity is
		// recreated, which lets initViews reattach the adapter.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View rootView = inflater.inflate(R.layout.training_applications_list_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be bound first, because the task's onPreExecute uses progressBar.
		initViews();
		if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
			if (!isAsyncTaskPendingOrRunning()) {
				startNewAsyncTask();
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_internet_connection_msg), Toast.LENGTH_LONG).show();
		}
	}

	private void initViews() {
		unknownData = getString(R.string.unknown_data);
		eServicesLink = getString(R.string.eServices_link);
		pressHere = getString(R.string.press_here);
		errorMessage = getString(R.string.data_error_msg);
		listView = (ListView) getView().findViewById(android.R.id.list);
		emptyView = (TextView) getView().findViewById(android.R.id.empty);
		// The empty view shows while the list has no adapter or the adapter has zero rows.
		listView.setEmptyView(emptyView);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBarTra);
		// A retained adapter is reattached only when it holds rows.
		if (trainingApplicationsAdapter != null && trainingApplicationsAdapter.getCount() > 0) {
			listView.setAdapter(trainingApplicationsAdapter);
		}
	}

	private boolean isAsyncTaskPendingOrRunning() {
		// True only when a task was started, is still reachable, and its status is PENDING or
		// RUNNING.
		return asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
			// restart only a task that was cancelled in onPause
			if (!isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().isCancelled()) {
				startNewAsyncTask();
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_internet_connection_msg), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAsyncTask();
	}

	private void startNewAsyncTask() {
		// The fragment holds the task only weakly; the executor keeps it alive while it runs.
		final AsyncClass asyncTask = new AsyncClass(this);
		asyncTaskWeakRef = new WeakReference<AsyncClass>(asyncTask);
		// From HONEYCOMB on, plain execute() runs tasks one after another on one thread, so the
		// thread pool lets this task run alongside others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			asyncTask.execute((Void[]) null);
		}
	}

	private void stopAsyncTask() {
		try {
			// If no task was ever started the reference is null, and the resulting exception is
			// caught and printed below.
			if (asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED) {
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a cancelled
				// fetch never fills the list.
				asyncTaskWeakRef.get().cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Being an inner class, it reads the fragment's views and fields directly; WeakRef is only
	 * used to check that the fragment is still reachable.
	 */
	private class AsyncClass extends AsyncTask<Void, Void, Boolean> {
		/** The applications of this call, put in the list on the UI thread. */
		private final ArrayList<TrainingApplication> page = new ArrayList<TrainingApplication>();
		private WeakReference<TrainingApplicationsListFragment> WeakRef;

		Map<String, String> parameters;

		private AsyncClass(TrainingApplicationsListFragment fragment) {
			WeakRef = new WeakReference<TrainingApplicationsListFragment>(fragment);
			// LinkedHashMap keeps insertion order, so the query lists UserName, UserPassword,
			// membershipID, then Lang.
			parameters = new LinkedHashMap<String, String>();
			parameters.put("UserName", Globals.CurrentUser.ServerName);
			parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
			parameters.put("membershipID", Globals.CurrentUser.MembershipNumber + "");
			// Defaults to "ar" when no locale is stored; a locale other than ar or en leaves Lang
			// out of the query.
			String locale = Globals.settingsFile.getString("CurrentLocale", "ar");
			if (locale.equalsIgnoreCase("ar")) {
				parameters.put("Lang", "arabic");
			} else if (locale.equalsIgnoreCase("en")) {
				parameters.put("Lang", "english");
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Handles cancellation that happened before the background work began.
			if (isCancelled()) {
				return true;
			}

			StringBuilder bodyBuilder = new StringBuilder();
			TrainingApplication trainingApplication = null;

			try {
				Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
				// builds the query string from the parameters
				while (iterator.hasNext()) {
					Map.Entry<String, String> param = iterator.next();
					// Values pass through String.valueOf and are UTF-8 URL-encoded, with '&' only
					// between pairs; for example membershipID 5 and Lang english give
					// "membershipID=5&Lang=english".
					bodyBuilder.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
					if (iterator.hasNext()) {
						bodyBuilder.append('&');
					}
				}
				String url = GET_TRAINING_APPLICATIONS_URL + "?" + bodyBuilder.toString();

				// Only the base address is logged, without the query string.
				Log.d("TrainingApplicationsListFragment", "url " + GET_TRAINING_APPLICATIONS_URL);

				// A null array from the parser is treated as failure.
				JSONArray jsonArray = JSONParser.getJSONArray(url);

				if (jsonArray == null) {
					return false;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					// A missing key makes getString throw JSONException and a non-object element
					// fails the cast; either ends the whole fetch with false.
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					trainingApplication = new TrainingApplication();

					String RequesterNumber = jsonObject.getString("RequestNumber");
					String requestURL = jsonObject.getString("RequestURL");
					String description = jsonObject.getString("Description");
					String requestFormatedDate = jsonObject.getString("RequestFormatedDate");
					String requestStatus = jsonObject.getString("RequestStatus");
					String type = jsonObject.getString("RequestType");

					trainingApplication.requestNumber = RequesterNumber;
					trainingApplication.date = requestFormatedDate;
					trainingApplication.status = requestStatus;
					trainingApplication.url = requestURL;
					trainingApplication.description = description;
					trainingApplication.type = type;

					page.add(trainingApplication);
				}

			} catch (JSONException e) {
				// page may already hold some rows here, but onPostExecute returns before copying
				// them when the result is false.
				return false;
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);
			TrainingApplicationsListFragment fragment = WeakRef.get();
			if (fragment == null) {
				return;
			} else if (response == false || isDetached()) {
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				return;
			}
			progressBar.setVisibility(View.INVISIBLE);
			// Clearing and refilling in place keeps the list shared with any adapter that already
			// holds it.
			trainingApplicationsList.clear();
			trainingApplicationsList.addAll(page);
			// When the fetch returns zero rows, no new adapter is created.
			if (response && trainingApplicationsList.size() > 0) {
				trainingApplicationsAdapter = new TrainingApplicationsAdapter(getActivity(), trainingApplicationsList);
				listView.setAdapter(trainingApplicationsAdapter);
			}
		}

	}

	/**
	 * The type parameter is open, but getView casts each item to TrainingApplication. The adapter
	 * keeps the list it is given rather than a copy.
	 */
	class TrainingApplicationsAdapter<T> extends BaseAdapter {
		private Context context;
		private List<T> mObjects;
		private final Object mLock = new Object();
		private boolean mNotifyOnChange = true;

		public TrainingApplicationsAdapter(Context context, List<T> objects) {
			this.context = context;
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
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and a new one is inflated only when none is offered.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.training_applications_list_row, null);
			}

			TextView requestType = (TextView) convertView.findViewById(R.id.tvTType);
			TextView requestDate = (TextView) convertView.findViewById(R.id.tvTRequestDate);
			TextView requestStatus = (TextView) convertView.findViewById(R.id.tvTStatus);
			TextView requstUrl = (TextView) convertView.findViewById(R.id.tvTRequestURl);

			// Background alternates by position parity: 0, 2, 4 get one drawable and 1, 3, 5 the
			// other.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.odd_list_row_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.even_list_row_bg);
			}

			Object item = getItem(position);
			TrainingApplication trainingApplication = (TrainingApplication) item;

			String requestTypeString = trainingApplication.type;
			// A field counts as missing when it is null, empty or the text "null" in any case;
			// JSON nulls read with getString arrive as that text.
			if (requestTypeString != null && requestTypeString.length() > 0 && !requestTypeString.equalsIgnoreCase("null")) {
				requestType.setText(requestTypeString);
			} else {
				requestType.setText(unknownData);
			}

			String requstStatusString = trainingApplication.status;
			if (requstStatusString != null && requstStatusString.length() > 0 && !requstStatusString.equalsIgnoreCase("null")) {
				requestStatus.setText(requstStatusString);
			} else {
				requestStatus.setText(unknownData);
			}

			String requestDateString = trainingApplication.date;
			if (requestDateString != null && requestDateString.length() > 0 && !requestDateString.equalsIgnoreCase("null")) {
				requestDate.setText(requestDateString);
			} else {
				requestDate.setText(unknownData);
			}

			String requestUrlString = trainingApplication.url;
			if (requestUrlString != null && requestUrlString.length() > 0 && !requestUrlString.equalsIgnoreCase("null")) {
				// The link shows the pressHere text and falls back to eServicesLink when the row
				// has no URL.
				requstUrl.setText(GlobalsFounctions.hyperLinkTextView(requestUrlString, pressHere));
			} else {
				requstUrl.setText(GlobalsFounctions.hyperLinkTextView(eServicesLink, pressHere));
			}

			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// Descendant focus is blocked so the row itself, not a child view, takes focus.
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Sets the flag back to true after every notification.
			mNotifyOnChange = true;
		}

		/**
		 * Each mutator changes the list under mLock, then notifies outside the lock. Because the
		 * list is shared, these calls also change the fragment's list.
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
		 * Swaps in a new list reference, after which the adapter no longer reads the fragment's
		 * list.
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
