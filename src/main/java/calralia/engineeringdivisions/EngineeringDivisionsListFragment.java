/*
 * Shows a paged list of division records fetched as JSON from a web service, and appends each
 * further page as the user scrolls. A background task starts when the activity is created and
 * again whenever the endless list asks for more rows; each start first raises a page counter,
 * which the task copies into its request. The task parses the JSON objects into Division rows on a
 * worker thread. Only on the UI thread are those rows merged into the shared list that the adapter
 * reads directly. Pausing cancels the task, resuming restarts a cancelled one, and a failed page
 * rolls the counter back so the same page is requested next time.
 */
package calralia.engineeringdivisions;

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
import calralia.Entities.Division;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class EngineeringDivisionsListFragment extends Fragment implements EndlessListView.OnLoadMoreListener, EndlessListView.OnHideFooterListener {

    /**
     * Base endpoint for every request; the task appends "?" and the encoded query to it.
     */
    private static String GET_CHAPTERS_LIST_SERVICE_URL = Globals.WebServiceURL + Globals.GET_CHAPTERS_LIST;
    /**
     * Bundle key used both when onSaveInstanceState saves pageNumber and when onCreate reads it
     * back.
     */
    private static String STATE_PAGE_NUMBER;
    /**
     * Fallback text for a field that is null, empty or the literal "null"; it is loaded in
     * initViews.
     */
    private String unknownData;
    private EndlessListView listView;
    private boolean mHaveMoreDataToLoad = true;
    TextView emptyView;
    private CustomListAdapter customListAdapter;
    /**
     * Holds every page loaded so far. The adapter is given this same list object, so appending
     * here and calling notifyDataSetChanged is enough to show the new rows.
     */
    private ArrayList<Division> chaptersList = new ArrayList<>();
    /**
     * Zero-based index of the most recently requested page. loadMoreData raises it before each
     * request, and onPostExecute lowers it again when the request fails.
     */
    private int pageNumber = 0;
    /**
     * Set true once any request finishes, whether it succeeded or failed; onActivityCreated checks
     * it so that rebuilt views do not refetch the first page.
     */
    private boolean isPageFinishLoading = false;
    private ProgressBar progressBar;
    /**
     * Weak handle to the latest task, used only to check its status or cancel it; once the task
     * object is collected, every check below treats it as absent.
     */
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    /**
     * Found in the activity's layout, not in this fragment's view; hideFooter shows it or fades it
     * out.
     */
    View footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes preserves chaptersList, pageNumber and
        // the flags, so rebuilt views show the pages already loaded.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            pageNumber = savedInstanceState.getInt(STATE_PAGE_NUMBER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
            // Restarts only a task that onPause cancelled and that is still reachable through the
            // weak reference. A cancelled task never reaches onPostExecute, so pageNumber still
            // holds the page it was fetching, and the new task requests that same page.
            if (!isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().isCancelled()) {
                startNewAsyncTask();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this cancel the task's onPostExecute does not run, so no view updates happen while
        // paused; onResume picks the page up again.
        stopAsyncTask();
    }

    private void stopAsyncTask() {
        try {
            // Only a pending or running task is cancelled; cancel(true) also interrupts its worker
            // thread if doInBackground is already running.
            if (asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED) {
                asyncTaskWeakRef.get().cancel(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_NUMBER, pageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offices_list_fragment, container, false);
        // The stored locale decides the layout direction of the inflated root; "ar" is used when
        // no locale is stored.
        Locale currentLocale = new Locale(Globals.settingsFile.getString("CurrentLocale", "ar"));
        GlobalsFounctions.setSpecialLayoutDirection(currentLocale, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        footerView = getActivity().findViewById(R.id.footer);
        if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
            // The first page is loaded only when no task is active and no earlier request has
            // finished. That is true on first creation but not when a retained instance rebuilds
            // its views.
            if (!isAsyncTaskPendingOrRunning() && ! isPageFinishLoading) {
                startNewAsyncTask();
            }
        }

    }

    private void initViews() {
        unknownData = getString(R.string.unknown_data);
        // A new adapter is built each time the views are built, but it wraps the same
        // chaptersList, so earlier pages reappear at once.
        customListAdapter = new CustomListAdapter(getActivity(), chaptersList);
        listView = (EndlessListView) getView().findViewById(android.R.id.list);
        listView.setOnLoadMoreListener(this);
        listView.setonHideFooterListener(this);
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setAdapter(customListAdapter);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
    }

    private boolean isAsyncTaskPendingOrRunning() {
        // True while the latest task is pending or running; false if none was started, if it
        // finished, or if it has been collected.
        return asyncTaskWeakRef != null &&
                asyncTaskWeakRef.get() != null &&
                !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) ? true : false;
    }


    @Override
    public boolean OnHideFooter(boolean hide) {
        hideFooter(hide);
        return false;
    }

    //show and hide footer
    private void hideFooter(boolean isHide) {
        // Hiding fades the footer out and only then makes it INVISIBLE, so the footer keeps its
        // layout space. A footer that is already hidden is left alone, so the fade does not
        // replay.
        if (isHide) {
            try {
                if (!isDetached() && null != footerView && footerView.getVisibility() == View.VISIBLE) {
                    Animation slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                    slide_down.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            footerView.setVisibility(View.INVISIBLE);
                        }
                    });
                    footerView.startAnimation(slide_down);
                }
            } catch (Resources.NotFoundException ste) {
                ste.printStackTrace();
            }
        } else {
            try {
                // Showing the footer is immediate, with no animation.
                if (!isDetached() && null != footerView) {
                    footerView.setVisibility(View.VISIBLE);
                }
            } catch (Resources.NotFoundException ste) {
                ste.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLoadMore() {
        loadMoreData();
        return false;
    }

    private void loadMoreData() {
        // Cleared before the request, so the flag reads false until this page's task finishes.
        isPageFinishLoading = false;
        try {
            if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
                // A call made while a task is still active is dropped without changing pageNumber,
                // so quick repeated scrolls request each page only once. Example: at page 1 with a
                // task running, further calls do nothing; after that task finishes, the next call
                // moves to page 2.
                if (!isAsyncTaskPendingOrRunning()) {
                    pageNumber++;
                    startNewAsyncTask();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startNewAsyncTask() {
        // The task copies pageNumber in its constructor, so pageNumber must already be set before
        // this call.
        MyAsyncTask asyncTask = new MyAsyncTask();
        asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
        asyncTask.execute();
    }

    /**
     * Reads mObjects by reference; here that list is chaptersList itself, so outside appends
     * appear after notifyDataSetChanged. getView casts every item to Division.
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

        public int getCount() {
            return mObjects.size();
        }

        public Object getItem(int position) {
            return mObjects.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when the list has no recycled row to hand back; otherwise the
            // recycled one is refilled.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.division_list_row, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.divisionName);
            TextView address = (TextView) convertView.findViewById(R.id.divisionAddress);
            // The address view is hidden, although the code below still fills it.
            address.setVisibility(View.GONE);
            TextView email = (TextView) convertView.findViewById(R.id.email);
            TextView phone = (TextView) convertView.findViewById(R.id.phone);
            TextView description = (TextView) convertView.findViewById(R.id.divisionDescription);
            TextView services = (TextView) convertView.findViewById(R.id.divisionServices);
            TextView status = (TextView) convertView.findViewById(R.id.status);
            // Backgrounds alternate by position: zero-based rows 0, 2 and 4 get odd_list_row_bg,
            // and rows 1 and 3 get even_list_row_bg. The background is set on every call because a
            // recycled row may carry the other one.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.odd_list_row_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.even_list_row_bg);
            }
            Object item = getItem(position);
            Division d = (Division) item;

            String strName = d.DivisionName;
            // Each field falls back to unknownData when its value is null, empty or the literal
            // text "null". Every field is set on each call, so a recycled row never keeps the
            // previous item's text.
            if (strName == null || strName.length() <= 0 || strName.equalsIgnoreCase("null")) {
                name.setText(unknownData);
            } else {
                name.setText(strName);
            }

            String strAddress = d.Address;
            if (strAddress == null || strAddress.length() <= 0 || strAddress.equalsIgnoreCase("null")) {
                address.setText(unknownData);
            } else {
                address.setText(strAddress);
            }

            String strEmail = d.Email;
            if (strEmail == null || strEmail.length() <= 0 || strEmail.equalsIgnoreCase("null")) {
                email.setText(unknownData);
            } else {
                email.setText(strEmail);
            }
            String strPhone = d.Phone;
            if (strPhone == null || strPhone.length() <= 0 || strPhone.equalsIgnoreCase("null")) {
                phone.setText(unknownData);
            } else {
                phone.setText(strPhone);
            }
            String strStatus = d.DivisionStatus;
            if (strStatus == null || strStatus.length() <= 0 || strStatus.equalsIgnoreCase("null")) {
                status.setText(unknownData);
            } else {
                status.setText(strStatus);
            }
            String strDescription = d.DivisionDescription;
            if (strDescription == null || strDescription.length() <= 0 || strDescription.equalsIgnoreCase("null")) {
                description.setText(unknownData);
            } else {
                description.setText(strDescription);
            }
            String strServices = d.DivisionServices;
            if (strServices == null || strServices.length() <= 0 || strServices.equalsIgnoreCase("null")) {
                services.setText(unknownData);
            } else {
                services.setText(strServices);
            }
            return convertView;
        }

        /**
         * This override only ever sets mNotifyOnChange to true, and nothing here sets it false, so
         * each mutator below notifies the list right after changing it.
         */
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            mNotifyOnChange = true;
        }

        public void add(T object) {
            // List changes happen under mLock; the notification comes after the lock is released.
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

        public void addAll(T... items) {
            synchronized (mLock) {
                Collections.addAll(mObjects, items);
            }
            if (mNotifyOnChange) notifyDataSetChanged();
        }

        public void insert(T object, int index) {
            synchronized (mLock) {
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

        /**
         * Replaces the list reference. After this call the adapter no longer shares chaptersList,
         * so later appends to chaptersList would not reach it.
         */
        public void setItems(List<T> obs) {
            synchronized (mLock) {
                mObjects = obs;
            }
            if (mNotifyOnChange) notifyDataSetChanged();
        }
    }

    /**
     * Fetches one page in the background. It builds a query from the current user's server
     * credentials and the page number, downloads a JSON array, parses it into Division rows off
     * the UI thread, and merges them on the UI thread.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /** The rows of this call's page, added to the list on the UI thread. */
        private final ArrayList<Division> page = new ArrayList<Division>();
        /**
         * Lets onPostExecute skip view updates once the fragment has been collected.
         */
        private WeakReference<EngineeringDivisionsListFragment> fragmentWeakRef;
        /**
         * Built once, at construction. LinkedHashMap keeps the query in insertion order: UserName,
         * UserPassword, then pageNumber.
         */
        Map<String, String> parameters;

        private MyAsyncTask() {
            fragmentWeakRef = new WeakReference(EngineeringDivisionsListFragment.this);
            parameters = new LinkedHashMap<>();
            // A credential is sent only when it is set and non-empty; otherwise it is left out of
            // the query rather than sent blank.
            if (Globals.CurrentUser.ServerName != null && Globals.CurrentUser.ServerName.length() > 0) {
                parameters.put("UserName", Globals.CurrentUser.ServerName);
            }
            if (Globals.CurrentUser.ServerPassword != null && Globals.CurrentUser.ServerPassword.length() > 0) {
                parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
            }
            // Snapshot of pageNumber taken at construction, so later changes to the field do not
            // affect this request. Example: with pageNumber 3 the query ends in pageNumber=3.
            parameters.put("pageNumber", pageNumber + "");
        }

        String response = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show loading
            try {
                // Only an INVISIBLE bar is shown; a bar set to GONE is left as it is.
                if (progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            // A task cancelled before it starts skips the request and returns true, with nothing
            // added to page.
            if (isCancelled() == false) {
                StringBuilder result = new StringBuilder();
                try {
                    Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> pair = it.next();
                        // Keys are added as they are, and only values are URL-encoded as UTF-8. An
                        // '&' goes between pairs but not after the last one; a map holding only
                        // pageNumber 3 gives pageNumber=3.
                        result.append(pair.getKey()).append('=').append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
                        if (it.hasNext())
                            result.append('&');
                    }// End while
                } catch (Exception ex) {
                    // An encoding failure ends the task as a failed page.
                    return false;
                }
                String requestURL = GET_CHAPTERS_LIST_SERVICE_URL + "?" + result.toString();

                // The query carries the user's password, so only the base URL is logged
                Log.d("doInBackground", "url " + GET_CHAPTERS_LIST_SERVICE_URL);
                JSONArray jsonArray = JSONParser.getJSONArray(requestURL);
                // A null or empty array counts as failure; onPostExecute then reports no more data
                // and rolls pageNumber back.
                if (jsonArray != null && jsonArray.length() != 0) {
                    try {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Division chapter = new Division();
                            // Each object must carry all seven keys read below. getString throws
                            // JSONException for a missing key, and the whole page then counts as
                            // failed, including rows already parsed.
                            String chapterName = ((JSONObject) jsonArray.get(i)).getString("ChapterName");
                            Log.d("doInBackground", "ChapterName" +
                                    chapterName);
                            String statusID = ((JSONObject) jsonArray.get(i)).getString("ChapterStatus"
                            );
                            String address = ((JSONObject) jsonArray.get(i)).getString("Address"
                            );
                            String email = ((JSONObject) jsonArray.get(i)).getString("Email"
                            );
                            String phone = ((JSONObject) jsonArray.get(i)).getString("Phone"
                            );
                            String description = ((JSONObject) jsonArray.get(i)).getString("ChapterDescription"
                            );
                            String services = ((JSONObject) jsonArray.get(i)).getString("ChapterServices"
                            );
                            // Service fields map onto Division fields: ChapterName to
                            // DivisionName, ChapterStatus to DivisionStatus, and
                            // ChapterDescription and ChapterServices to the description and
                            // services fields.
                            chapter.DivisionName = chapterName;
                            chapter.Address = address;
                            chapter.DivisionStatus = statusID;
                            chapter.Phone = phone;
                            chapter.Email = email;
                            chapter.DivisionDescription = description;
                            chapter.DivisionServices = services;
                            // Rows collect in this task's own list; chaptersList is changed only
                            // in onPostExecute, on the UI thread, where the adapter reads it.
                            page.add(chapter);
                        }//end for
                    } catch (JSONException e) {
                        return false;
                    }//end catch
                }// End of if
                else {
                    return false;
                }
            } // End of if
            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);
            // Success appends the page. Failure lowers pageNumber but never below zero: if page 2
            // fails, pageNumber drops to 1, and the next loadMoreData raises it back to 2.
            if (response)
                chaptersList.addAll(page);
            else if (pageNumber > 0)
                pageNumber--; // the failed page is asked for again
            // Set even on failure, so onActivityCreated does not retry the first page after the
            // views are rebuilt.
            isPageFinishLoading = true;
            // Runs on the UI thread and skips every view update if the fragment has been
            // collected.
            if (fragmentWeakRef.get() != null) {
                try {
                    // Hide loading
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Every failure, whether network, parse or empty response, shows the same
                // no_more_data message.
                if (!response) {
                    // Show Message
                    GlobalsFounctions.showToast(getActivity(), getString(R.string.no_more_data));
                    return;
                } else { // if response success
                    try {
                        if (isDetached() == false && response != null) {
                            if (chaptersList.size() > 0) {
                                // Update UI
                                customListAdapter.notifyDataSetChanged();
                                try {
                                    // Selects position count minus five so the newest rows sit
                                    // just below; with 25 rows, this selects position 20.
                                    listView.setSelection(customListAdapter.getCount() - 5);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                GlobalsFounctions.showToast(getActivity(), getString(R.string.no_more_data));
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
