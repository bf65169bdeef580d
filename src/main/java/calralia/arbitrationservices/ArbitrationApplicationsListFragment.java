/*
 * Shows a paged list of the current member's arbitration application requests, fetched from a web
 * service one page at a time as the user scrolls. onActivityCreated connects an EndlessListView to
 * a CustomListAdapter over the shared mArbitrationApplicationRequestList and starts the first
 * MyAsyncTask; onLoadMore raises pageNumber and starts another. Each task builds a query string
 * from the global user credentials, membership number, page number and language, parses the JSON
 * array into request objects off the UI thread, and appends them to the shared list in
 * onPostExecute before refreshing the adapter. At most one task is started at a time, tracked
 * through asyncTaskWeakRef; onPause cancels it and onResume restarts it if it was cancelled.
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
import calralia.Entities.ArbitrationApplicationRequest;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class ArbitrationApplicationsListFragment extends
		Fragment implements EndlessListView.OnLoadMoreListener, EndlessListView.OnHideFooterListener {

	private CustomListAdapter customListAdapter;
	/**
	 * Backing list handed to the adapter by reference, so rows that MyAsyncTask appends here show
	 * up after notifyDataSetChanged.
	 */
	private ArrayList<ArbitrationApplicationRequest> mArbitrationApplicationRequestList = new ArrayList<ArbitrationApplicationRequest>();
	private EndlessListView listView;
	    View footerView;
	private static String GET_APPLICATIONS_LIST_SERVICE_URL = Globals.WebServiceURL
			+ Globals.GET_APPLICATIONS_LIST;
	private String pressHere, eServicesLink, unknownData;
	private ProgressBar progressBar;
	/**
	 * Zero-based page index sent as the pageNumber parameter; it is raised before each load-more
	 * and lowered again when that page fails.
	 */
	private int pageNumber = 0;
	/**
	 * Set when any task finishes, whether it succeeded or failed, and cleared by loadMoreData;
	 * while it is set, onActivityCreated skips the initial fetch.
	 */
	private boolean isPageFinishLoading = false;
	/**
	 * Tracks only the latest task, without keeping it alive, so the fragment can tell whether a
	 * fetch is still in flight.
	 */
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;
	private static String STATE_PAGE_NUMBER;
	TextView emptyView;

	
	@Override
	public void onCreate(Bundle SavedInstance) {
		super.onCreate(SavedInstance);
		// Keeps this instance, and with it the loaded list and page number, when the activity is
		// re-created.
		setRetainInstance(true);
		if (SavedInstance != null) {
			pageNumber = SavedInstance.getInt(STATE_PAGE_NUMBER);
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
		// The inflated layout must provide the list, empty and progressBar ids that initViews
		// looks up.
		View rootView = inflater.inflate(R.layout.offices_list_fragment,
				container, false);
		// Layout direction follows the CurrentLocale setting, which defaults to "ar".
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(
				Globals.settingsFile.getString("CurrentLocale", "ar")),
				rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews reads getView(), which is set only once onCreateView has returned, so it runs
		// here rather than in onCreate.
		initViews();
		// The footer is looked up in the activity's view hierarchy, not the fragment's.
		footerView = getActivity().findViewById(R.id.footer);
		
		
		 // The first fetch starts only when the device is online, no task is pending or running,
		 // and no page has finished loading yet.
		 if (GlobalsFounctions.isNetworkAvailable(getActivity())
		 && !isAsyncTaskPendingOrRunning() && !isPageFinishLoading) {
			 startNewAsyncTask();
		 }
		 
	}




	private void stopAsyncTask() {
		try {
			// cancel(true) may interrupt the background thread; a task that has already finished
			// is left alone, and any exception is printed and ignored.
			if ((asyncTaskWeakRef != null) && (asyncTaskWeakRef.get() != null)) {
				// if pending or running than mean not canceled.
				if (asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED) {
					asyncTaskWeakRef.get().cancel(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts only when the last task was cancelled, as onPause does. A cancelled task never
		// reaches onPostExecute, so pageNumber is unchanged and the same page is requested again.
		if (GlobalsFounctions.isNetworkAvailable(getActivity())
				&& !isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null&& asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().isCancelled()) {
				 startNewAsyncTask();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAsyncTask();
	}

	private void initViews() {
		eServicesLink = getString(R.string.eServices_link);
		pressHere = getString(R.string.press_here);
		unknownData = getString(R.string.unknown_data);
		// The adapter wraps the fragment's list itself, so appending to
		// mArbitrationApplicationRequestList feeds the adapter directly.
		customListAdapter = new CustomListAdapter<ArbitrationApplicationRequest>(getActivity(),
				mArbitrationApplicationRequestList);
		listView = (EndlessListView) getView().findViewById(
				android.R.id.list);
		emptyView = (TextView) getView().findViewById(android.R.id.empty);
		emptyView.setText(getString(R.string.there_is_no_application));
		// The "no application" message stays visible while the list has no rows.
		listView.setEmptyView(emptyView);
		listView.setOnLoadMoreListener(this);
		listView.setonHideFooterListener(this);
		listView.setAdapter(customListAdapter);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
	}


	/**
	 * True only while the latest task is PENDING or RUNNING; false when none was started, it was
	 * collected, or it has FINISHED.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return asyncTaskWeakRef != null
				&& asyncTaskWeakRef.get() != null
				&& !asyncTaskWeakRef.get().getStatus()
						.equals(AsyncTask.Status.FINISHED);
	}

	@Override
	public boolean OnHideFooter(boolean Hide) {
		hideFooter(Hide);
		return false;
	}

	/**
	 * Hiding fades the footer out and then makes it INVISIBLE, so it keeps its layout space. The
	 * fade runs only when the footer is VISIBLE, so repeated hide calls do not restart it. Showing
	 * sets VISIBLE at once, with no animation.
	 */
	private void hideFooter(boolean hide) {
		if (hide) {
			try {
				if (!isDetached() && footerView != null
						&& footerView.getVisibility() == View.VISIBLE) {
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
							R.anim.fade_out);
					fadeOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							footerView.setVisibility(View.INVISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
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
	  * The page number is raised only when a task actually starts, so load-more calls that arrive
	  * while a fetch is running are dropped without skipping a page.
	  */
	 private void loadMoreData() {
	isPageFinishLoading = false;
	 try {
	 if (GlobalsFounctions.isNetworkAvailable(getActivity()) &&  !isAsyncTaskPendingOrRunning())
	 {
	  pageNumber++;
	  startNewAsyncTask();
	 }
	 } catch (Exception e) {
	 e.printStackTrace();
	 }
	 }
	
	/**
	 * A new task object is made each time because an AsyncTask can execute only once. The task
	 * reads pageNumber in its constructor, so any increment must come before this call.
	 */
	private void startNewAsyncTask() {
		MyAsyncTask asyncTask = new MyAsyncTask(this);
		asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
		asyncTask.execute();
	}
	/**
	 * List adapter with ArrayAdapter-style mutators. getView casts every item to
	 * ArbitrationApplicationRequest, so it works only with that element type.
	 */
	class CustomListAdapter<T> extends BaseAdapter {
		private List<T> mObjects;
		private final Object mLock = new Object();
		/**
		 * Each mutator sends a change notification only while this flag is true, and
		 * notifyDataSetChanged sets it back to true.
		 */
		private boolean mNotifyOnChange = true;
		private Context context;

		public CustomListAdapter(Context context, List<T> objects) {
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
			// A row is inflated only when no recycled view is passed in; a recycled view has all
			// of its fields overwritten below.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(
						R.layout.arbitration_application_list_row, null);
			}
			TextView requestNumber = (TextView) convertView
					.findViewById(R.id.requestNumber); 
			TextView requestType = (TextView) convertView
					.findViewById(R.id.requestType);
			TextView requestDate = (TextView) convertView
					.findViewById(R.id.requestDate);
			TextView requestStatus = (TextView) convertView
					.findViewById(R.id.requestStatus);
			TextView requstUrl = (TextView) convertView
					.findViewById(R.id.requestUrl);
			// Rows alternate by zero-based position: position 0 gets odd_list_row_bg and position
			// 1 gets even_list_row_bg.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.odd_list_row_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.even_list_row_bg);
			}
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			Object item = getItem(position);
       
			ArbitrationApplicationRequest arbitrationApplicationRequest = ((ArbitrationApplicationRequest) item);
				// RequestType
				String requestTypeString = arbitrationApplicationRequest.getRequestType();
				if (requestTypeString != null
						&& requestTypeString.length() > 0
						&& !requestTypeString
								.equalsIgnoreCase("null")) {
					requestType.setText(requestTypeString);
				} else {
					requestType.setText(unknownData);
				}
				
			    //requestNumber
				 String requestNumberString =  arbitrationApplicationRequest.getRequestNumber();
				 if (requestNumberString != null && requestNumberString.length() > 0
						 && !requestNumberString.equalsIgnoreCase("null")) {
					 requestNumber.setText(requestNumberString);
				 } else {
					 requestNumber.setText(unknownData);
				 }				
				
				//RequestStatus
				String requstStatusString =  arbitrationApplicationRequest.getRequestStatus();
				if (requstStatusString != null && requstStatusString.length() > 0
						&& !requstStatusString.equalsIgnoreCase("null")) {
					requestStatus.setText(requstStatusString);
				} else {
					requestStatus.setText(unknownData);
				 }	
				
				//RequestFormatedDate
				String requestDateString =  arbitrationApplicationRequest.getRequestFormatedDate();
				if (requestDateString != null && requestDateString.length() > 0
						&& !requestDateString.equalsIgnoreCase("null")) {
					requestDate.setText(requestDateString);
				} else {
					requestDate.setText(unknownData);
				 }					
				
				
				// When a row has no usable URL, the general e-services link is used instead;
				// either way the link text is pressHere.
				String requestUrlString =  arbitrationApplicationRequest.getRequestURL();
				if (requestUrlString != null && requestUrlString.length() > 0
						&& !requestUrlString.equalsIgnoreCase("null")) {
						requstUrl.setText(GlobalsFounctions.hyperLinkTextView(requestUrlString,pressHere));
				} else {
					requstUrl.setText(GlobalsFounctions.hyperLinkTextView(eServicesLink,pressHere));
				 }					
				
			GlobalsFounctions.setSpecialLayoutDirection(
					new Locale(Globals.settingsFile.getString("CurrentLocale",
							"ar")), convertView);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			mNotifyOnChange = true;
		}

		public void add(T object) {
			// The lock covers only the list change; the notification is sent outside it.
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
		 * After this call the adapter holds a different list from the fragment's field, so later
		 * appends to that field no longer reach the adapter.
		 */
		public void setItems(List<T> obs) {
			synchronized (mLock) {
				mObjects = obs;
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}

	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/** The rows of this call's page, added to the list on the UI thread. */
		private final ArrayList<ArbitrationApplicationRequest> page = new ArrayList<ArbitrationApplicationRequest>();
		String response = null;
		Map<String, String> parameters;
		private WeakReference<ArbitrationApplicationsListFragment> fragmentWeakRef;
		/**
		 * Runs on the calling thread and captures pageNumber now, not when the task executes.
		 */
		private MyAsyncTask(ArbitrationApplicationsListFragment fragment) {
			fragmentWeakRef = new WeakReference<ArbitrationApplicationsListFragment>(
					fragment);
			parameters = new LinkedHashMap<String, String>();
			// Credentials are sent only when they are non-null and non-empty.
			if (Globals.CurrentUser.ServerName != null
					&& Globals.CurrentUser.ServerName.length() > 0)
				parameters.put("UserName", Globals.CurrentUser.ServerName);
			if (Globals.CurrentUser.ServerPassword != null
					&& Globals.CurrentUser.ServerPassword.length() > 0)
				parameters.put("UserPassword",
						Globals.CurrentUser.ServerPassword);

			parameters.put("membershipID",
					new StringBuilder()
							.append(Globals.CurrentUser.MembershipNumber)
							.toString());
			parameters.put("pageNumber", pageNumber + "");
			String locale = Globals.settingsFile.getString("CurrentLocale",
					"ar");
			// Only "ar" and "en" map to a Lang value; any other locale sends no Lang parameter.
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
				if (progressBar.getVisibility() == View.INVISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// If the task is already cancelled, the fetch is skipped; a cancelled task's result
			// goes to onCancelled, not onPostExecute.
			if (!isCancelled()) {
				StringBuilder bodyBuilder = new StringBuilder();
				try {
					// Values are URL-encoded but keys are not, giving for example
					// UserName=a&membershipID=12&pageNumber=0&Lang=arabic, in insertion order.
					Iterator<Map.Entry<String, String>> iterator = parameters
							.entrySet().iterator();
					// constructs the query string using the parameters
					while (iterator.hasNext()) {
						Map.Entry<String, String> param = iterator.next();
						bodyBuilder.append(param.getKey()).append('=')
								.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						if (iterator.hasNext()) {
							bodyBuilder.append('&');
						}
					}
				} catch (Exception e) {
					return false;
				}
				String url = GET_APPLICATIONS_LIST_SERVICE_URL + "?"+ bodyBuilder.toString();
				Log.d("doInBackground", "url " + GET_APPLICATIONS_LIST_SERVICE_URL);
				// A null or empty array counts as the end of the data and yields false.
				JSONArray jsonArray = JSONParser.getJSONArray(url);

				if (jsonArray == null || jsonArray.length() == 0) {
					return false;
				}
				try {
					// Every element must have all five keys; a missing key makes getString throw,
					// which fails the whole page and discards any rows already parsed.
					for (int i = 0; i < jsonArray.length(); i++) {
						ArbitrationApplicationRequest mArbitrationApplicationRequest = new ArbitrationApplicationRequest();
						/** RequestStatus */
						String RequestStatus = ((JSONObject) jsonArray.get(i))
								.getString("RequestStatus");
						Log.d("doInBackground", "RequestStatus" + RequestStatus);
						
						/** RequestFormatedDate */
						String RequestFormatedDate = ((JSONObject) jsonArray
								.get(i)).getString("RequestFormatedDate");
						
						/** RequestNumber */
						String RequestNumber = ((JSONObject) jsonArray
								.get(i)).getString("RequestNumber");
						/** RequestType */
						String RequestType = ((JSONObject) jsonArray
								.get(i)).getString("RequestType");
						/** URL */
						String RequestURL = ((JSONObject) jsonArray
								.get(i)).getString("RequestURL");

						mArbitrationApplicationRequest.setRequestType(RequestType);
						mArbitrationApplicationRequest.setRequestStatus(RequestStatus);
						mArbitrationApplicationRequest.setRequestFormatedDate(RequestFormatedDate);
						mArbitrationApplicationRequest.setRequestNumber(RequestNumber);
						mArbitrationApplicationRequest.setRequestURL(RequestURL);
						// Rows go into the task-local page, so the shared list is changed only on
						// the UI thread in onPostExecute.
						page.add(mArbitrationApplicationRequest);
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
			if (response)
				mArbitrationApplicationRequestList.addAll(page);
			else if (pageNumber > 0)
				pageNumber--; // the failed page is asked for again
			// Marks loading as finished whether the page succeeded or failed.
			isPageFinishLoading = true;
			// UI updates happen only while the fragment can still be reached through the weak
			// reference.
			if (fragmentWeakRef.get() != null) {

				try {
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.INVISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed or empty page shows the no_more_data toast.
				if (!response) {
					GlobalsFounctions.showToast(getActivity(),
							getString(R.string.no_more_data));
				} else {
					try {
						if (!isDetached()) {
							if (response) {
								if (mArbitrationApplicationRequestList.size() > 0) {
									customListAdapter.notifyDataSetChanged();
									try {
										// Scrolls to five rows before the end, for example
										// position 15 when there are 20 rows; any exception is
										// printed and ignored.
										listView.setSelection(customListAdapter.getCount()-5);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									GlobalsFounctions.showToast(getActivity(),
											getString(R.string.no_more_data));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		}
		
	}
}
