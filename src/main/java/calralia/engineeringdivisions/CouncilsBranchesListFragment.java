/*
 * Shows a scrolling, paged list of council branches fetched as JSON from a web service. A retained
 * fragment owns the branches list, and the inner adapter renders it row by row. Each page is
 * fetched by a MyAsyncTask whose parameters copy pageNumber when the task is built. The first
 * fetch starts in onActivityCreated, and later ones start when EndlessListView calls onLoadMore;
 * onPause cancels a running fetch, which onResume can restart for the same page. On the UI thread,
 * onPostExecute appends a successful page to the shared list and refreshes the adapter, or steps
 * pageNumber back after a failure so that page is asked for again.
 */
package calralia.engineeringdivisions;

import android.annotation.SuppressLint;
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
import calralia.Entities.CouncilBranch;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

@SuppressLint("NewApi")
public class CouncilsBranchesListFragment extends Fragment implements EndlessListView.OnLoadMoreListener,
        EndlessListView.OnHideFooterListener {

    private static String STATE_PAGE_NUMBER;
    /**
     * Built once when the class loads, so later changes to the Globals values are not seen here.
     */
    private static String GET_BOARDB_RANCHES_LIST_SERVICE_URL = Globals.WebServiceURL + Globals.GET_BOARDB_RANCHES_LIST;

    private boolean mHaveMoreDataToLoad = true;
    private CustomListAdapter<CouncilBranch> customListAdapter;

    TextView emptyView;

    /**
     * Shared by reference with every adapter built in initViews, and appended to by onPostExecute,
     * so loaded rows outlive view recreation while the instance is retained.
     */
    private ArrayList<CouncilBranch> branches = new ArrayList<CouncilBranch>();

    View footerView;

    /**
     * Zero-based page index sent as the pageNumber parameter; loadMoreData raises it before a
     * fetch, and onPostExecute lowers it after a failed one, never below zero.
     */
    private int pageNumber = 0;
    private EndlessListView listView;
    private String unknownData;
    /**
     * Weak, so this field does not keep a task alive; once the referent is cleared, every check
     * below treats it as no task, which lets a new one start.
     */
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps branches, pageNumber and isPageFinishLoading across
        // configuration changes, so a recreated view shows rows already loaded.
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
        View rootView = inflater.inflate(R.layout.offices_list_fragment, container, false);
        // The saved locale, defaulting to ar, decides the layout direction of the root view.
        Locale myLocale = new Locale(Globals.settingsFile.getString("CurrentLocale", "ar"));
        GlobalsFounctions.setSpecialLayoutDirection(myLocale, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        footerView = getActivity().findViewById(R.id.footer);
        if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
            // isPageFinishLoading is true after any finished fetch, so a view rebuilt on a
            // retained instance does not fetch again.
            if (!isAsyncTaskPendingOrRunning() && !isPageFinishLoading) {
                startNewAsyncTask();

                Log.d("onActivityCreated", "start new task");
            }
        }
    }

    private void stopAsyncTask() {
        try {
            if ((this.asyncTaskWeakRef != null) && (this.asyncTaskWeakRef.get() != null)) {
                // cancel(true) may interrupt the worker thread; a cancelled task gets onCancelled
                // instead of onPostExecute, so neither its page nor a pageNumber step back is
                // applied.
                if (!(this.asyncTaskWeakRef.get().getStatus() == AsyncTask.Status.FINISHED)) {
                    this.asyncTaskWeakRef.get().cancel(true);
                }
            }
        } catch (Exception xe) {
            xe.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
            // Restarts only a fetch that was cancelled and has finished winding down; the new task
            // reads the unchanged pageNumber, so the same page is requested again.
            if (!isAsyncTaskPendingOrRunning() && (asyncTaskWeakRef != null) && (asyncTaskWeakRef.get() != null)
                    && asyncTaskWeakRef.get().isCancelled()) {
                startNewAsyncTask();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAsyncTask();
    }

    // prepare the list view and its adapter and attach adapter to list view and
    // other componants
    private void initViews() {
        // Each call builds a new adapter over the same branches list, so rows already loaded show
        // again without a fetch.
        unknownData = getString(R.string.unknown_data);
        customListAdapter = new CustomListAdapter<CouncilBranch>(this.getActivity(), branches);
        listView = (EndlessListView) getView().findViewById(android.R.id.list);
        listView.setOnLoadMoreListener(this);
        listView.setonHideFooterListener(this);
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setAdapter(customListAdapter);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
    }

    /**
     * A task counts as active while its status is PENDING or RUNNING; a cleared reference counts
     * as no task.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    @Override
    public boolean OnHideFooter(boolean hide) {
        hideFooter(hide);
        return false;
    }

    /**
     * When hiding, the footer fades out and becomes INVISIBLE when the animation ends; a footer
     * that is not VISIBLE is left alone, so repeated hide calls do not restart the fade. Showing
     * sets VISIBLE at once, with no animation.
     */
    private void hideFooter(boolean hide) {
        if (hide) {
            try {
                if (!isDetached()) {
                    if ((footerView != null) && (footerView.getVisibility() == View.VISIBLE)) {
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
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (!isDetached()) {
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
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

    private boolean isPageFinishLoading = false;

    private void loadMoreData() {
        // Cleared even when no fetch starts below, for example with no network.
        isPageFinishLoading = false;
        try {
            if (GlobalsFounctions.isNetworkAvailable(getActivity()) && !isAsyncTaskPendingOrRunning()) {
                // Raised before the task is built, because the constructor copies pageNumber into
                // its parameters; after page 0 has loaded, this requests page 1.
                pageNumber++;
                startNewAsyncTask();
            }

        } catch (Exception xe) {
            xe.printStackTrace();
        }
    }

    private void startNewAsyncTask() {
        @SuppressWarnings("unchecked")
        MyAsyncTask asyncTask = new MyAsyncTask(this);
        this.asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
        asyncTask.execute();
    }

    /*************************************
     * Adapter class
     *****************************/
    class CustomListAdapter<T> extends BaseAdapter {

        /**
         * Guards mObjects during each mutation; the change notification is sent after the lock is
         * released.
         */
        private final Object mLock = new Object();
        private Context context;
        private List<T> mObjects;
        /**
         * When true, each mutator below calls notifyDataSetChanged, and notifyDataSetChanged sets
         * it back to true.
         */
        private boolean mNotifyOnChange = true;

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
            // The row position doubles as its id, so ids shift when rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A row is inflated only when no recycled view is offered; otherwise the recycled row
            // is refilled.
            if (convertView == null) {
                vi = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.council_branch_list_row, null);
            }

            TextView nameTV = (TextView) vi.findViewById(R.id.branchName);
            TextView addressTV = (TextView) vi.findViewById(R.id.address);
            TextView emailTV = (TextView) vi.findViewById(R.id.email);
            TextView phoneTV = (TextView) vi.findViewById(R.id.phone);
            TextView descriptionTV = (TextView) vi.findViewById(R.id.branchDescription);
            TextView servicesTV = (TextView) vi.findViewById(R.id.branchServices);

            // Positions 0, 2, 4 get odd_list_row_bg and 1, 3, 5 get even_list_row_bg, so the row
            // backgrounds alternate.
            if ((position % 2) == 0) {
                vi.setBackgroundResource(R.drawable.odd_list_row_bg);
            } else {
                vi.setBackgroundResource(R.drawable.even_list_row_bg);
            }

            CouncilBranch currentBranch = (CouncilBranch) getItem(position);

            String BoardBranchName = currentBranch.BoardBranchName;
            // A value is shown only when it is non-null, non-empty and not the text null in any
            // letter case, which covers JSON nulls read as strings; otherwise the unknown_data
            // text is shown. The same test is applied to each field below.
            if ((BoardBranchName != null) && (BoardBranchName.length() > 0)
                    && (!BoardBranchName.equalsIgnoreCase("null"))) {
                nameTV.setText(BoardBranchName);
            } else {
                nameTV.setText(unknownData);
            }

            String Address = currentBranch.Address;
            if ((Address != null) && (Address.length() > 0) && (!Address.equalsIgnoreCase("null"))) {
                addressTV.setText(Address);
            } else {
                addressTV.setText(unknownData);
            }

            String Email = currentBranch.Email;
            if ((Email != null) && (Email.length() > 0) && (!Email.equalsIgnoreCase("null"))) {
                emailTV.setText(Email);
            } else {
                emailTV.setText(unknownData);
            }

            String Phone = currentBranch.Phone;
            if ((Phone != null) && (Phone.length() > 0) && (!Phone.equalsIgnoreCase("null"))) {
                phoneTV.setText(Phone);
            } else {
                phoneTV.setText(unknownData);
            }

            String BoardBranchServices = currentBranch.BoardBranchServices;
            if ((BoardBranchServices != null) && (BoardBranchServices.length() > 0)
                    && (!BoardBranchServices.equalsIgnoreCase("null"))) {
                servicesTV.setText(BoardBranchServices);
            } else {
                servicesTV.setText(unknownData);
            }

            String BoardBranchDescription = currentBranch.BoardBranchDescription;
            if ((BoardBranchDescription != null) && (BoardBranchDescription.length() > 0)
                    && (!BoardBranchDescription.equalsIgnoreCase("null"))) {
                descriptionTV.setText(BoardBranchDescription);
            } else {
                descriptionTV.setText(unknownData);
            }

            return vi;
        }

        @Override
        @SuppressLint("NewApi")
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

        public void setItems(List<T> obs) {
            synchronized (mLock) {
                // Replaces the backing list reference, so after this call the fragment's branches
                // list is no longer the one shown.
                mObjects = obs;
            }
            if (mNotifyOnChange)
                notifyDataSetChanged();
        }

    }

    /**
     * Fetches one page on a worker thread and applies it on the UI thread; it reaches the fragment
     * through outer-class fields, and checks fragmentWeakRef only before the view updates in
     * onPostExecute.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /** The rows of this call's page, added to the list on the UI thread. */
        private final ArrayList<CouncilBranch> page = new ArrayList<CouncilBranch>();
        Map<String, String> parameters;
        String response = null;
        private WeakReference<CouncilsBranchesListFragment> fragmentWeakRef;

        private MyAsyncTask(CouncilsBranchesListFragment aFragment) {
            this.fragmentWeakRef = new WeakReference<CouncilsBranchesListFragment>(aFragment);
            // LinkedHashMap keeps insertion order, so the query reads UserName, UserPassword,
            // pageNumber, for example UserName=a&UserPassword=b&pageNumber=2; either credential is
            // left out when it is empty.
            parameters = new LinkedHashMap<String, String>();
            if ((Globals.CurrentUser.ServerName != null) && (Globals.CurrentUser.ServerName.length() > 0))
                parameters.put("UserName", Globals.CurrentUser.ServerName);
            if ((Globals.CurrentUser.ServerPassword != null) && (Globals.CurrentUser.ServerPassword.length() > 0))
                parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
            parameters.put("pageNumber", pageNumber + "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Only an INVISIBLE bar is made visible; a GONE bar stays hidden.
                if (progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // If the task is already cancelled, the request is skipped and true is returned, but a
            // cancelled task never reaches onPostExecute, so that value is not used.
            if (!isCancelled()) {
                StringBuilder bodyBuilder = new StringBuilder();
                try {
                    Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> param = iterator.next();
                        // Keys are appended as they are, and values are URL-encoded as UTF-8; an
                        // encoding failure ends the fetch as a failed page.
                        bodyBuilder.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                        if (iterator.hasNext()) {
                            bodyBuilder.append('&');
                        }
                    }
                } catch (Exception ex) {
                    return false;
                }

                String url = GET_BOARDB_RANCHES_LIST_SERVICE_URL + "?" + bodyBuilder.toString();

                // the query string carries the user's password, so only the service address is logged
                Log.d("doInBackground", "url " + GET_BOARDB_RANCHES_LIST_SERVICE_URL);
                JSONArray jsonArray = JSONParser.getJSONArray(url);
                // A null or empty array counts as failure, which onPostExecute reports as no more
                // data.
                if ((jsonArray != null) && (jsonArray.length() != 0)) {
                    try {
                        // Every object must carry all six keys; a missing one throws JSONException
                        // and the whole page is dropped, including rows already read, because page
                        // is added only on success.
                        for (int index = 0; index < jsonArray.length(); index++) {

                            CouncilBranch temp = new CouncilBranch();

                            String branchName = ((JSONObject) jsonArray.get(index)).getString("BoardBranchName");
                            Log.d("doInBackground", "branch name " + branchName);
                            String address = ((JSONObject) jsonArray.get(index)).getString("Address");
                            String email = ((JSONObject) jsonArray.get(index)).getString("Email");
                            String phone = ((JSONObject) jsonArray.get(index)).getString("Phone");
                            String description = ((JSONObject) jsonArray.get(index)).getString("BoardBranchDescription");
                            String services = ((JSONObject) jsonArray.get(index)).getString("BoardBranchServices");

                            temp.Address = address;
                            temp.BoardBranchName = branchName;
                            temp.Email = email;
                            temp.Phone = phone;
                            temp.BoardBranchDescription = description;
                            temp.BoardBranchServices = services;

                            page.add(temp);
                        }
                    } catch (JSONException e) {
                        return false;
                    }
                } else {
                    return false;
                }

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);
            // Runs on the UI thread, where the adapter also reads branches. For example, a failed
            // request for page 3 resets pageNumber to 2, so the next onLoadMore asks for page 3
            // again.
            if (response)
                branches.addAll(page);
            else if (pageNumber > 0)
                pageNumber--; // the failed page is asked for again
            // Set after both success and failure; onActivityCreated reads it to skip the first
            // fetch when the view is rebuilt.
            isPageFinishLoading = true;
            if (this.fragmentWeakRef.get() != null) {
                try {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                if (response == false) {
                    // A failed fetch, whether from the network, bad JSON or an empty page, gets
                    // the same no_more_data message.
                    GlobalsFounctions.showToast(getActivity(), getString(R.string.no_more_data));
                } else {
                    try {
                        if (!isDetached()) {
                            if (response == true) {
                                if (branches.size() > 0) {
                                    customListAdapter.notifyDataSetChanged();
                                    try {
                                        // Scrolls so that the row five from the end sits at the
                                        // top, for example position 25 with 30 rows; any exception
                                        // from this call is only logged.
                                        listView.setSelection(customListAdapter.getCount() - 5);
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }
                                } else {
                                    GlobalsFounctions.showToast(getActivity(), getString(R.string.no_more_data));
                                }
                            }
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        }
    }
}
