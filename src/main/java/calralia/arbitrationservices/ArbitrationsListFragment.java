/*
 * Shows a paged list of arbitration entries fetched from a web service, with one more page fetched
 * each time the endless list asks for more. Each page comes from a background task that builds a
 * query from the stored credentials, page number and language, parses the returned JSON array into
 * ArbitrationInfo objects, and appends them on the UI thread to the list the adapter reads. A new
 * task starts only when the weakly held previous one is not pending or running. Pausing cancels a
 * running task, and resuming restarts it. A failed page steps the page number back so that the
 * same page is asked for again.
 */
package calralia.arbitrationservices;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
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

import calralia.CustomViews.EndlessListView;
import calralia.Entities.ArbitrationInfo;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class ArbitrationsListFragment extends Fragment implements
		EndlessListView.OnLoadMoreListener,
		EndlessListView.OnHideFooterListener {

	private static String GET_ARBITRATIONS_LIST_SERVICE_URL = Globals.WebServiceURL
			+ Globals.GET_ARBITRATIONS_LIST;

	private ArrayList<ArbitrationInfo> arbitrationsInfoList = new ArrayList<ArbitrationInfo>();
	private EndlessListView listView;
	private CustomListAdapter customListAdapter;

	TextView emptyView;
	private ProgressBar progressBar;
	private String unknownData;
	private static String STATE_PAGE_NUMBER;
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;
	private int pageNumber = 0;
	private boolean isPageFinishLoading = false;

	View footerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fetched list, page number and load flag are kept across activity recreation, so
		// rotating the screen rebinds the existing rows instead of refetching them.
		setRetainInstance(true);
		if (savedInstanceState != null) {
			pageNumber = savedInstanceState.getInt(STATE_PAGE_NUMBER);
		}
	}

	/**
	 * cancel(true) also interrupts the worker thread. A cancelled task's result goes to
	 * onCancelled, never to onPostExecute, so its page is neither added nor rolled back.
	 */
	private void stopAsyncTask() {
		try {
			if (asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null
					&& asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED) {
				asyncTaskWeakRef.get().cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts only a task that onPause cancelled; the first load is left to
		// onActivityCreated. pageNumber is unchanged, so the interrupted page is requested again.
		if (GlobalsFounctions.isNetworkAvailable(getActivity())
				&& !isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null
				&& asyncTaskWeakRef.get() != null
				&& asyncTaskWeakRef.get().isCancelled()) {
			startNewAsyncTask();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAsyncTask();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_PAGE_NUMBER, pageNumber);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.offices_list_fragment,
				container, false);
		// Layout direction follows the saved locale, defaulting to "ar".
		GlobalsFounctions.setSpecialLayoutDirection(
				new Locale(Globals.settingsFile.getString("CurrentLocale",
						"ar")), rootView);
		return rootView;
	}

	public ArbitrationsListFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// Looked up in the activity's views, not the fragment's own.
		footerView = getActivity().findViewById(R.id.footer);
		// isPageFinishLoading is set after any completed request, so a retained fragment whose
		// views are recreated keeps its rows and skips the automatic first fetch.
		if (GlobalsFounctions.isNetworkAvailable(getActivity())
				&& !isAsyncTaskPendingOrRunning() && !isPageFinishLoading) {
			startNewAsyncTask();
		}
	}

	private void initViews() {
		unknownData = getString(R.string.unknown_data);
		// The adapter holds the same list object as arbitrationsInfoList, so onPostExecute can
		// append to the field and then call notifyDataSetChanged.
		customListAdapter = new CustomListAdapter<>(getActivity(),
				arbitrationsInfoList);
		listView = (EndlessListView) getView().findViewById(android.R.id.list);
		listView.setOnLoadMoreListener(this);
		listView.setonHideFooterListener(this);
		emptyView = (TextView) getView().findViewById(android.R.id.empty);
		listView.setEmptyView(emptyView);
		listView.setAdapter(customListAdapter);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
	}

	/**
	 * False when no task was started or the weak reference has been cleared.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return this.asyncTaskWeakRef != null
				&& this.asyncTaskWeakRef.get() != null
				&& !this.asyncTaskWeakRef.get().getStatus()
						.equals(AsyncTask.Status.FINISHED);
	}

	@Override
	public boolean OnHideFooter(boolean hide) {
		// Always returns false.
		hideFooter(hide);
		return false;
	}

	/**
	 * Hiding fades the footer out and sets it to INVISIBLE only when the animation ends, keeping
	 * its space in the layout. Hiding does nothing unless the footer is visible. Showing is
	 * immediate, with no animation.
	 */
	private void hideFooter(boolean hide) {
		if (hide) {
			try {
				if (!isDetached() && footerView != null
						&& footerView.getVisibility() == View.VISIBLE) {
					Animation fadeOut = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out);
					fadeOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							footerView.setVisibility(View.INVISIBLE);
						}
					});
					footerView.startAnimation(fadeOut);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (!isDetached() && footerView != null) {
					footerView.setVisibility(View.VISIBLE);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onLoadMore() {
		loadMoreData();
		return false;
	}

	/**
	 * The page number is incremented only when a request actually starts, so a call made while
	 * offline or while a task runs skips no page. Example: page 0 is shown, the list reaches its
	 * end, pageNumber becomes 1, and the new task sends pageNumber=1.
	 */
	private void loadMoreData() {
		isPageFinishLoading = false;
		try {
			if (GlobalsFounctions.isNetworkAvailable(getActivity())
					&& !isAsyncTaskPendingOrRunning()) {
				pageNumber++;
				startNewAsyncTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A fresh task is built every time because an AsyncTask instance can execute only once.
	 */
	private void startNewAsyncTask() {
		MyAsyncTask asyncTask = new MyAsyncTask(this);
		this.asyncTaskWeakRef = new WeakReference<ArbitrationsListFragment.MyAsyncTask>(
				asyncTask);
		asyncTask.execute();
	}

	/**
	 * As an inner class, the task reads and writes the fragment's fields directly: the list, the
	 * page number, the views and the adapter.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/** The rows of this call's page, added to the list on the UI thread. */
		private final ArrayList<ArbitrationInfo> page = new ArrayList<ArbitrationInfo>();
		String response = null;
		Map<String, String> parameters;
		private WeakReference<ArbitrationsListFragment> fragmentWeakRef;

		/**
		 * Parameters are captured here, including the current pageNumber, which is why
		 * loadMoreData increments the page before calling startNewAsyncTask. LinkedHashMap keeps
		 * insertion order, so the query always lists UserName, UserPassword, pageNumber and Lang
		 * in that order.
		 */
		private MyAsyncTask(ArbitrationsListFragment fragment) {
			this.fragmentWeakRef = new WeakReference<ArbitrationsListFragment>(
					fragment);
			parameters = new LinkedHashMap<String, String>();
			// Credentials are sent only when non-null and non-empty.
			if (Globals.CurrentUser.ServerName != null
					&& Globals.CurrentUser.ServerName.length() > 0) {
				parameters.put("UserName", Globals.CurrentUser.ServerName);
			}
			if (Globals.CurrentUser.ServerPassword != null
					&& Globals.CurrentUser.ServerPassword.length() > 0) {
				parameters.put("UserPassword",
						Globals.CurrentUser.ServerPassword);
			}
			parameters.put("pageNumber", pageNumber + "");
			String locale = Globals.settingsFile.getString("CurrentLocale",
					"ar");
			// Only the "ar" and "en" locales send a Lang; any other locale sends none.
			if (locale.equalsIgnoreCase("ar")) {
				parameters.put("Lang", "arabic");
			} else if (locale.equalsIgnoreCase("en")) {
				parameters.put("Lang", "english");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The bar is shown only from INVISIBLE; a bar set to GONE stays hidden.
				if (progressBar.getVisibility() == View.INVISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A task cancelled before it starts skips the fetch entirely.
			if (!isCancelled()) {
				StringBuilder bodyBuilder = new StringBuilder();
				try {
					Iterator<Map.Entry<String, String>> iterator = parameters
							.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, String> param = iterator.next();
						// Only the values are URL-encoded, not the keys. Example: name "a b" on
						// page 2 with locale "en" gives UserName=a+b&pageNumber=2&Lang=english.
						bodyBuilder.append(param.getKey()).append('=')
								.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						if (iterator.hasNext()) {
							bodyBuilder.append('&');
						}
					}
				} catch (Exception e) {
					// An encoding failure counts as a failed page.
					return false;
				}
				String url = GET_ARBITRATIONS_LIST_SERVICE_URL + "?"
						+ bodyBuilder.toString();
				// The query carries the user's credentials, so only the base URL is logged
				Log.d("doInBackground", "url " + GET_ARBITRATIONS_LIST_SERVICE_URL);
				JSONArray jsonArray = JSONParser.getJSONArray(url);
				// A null or empty array also counts as failure, and that is how the end of the
				// data is detected.
				if (jsonArray == null || jsonArray.length() == 0) {
					return false;
				} else {
					try {
						// Each element must carry all five string fields. One missing field throws
						// JSONException, and the whole page is discarded, including any rows
						// already parsed into it.
						for (int i = 0; i < jsonArray.length(); i++) {
							ArbitrationInfo arbitration = new ArbitrationInfo();
							String arbitrationName = ((JSONObject) (jsonArray
									.get(i))).getString("ArbitrationName");
							Log.d("doInBackground", "arbitrationName"
									+ arbitrationName);
							String arbitrationLevel = ((JSONObject) (jsonArray
									.get(i))).getString("ArbitrationLevel");
							String address = ((JSONObject) (jsonArray.get(i)))
									.getString("Address");
							String email = ((JSONObject) (jsonArray.get(i)))
									.getString("Email");
							String phone = ((JSONObject) (jsonArray.get(i)))
									.getString("Phone");

							arbitration.setName(arbitrationName);
							arbitration.setAddress(address);
							arbitration.setEmail(email);
							arbitration.setArbitrationLevel(arbitrationLevel);
							arbitration.setPhone(phone);

							page.add(arbitration);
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
			// Runs on the UI thread. On failure the page is stepped back so the next load-more
			// repeats it, and the greater-than-zero check keeps it from going negative. Example:
			// page 3 fails, pageNumber returns to 2, and the next scroll asks for 3 again.
			if (response)
				arbitrationsInfoList.addAll(page);
			else if (pageNumber > 0)
				pageNumber--; // the failed page is asked for again
			// Set on success and on failure alike, so onActivityCreated will not start another
			// automatic load.
			isPageFinishLoading = true;
			if (fragmentWeakRef.get() != null) {
				try {
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!response) {
					// The same message appears for network and parse failures, not only for the
					// end of the data.
					GlobalsFounctions.showToast(getActivity(),
							getString(R.string.no_more_data));
				} else {
					try {
						if (!isDetached() && response) {
							if (arbitrationsInfoList.size() > 0) {
								customListAdapter.notifyDataSetChanged();
								try {
									// Scrolls so the row five from the end is at the top. Example:
									// 20 rows selects index 15.
									listView.setSelection(customListAdapter
											.getCount() - 5);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								GlobalsFounctions.showToast(getActivity(),
										getString(R.string.no_more_data));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Custom list adapter to integrate the data with the list view.
	 */
	class CustomListAdapter<T> extends BaseAdapter {

		/**
		 * Stored by reference, so the fragment's list and the adapter share one object until
		 * setItems replaces it.
		 */
		private Context context;
		private final Object mLock = new Object();
		private List<T> mObjects;
		/**
		 * Starts true and is only ever set to true, so every mutator below notifies the list.
		 */
		private boolean mNotifyOnChange = true;

		public CustomListAdapter(Context context, List<T> objects) {
			super();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.arbitrations_list_row, null);
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.arbitrationName);
			TextView address = (TextView) convertView
					.findViewById(R.id.arbitrationAddress);
			TextView email = (TextView) convertView
					.findViewById(R.id.arbitrationEmail);
			TextView phone = (TextView) convertView
					.findViewById(R.id.arbitrationPhone);
			TextView arbitrationLevel = (TextView) convertView
					.findViewById(R.id.arbitrationLevel);

			// To set different background colors for the rows
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.odd_list_row_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.even_list_row_bg);
			}
			Object item = getItem(position);
			// Although the adapter is generic, rows assume every item is an ArbitrationInfo.
			ArbitrationInfo arbitrationInfo = (ArbitrationInfo) item;
			String nameStr = arbitrationInfo.getName();
			// Each field falls back to unknownData when it is null, empty, or the word null in any
			// casing.
			if (nameStr != null && nameStr.length() > 0
					&& !nameStr.equalsIgnoreCase("null")) {
				name.setText(nameStr);
			} else {
				name.setText(unknownData);
			}

			String addressStr = arbitrationInfo.getAddress();
			if (addressStr != null && addressStr.length() > 0
					&& !addressStr.equalsIgnoreCase("null")) {
				address.setText(addressStr);
			} else {
				address.setText(unknownData);
			}

			String emailStr = arbitrationInfo.getEmail();
			if (emailStr != null && emailStr.length() > 0
					&& !emailStr.equalsIgnoreCase("null")) {
				email.setText(emailStr);
			} else {
				email.setText(unknownData);
			}

			String phoneStr = arbitrationInfo.getPhone();
			if (phoneStr != null && phoneStr.length() > 0
					&& !phoneStr.equalsIgnoreCase("null")) {
				phone.setText(phoneStr);
			} else {
				phone.setText(unknownData);
			}

			String arbitrationLevelStr = arbitrationInfo.getArbitrationLevel();
			if (arbitrationLevelStr != null && arbitrationLevelStr.length() > 0
					&& !arbitrationLevelStr.equalsIgnoreCase("null")) {
				arbitrationLevel.setText(arbitrationLevelStr);
			} else {
				arbitrationLevel.setText(unknownData);
			}

			// Each row gets the same locale-based direction as the fragment's root view.
			GlobalsFounctions.setSpecialLayoutDirection(new Locale(
					Globals.settingsFile.getString("CurrentLocale", "ar")),
					convertView);

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			mNotifyOnChange = true;
		}

		public void add(T object) {
			// The lock covers only the list change, and the notification runs outside it; code
			// that adds to the list directly does not take this lock.
			synchronized (mLock) {
				mObjects.add(object);
			}
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		public void addAll(Collection<? extends T> collection) {
			synchronized (mLock) {
				mObjects.addAll(collection);
			}
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		public void addAll(T... items) {
			synchronized (mLock) {
				Collections.addAll(mObjects, items);
			}
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		public void insert(T object, int index) {
			synchronized (mLock) {
				mObjects.add(index, object);
			}
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		public void remove(T object) {
			synchronized (mLock) {
				mObjects.remove(object);
			}
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		public void clear() {
			synchronized (mLock) {
				mObjects.clear();
			}
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		/**
		 * After this call the adapter no longer shares the fragment's list object.
		 */
		public void setItems(List<T> obs) {
			synchronized (mLock) {
				mObjects = obs;
			}
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}
	}

}
