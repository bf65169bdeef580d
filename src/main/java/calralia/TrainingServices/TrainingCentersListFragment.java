/*
 * Shows training centres from a web service as an endless, paged list, adding each page to the
 * bottom as the user scrolls. The fragment owns one list, trainingCenters, which the inner adapter
 * shows directly, and the background task adds to it on the UI thread in onPostExecute. The first
 * page loads in onActivityCreated. Later pages come from onLoadMore, which raises pageNumber
 * before starting a task. onPause cancels any running task so that onResume can start it again,
 * and a weak reference to the newest task is how the fragment tells whether a request is still
 * pending.
 */
package calralia.TrainingServices;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calralia.CustomViews.EndlessListView;
import calralia.Entities.TrainingCenterInfo;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class TrainingCentersListFragment extends Fragment implements  EndlessListView.OnLoadMoreListener, EndlessListView.OnHideFooterListener {
	View footerView;	
	private ProgressBar progressBar;
    private CustomListAdapter customListAdapter;
    /**
     * Text shown in any row field whose value is null, empty or the word "null".
     */
    private String unknownData;
    private EndlessListView listView;
    private static String STATE_PAGE_NUMBER;
    private boolean mHaveMoreDataToLoad = true;
	private static String GET_TRAINING_CENTERS_LIST_SERVICE_URL = Globals.WebServiceURL + Globals.GET_TRAINING_CENTERS ; 
	/**
	 * Points at the most recently started task only; the isAsyncTaskPendingOrRunning,
	 * stopAsyncTask and onResume checks all read it.
	 */
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;
	private ArrayList<TrainingCenterInfo> trainingCenters = new ArrayList<TrainingCenterInfo>();
	/**
	 * Zero-based page index sent as "pageNumber". It goes up by one for each load-more that starts
	 * a task and back down by one when a page brings no rows.
	 */
	private int pageNumber = 0;
	/**
	 * Sent as "Keyword" with every request; it is read when a task is constructed, so a change
	 * applies from the next request on.
	 */
	public String mKeyword = "";
	/**
	 * Set true in onPostExecute, whether rows came back or not, and false when another page is
	 * asked for. onActivityCreated and onResume start a task only while it is false.
	 */
	private boolean isPageFinishLoading = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps trainingCenters and pageNumber across configuration changes,
		// so the views rebuilt in onActivityCreated bind to the same list again.
		setRetainInstance(true);
		if (savedInstanceState != null) {
			pageNumber = savedInstanceState.getInt(STATE_PAGE_NUMBER);						
		}
	}
	/**
	 * False when no task was ever started, when the weak reference has been cleared, or when the
	 * task has reached FINISHED.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
        return this.asyncTaskWeakRef != null &&
            this.asyncTaskWeakRef.get() != null &&
            !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }
    @Override
    public void onResume() {
    	super.onResume();
    	// Restarts only a task that was cancelled (as onPause does) before it delivered a result.
    	// The task must still be reachable, not running, cancelled, and no page may have finished
    	// loading. pageNumber is not changed here, so the same page is asked for again.
    	if (GlobalsFounctions.isNetworkAvailable(getActivity()) && !isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null && asyncTaskWeakRef.get( ) != null && this.asyncTaskWeakRef.get().isCancelled( ) && !isPageFinishLoading) {
    		startNewAsyncTask();
        }
    }
    @Override
	public void onPause() {
	    super.onPause();	   
	    stopAsyncTask();	    
    }
    /**
     * A cancelled task never reaches onPostExecute, so isPageFinishLoading stays false and
     * onResume can retry. asyncTaskWeakRef stays null until the first task starts; the catch then
     * only prints the stack trace.
     */
    private void stopAsyncTask() {
    	try {
			if ( asyncTaskWeakRef.get() != null && this.asyncTaskWeakRef.get().getStatus( ) != AsyncTask.Status.FINISHED ) {
			     this.asyncTaskWeakRef.get().cancel(true);
			}			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_PAGE_NUMBER, this.pageNumber);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View rootView = inflater.inflate(R.layout.training_list_fragment, container, false);
		 return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// Looked up in the activity's view tree, not the fragment's, so it can be null; hideFooter
		// checks for that before touching it.
		footerView = getActivity().findViewById(R.id.footer);
		if (GlobalsFounctions.isNetworkAvailable(getActivity()) && !isAsyncTaskPendingOrRunning() && !isPageFinishLoading) {
			startNewAsyncTask();
		}
	}
	/**
	 * The adapter wraps trainingCenters itself, so rows added in onPostExecute appear after
	 * notifyDataSetChanged.
	 */
	private void initViews() {
		this.unknownData = getString(R.string.unknown_data);
		customListAdapter = new CustomListAdapter<TrainingCenterInfo>(getActivity() , trainingCenters);
		listView = (EndlessListView) getView().findViewById(R.id.trainingCentersList);
		listView.setOnLoadMoreListener(this);	
		listView.setonHideFooterListener(this);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBarTra);
		listView.setAdapter(customListAdapter);
	}
	@Override
	public boolean OnHideFooter(boolean hide) {
		hideFooter(hide);
		return false;
	}
	/**
	 * Hiding fades a visible footer out and then makes it INVISIBLE, so it keeps its space in the
	 * layout. Showing makes it visible at once, with no animation.
	 */
	private void hideFooter(boolean hide) {
		if (hide) {
			try {
				if (!isDetached() && footerView != null && footerView.getVisibility() == View.VISIBLE) {
					// Fade the footer out, then make it invisible
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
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
	 * The flag is cleared first. pageNumber goes up only when a request will really start, so with
	 * no network or a pending task a later scroll asks for the same page. For example, after pages
	 * 0 and 1 have loaded and the task is idle, this call sends pageNumber=2.
	 */
	private void loadMoreData() {
		isPageFinishLoading = false;
		try {
			if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
				if (!isAsyncTaskPendingOrRunning()) {
					pageNumber ++;
					startNewAsyncTask();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void startNewAsyncTask() {
		final MyAsyncTask asyncTask = new MyAsyncTask(TrainingCentersListFragment.this);
		this.asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
	    // From Honeycomb on, execute() runs tasks one after another on a single thread, so the
	    // thread pool executor is used to let this task run beside others.
	    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
	         asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    else
	         asyncTask.execute();
	}
	/**
	 * The mutators lock only the list change itself. mNotifyOnChange starts true and the code here
	 * only ever sets it to true, so every mutator notifies the list view.
	 */
	class CustomListAdapter<T> extends BaseAdapter {
		private Context context;
		private List<T> mObjects;
		private final Object mLock = new Object();
		private boolean mNotifyOnChange = true;
		public CustomListAdapter(Context context, List<T> objects) {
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
			// Row ids are just positions, so they change when rows are inserted or removed.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.training_center_list_row, null);
			}
			TextView tvCenterName = (TextView) convertView.findViewById(R.id.tvCenterName);
			TextView tvAddress = (TextView) convertView.findViewById(R.id.tvCenterAddress);
			TextView tvEmail = (TextView) convertView.findViewById(R.id.tvCenterEmail);
			TextView tvPhone = (TextView) convertView.findViewById(R.id.tvCenterPhone);
			TextView tvTrainingName = (TextView) convertView.findViewById(R.id.tvTrainingName);
			TextView tvTrainingHours = (TextView) convertView.findViewById(R.id.tvTrainingHours);
			// Positions count from zero, so the first row (position 0) gets the odd-row
			// background, and the two backgrounds alternate from there.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.odd_list_row_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.even_list_row_bg);
			}
			Object item = getItem(position);
			TrainingCenterInfo tCenter = (TrainingCenterInfo)item;
			String tName = tCenter.TrainingName;
			// Each of the six fields follows the same rule: a null, empty or case-insensitive
			// "null" value shows unknownData. "null" is the text a JSON null gives through
			// getString.
			if (tName != null && tName.length() > 0 && !tName.equalsIgnoreCase("null")) {
				tvTrainingName.setText(tName);
			} else {
				tvTrainingName.setText(unknownData);
			}
			String address = tCenter.CenterAddress;
			if (address != null && address.length() > 0 && !address.equalsIgnoreCase("null")) {
				tvAddress.setText(address);
			} else {
				tvAddress.setText(unknownData);
			}
			String email = tCenter.CenterEmail;
			if (email != null && email.length() > 0 && !email.equalsIgnoreCase("null")) {
				tvEmail.setText(email);
			} else {
				tvEmail.setText(unknownData);
			}
			String phone = tCenter.CenterPhone;
			if (phone != null && phone.length() > 0 && !phone.equalsIgnoreCase("null")) {
				tvPhone.setText(phone);
			} else {
				tvPhone.setText(unknownData);
			}
			String cName = tCenter.CenterName;
			if (cName != null && cName.length() > 0 && !cName.equalsIgnoreCase("null")) {
				tvCenterName.setText(cName);
			} else {
				tvCenterName.setText(unknownData);
			}
			String trainingHours = tCenter.TrainingHours;
			if (trainingHours != null && trainingHours.length() > 0 && !trainingHours.equalsIgnoreCase("null")) {
				tvTrainingHours.setText(trainingHours);
			} else {
				tvTrainingHours.setText(unknownData);
			}
			return convertView;
		}
		@Override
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
		 * Replaces the list reference, so from then on the adapter no longer shows the fragment's
		 * trainingCenters.
		 */
		public void setItems(List<T> obs) {
			synchronized (mLock) {
				mObjects = obs;
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}	

	}
	/**
	 * The constructor runs on the calling thread and records the credentials, keyword, page and
	 * language at that moment. doInBackground then turns them into a GET query and parses the
	 * reply into rows.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<TrainingCenterInfo>> {
		private ArrayList<TrainingCenterInfo> centers = null;
		private WeakReference<TrainingCentersListFragment> fragmentWeakRef;
		Map<String,String> parameters ;
		private MyAsyncTask(TrainingCentersListFragment fragment) {
			this.fragmentWeakRef = new WeakReference<TrainingCentersListFragment>(fragment);
			this.parameters = new LinkedHashMap<String, String>();
			// Credentials are sent only when non-empty. The LinkedHashMap keeps insertion order,
			// so the query always lists UserName, UserPassword, Keyword, pageNumber, Lang,
			// skipping any that are absent.
			if (Globals.CurrentUser.ServerName != null && Globals.CurrentUser.ServerName.length() > 0) {
				parameters.put("UserName" , Globals.CurrentUser.ServerName);
			}
			if (Globals.CurrentUser.ServerPassword != null && Globals.CurrentUser.ServerPassword.length() > 0) {
				parameters.put("UserPassword" , Globals.CurrentUser.ServerPassword);
			}
			parameters.put("Keyword" , mKeyword);
			parameters.put("pageNumber" , pageNumber+"" );
			// The stored locale defaults to "ar"; a locale other than "ar" or "en" sends no Lang
			// parameter.
			String locale = Globals.settingsFile.getString("CurrentLocale", "ar");
			if(locale.equalsIgnoreCase("ar")) {
				parameters.put("Lang", "arabic");
			}
			else if(locale.equalsIgnoreCase("en")) {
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
		protected ArrayList<TrainingCenterInfo> doInBackground(Void... params) {
			// A task cancelled before it runs returns null, and so does an encoding failure or an
			// empty reply.
			if (!isCancelled()) {
				StringBuilder bodyBuilder = new StringBuilder();
				try{
					Iterator<Map.Entry<String, String>> iterator = parameters.entrySet( ).iterator( );
					while (iterator.hasNext( )) {
						Map.Entry<String, String> param = iterator.next( );
						// Values are URL-encoded as UTF-8 but keys are not. The '&' goes only
						// between pairs, so Keyword "a b" with page 0 gives
						// "Keyword=a+b&pageNumber=0".
						bodyBuilder.append(param.getKey( )).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						if (iterator.hasNext( )) {
							bodyBuilder.append('&');
						}
					}
				}catch(Exception e){
					return centers;
				}
				String url = GET_TRAINING_CENTERS_LIST_SERVICE_URL + "?" + bodyBuilder.toString();
				// The query carries the user's password, so only the service address is logged
				Log.d("doInBackground", "url " + GET_TRAINING_CENTERS_LIST_SERVICE_URL);
				JSONArray jsonArray = JSONParser.getJSONArray(url);
				if (jsonArray != null && jsonArray.length() != 0) {
					try {
						centers = new ArrayList<TrainingCenterInfo>();
						// Each element must be an object holding all six keys. A missing key or a
						// non-object throws JSONException, and the rows parsed before it are
						// returned.
						for (int i = 0; i < jsonArray.length(); i++) {
							TrainingCenterInfo tCenter = new TrainingCenterInfo();
							String trainingName = ((JSONObject) jsonArray.get(i)).getString("TrainingName");
							String centerName = ((JSONObject) jsonArray.get(i)).getString("CenterName");
							String address = ((JSONObject) jsonArray.get(i)).getString("CenterAddress");	
							String email = ((JSONObject) jsonArray.get(i)).getString("CenterEmail");
							String phone = ((JSONObject) jsonArray.get(i)).getString("CenterPhone");
							String hours = ((JSONObject) jsonArray.get(i)).getString("TrainingHours");
							tCenter.TrainingName = trainingName;
							tCenter.CenterAddress = address;
							tCenter.CenterName = centerName;
							tCenter.CenterPhone = phone;
							tCenter.CenterEmail = email;
							tCenter.TrainingHours = hours;
							centers.add(tCenter);
						}
					} catch (JSONException e) {
						return centers;
					}
				}
			}

			return centers;
		}
		@Override
		protected void onPostExecute(ArrayList<TrainingCenterInfo> centers) {
			super.onPostExecute(centers);
			// Set even when the result is empty, so onResume will not fetch again on its own after
			// a failed page.
			isPageFinishLoading = true;
			if (fragmentWeakRef.get() != null) {
				boolean detached = isDetached();
				try {
					if (!detached) {
						if (progressBar.getVisibility() == View.VISIBLE) {
							progressBar.setVisibility(View.INVISIBLE);
						}

						// Rows are added one at a time, each followed by a notify and a selection
						// five rows from the end; with 12 rows the selection goes to index 7. Any
						// exception from setSelection is caught for that row alone.
						if (centers != null && centers.size() > 0) {
							 for (int i =0; i < centers.size(); i ++) {
								 trainingCenters.add(centers.get(i));
								 customListAdapter.notifyDataSetChanged();
								 try {
									 listView.setSelection(customListAdapter.getCount() - 5);
								 }
								 catch(Exception e) {
									 e.printStackTrace();
								 }
							 }

						} else {
							if (pageNumber > 0)
								pageNumber--; // the page is asked for again
							// A null or empty result, whether from a network or parse failure or
							// because no rows are left, is reported with the same data error
							// toast.
							GlobalsFounctions.showToast(getActivity(), getString(R.string.data_error_msg));
						}
					}
				}catch(Exception e ) {
					e.printStackTrace();
				}
			}

		}

	}
}
