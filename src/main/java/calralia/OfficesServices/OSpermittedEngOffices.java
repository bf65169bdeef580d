/*
 * Shows a paged, scroll-to-load list of offices fetched as JSON from a web service, one page per
 * background task. A load starts when the fragment's activity is created or when the
 * EndlessListView asks for more. Each load builds a query from the stored credentials, the current
 * page number and the language, then parses the reply into OfficeInfo rows off the UI thread. On
 * the UI thread the rows are appended to officesList, which the adapter shares and renders.
 * pageNumber, isPageFinishLoading and the weak task reference are the state that links fragment
 * callbacks and tasks: pausing cancels a running task, and resuming starts it again. The fragment
 * is retained, so the loaded list survives configuration changes.
 */
package calralia.OfficesServices;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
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

import calralia.CustomViews.EndlessListView;
import calralia.Entities.OfficeInfo;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class OSpermittedEngOffices extends Fragment implements EndlessListView.OnLoadMoreListener, EndlessListView.OnHideFooterListener {
    /**
     * Built once when the class loads from the base URL and endpoint in Globals; later changes to
     * those globals do not affect it.
     */
    private static String GET_OFFICES_LIST_SERVICE_URL = Globals.WebServiceURL + Globals.GET_OFFICES_LIST;
    /**
     * Bundle key under which pageNumber is saved and restored.
     */
    private static String STATE_PAGE_NUMBER;

    private boolean mHaveMoreDataToLoad = true;
    private EndlessListView listView;
    /**
     * Points to the most recently started task only; it is used to check the task's status and to
     * cancel it.
     */
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    /**
     * The same list instance is handed to the adapter, so appending here and then notifying the
     * adapter is enough to show new rows.
     */
    private ArrayList<OfficeInfo> officesList = new ArrayList<OfficeInfo>();
    private OfficesListAdapter officesListAdapter;
    TextView emptyView;
    /**
     * Zero-based page that the next task will request. loadMoreData raises it before starting a
     * task, and a failed task lowers it again.
     */
    private int pageNumber = 0;
    /**
     * Becomes true once a task's onPostExecute runs, and is reset by loadMoreData. It stops
     * onActivityCreated from fetching page 0 again for a retained fragment whose list is already
     * filled.
     */
    private boolean isPageFinishLoading = false;
    private ProgressBar progressBar;
    View footerView;
    private String unknownData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance and its fields across activity recreation, so officesList and the
        // paging state are not lost.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offices_list_fragment, container, false);
        GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")), rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

        // The footer is looked up in the activity's views, not in this fragment's root view.
        footerView = getActivity().findViewById(R.id.footer);

        if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
            // Starts the first page only if no task is still active and no page has finished yet.
            if (!isAsyncTaskPendingOrRunning() && !isPageFinishLoading) {
                startNewAsyncTask();
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection_msg), Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {

        unknownData = getString(R.string.unknown_data);

        officesListAdapter = new OfficesListAdapter<OfficeInfo>(getActivity(), officesList);

        listView = (EndlessListView) getView().findViewById(android.R.id.list);
        listView.setOnLoadMoreListener(this);
        listView.setonHideFooterListener(this);
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setAdapter(officesListAdapter);

        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
    }

    /**
     * True only when a task was started, is still reachable, and has not reached FINISHED. A
     * cancelled task whose background work has not ended still counts as running.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return this.asyncTaskWeakRef != null && this.asyncTaskWeakRef.get() != null
                && !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    @Override
    public boolean OnHideFooter(boolean hide) {
        // Only hides or shows the footer; the false return value is all the list gets back.
        hideFooter(hide);
        return false;
    }

    private void hideFooter(boolean hide) {
        if (hide) {
            try {
                // Fades out only a footer that is still visible, so repeated hide calls do not
                // restart the animation. It ends as INVISIBLE, not GONE, so its layout space is
                // kept.
                if (!isDetached() && footerView != null && footerView.getVisibility() == View.VISIBLE) {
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
                    // Showing the footer is immediate, with no animation.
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

    private void loadMoreData() {
        // Cleared before the network check, so a skipped load still leaves the flag false.
        isPageFinishLoading = false;

        try {
            if (GlobalsFounctions.isNetworkAvailable(getActivity()) && !isAsyncTaskPendingOrRunning()) {
                // Raised before the task is built because the task's constructor reads pageNumber.
                // Example: after page 0 loads, a scroll to the end makes it 1 and page 1 is
                // requested; if that load fails, onPostExecute returns it to 0.
                pageNumber++;
                startNewAsyncTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startNewAsyncTask() {
        MyAsyncTask asyncTask = new MyAsyncTask(this);
        asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
        // From Honeycomb on, executeOnExecutor runs the task on the thread pool rather than the
        // serial default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GlobalsFounctions.isNetworkAvailable(getActivity())) {
            if (!isAsyncTaskPendingOrRunning()) {
                // Only a task that onPause cancelled is restarted; a finished task is not. The new
                // task reads the current pageNumber, so the interrupted page is asked for again.
                if (asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().isCancelled()) {
                    startNewAsyncTask();
                }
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

    private void stopAsyncTask() {
        try {
            // cancel(true) may interrupt the worker thread. A cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so its page is never appended and isPageFinishLoading is
            // left unchanged.
            if (asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED) {
                asyncTaskWeakRef.get().cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor runs on the UI thread and fixes the request parameters; doInBackground fills
     * page; onPostExecute merges page into the shared list.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /** The rows of this call's page, added to the list on the UI thread. */
        private final ArrayList<OfficeInfo> page = new ArrayList<OfficeInfo>();
        /**
         * A LinkedHashMap keeps insertion order, so the query string lists the parameters in the
         * order they are put.
         */
        Map<String, String> parameters;
        String response;
        private WeakReference<OSpermittedEngOffices> fragmentWeakRef;

        private MyAsyncTask(OSpermittedEngOffices fragment) {
            this.fragmentWeakRef = new WeakReference<OSpermittedEngOffices>(fragment);
            this.response = null;

            parameters = new LinkedHashMap<String, String>();

            // Each credential is sent only when it is non-null and non-empty; otherwise its key is
            // left out of the query entirely.
            if (Globals.CurrentUser.ServerName != null && Globals.CurrentUser.ServerName.length() > 0) {
                parameters.put("UserName", Globals.CurrentUser.ServerName);
            }

            if (Globals.CurrentUser.ServerPassword != null && Globals.CurrentUser.ServerPassword.length() > 0) {
                parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
            }

            parameters.put("Keyword", "");

            // Read at construction, so a later change to pageNumber does not alter this task's
            // request.
            parameters.put("pageNumber", pageNumber + "");

            String locale = Globals.settingsFile.getString("CurrentLocale", "ar");
            // Only "ar" and "en" map to a Lang value; any other stored locale sends no Lang
            // parameter.
            if (locale.equalsIgnoreCase("ar")) {
                parameters.put("Lang", "arabic");
            } else if (locale.equalsIgnoreCase("en")) {
                parameters.put("Lang", "english");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show progress bar
            try {
                // Shown only if it is currently INVISIBLE, so a GONE progress bar stays hidden.
                if (progressBar.getVisibility() == ProgressBar.INVISIBLE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // A task cancelled before it starts skips the fetch and returns true with an empty
            // page; as a cancelled task it still gets no onPostExecute.
            if (!isCancelled()) {
                StringBuilder bodyBuilder = new StringBuilder();

                try {
                    // Joins encoded values with '&'. Example with no stored credentials, locale
                    // "en" and pageNumber 2: "Keyword=&pageNumber=2&Lang=english". Keys are not
                    // encoded.
                    Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> param = iterator.next();
                        bodyBuilder.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));

                        if (iterator.hasNext()) {
                            bodyBuilder.append('&');
                        }
                    }
                } catch (Exception e) {
                    // Any encoding failure fails the whole load before the network is used.
                    return false;
                }

                String url = GET_OFFICES_LIST_SERVICE_URL + "?" + bodyBuilder.toString();
                JSONArray jsonArray = JSONParser.getJSONArray(url);
                // A null array fails the load, and onPostExecute then steps pageNumber back.
                if (jsonArray == null) {
                    return false;
                }

                try {
                    // Every element must have all five keys. getString throws JSONException for a
                    // missing key, which fails the whole page, even though earlier rows have
                    // already been put into page.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        OfficeInfo office = new OfficeInfo();

                        String officeName = null;
                        String officeAddress = null;
                        String officeEmail = null;
                        String officePhone = null;
                        String officeBranchType = null;

                        officeName = ((JSONObject) jsonArray.get(i)).getString("Name");
                        officeAddress = ((JSONObject) jsonArray.get(i)).getString("Address");
                        officeBranchType = ((JSONObject) jsonArray.get(i)).getString("Type");
                        officeEmail = ((JSONObject) jsonArray.get(i)).getString("Email");
                        officePhone = ((JSONObject) jsonArray.get(i)).getString("Phone");

                        office.setName(officeName);
                        office.setBranchType(officeBranchType);
                        office.setAddress(officeAddress);
                        office.setPhone(officePhone);
                        office.setEmail(officeEmail);

                        // Rows collect in this task's own list off the UI thread and reach
                        // officesList only in onPostExecute.
                        page.add(office);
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
            // Rows from a page that failed partway are never appended, because only a true result
            // merges page.
            if (response)
                officesList.addAll(page);
            else if (pageNumber > 0)
                pageNumber--; // the failed page is asked for again
            // Set for failures too, so a failed first load is not repeated by onActivityCreated; a
            // later scroll or a resume after cancellation loads again.
            isPageFinishLoading = true;

            // The progress bar and list are updated only while the fragment is still reachable
            // through the weak reference.
            if (fragmentWeakRef.get() != null) {

                // Remove progress bar
                try {
                    if (progressBar.getVisibility() == ProgressBar.VISIBLE) {
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (!isDetached() && response) {
                        // A successful but empty page means the server has no more rows, so a
                        // toast says so and the list stays as it is.
                        if (page.size() > 0) {
                            officesListAdapter.notifyDataSetChanged();

                            // set the page position to new page
                            try {
                                // Jumps to ten rows before the new end. Example: 25 rows after the
                                // merge selects position 15.
                                listView.setSelection(officesListAdapter.getCount() - 10);
                            } catch (Exception e) {
                                e.printStackTrace();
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

    /**
     * Renders the list it was given without copying it, so it sees rows that the fragment adds
     * directly. The add, insert, remove and clear helpers change that same list and then notify.
     */
    class OfficesListAdapter<T> extends BaseAdapter {
        private List<T> mObjects;
        private final Object mLock = new Object();
        private boolean mNotifyOnChange = true;

        private Context context;

        public OfficesListAdapter(Context context, List<T> objects) {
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
            // The row position doubles as the item id, so ids are not stable if rows are inserted
            // or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflate the row layout
            if (convertView == null) {
                // Inflates a row only when there is no recycled view; a recycled view has all its
                // text and background reset below.
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.offices_list_row, null);
            }

            TextView officeNameTV = (TextView) convertView.findViewById(R.id.officeName);
            TextView officeAddressTV = (TextView) convertView.findViewById(R.id.officeAddress);
            TextView officeEmailTV = (TextView) convertView.findViewById(R.id.officeEmail);
            TextView officePhoneTV = (TextView) convertView.findViewById(R.id.officePhone);
            TextView officeBranchTypeTV = (TextView) convertView.findViewById(R.id.officeBranchType);

            // alternate the background of even and odd rows
            if (position % 2 == 0) {
                // Even positions, starting with position 0, get odd_list_row_bg, and odd positions
                // get even_list_row_bg.
                convertView.setBackgroundResource(R.drawable.odd_list_row_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.even_list_row_bg);
            }

            T item = (T) getItem(position);
            // Every item is cast to OfficeInfo, so the adapter works only when T is OfficeInfo.
            OfficeInfo officeInfo = (OfficeInfo) item;

            String name = officeInfo.getName();
            // A null value, an empty value, or the text "null" in any case shows the unknown_data
            // string instead. The same rule applies to the four fields below.
            if (name != null && name.length() > 0 && !name.equalsIgnoreCase("null")) {
                officeNameTV.setText(name);
            } else {
                officeNameTV.setText(unknownData);
            }

            String address = officeInfo.getAddress();
            if (address != null && address.length() > 0 && !address.equalsIgnoreCase("null")) {
                officeAddressTV.setText(address);
            } else {
                officeAddressTV.setText(unknownData);
            }

            String email = officeInfo.getEmail();
            if (email != null && email.length() > 0 && !email.equalsIgnoreCase("null")) {
                officeEmailTV.setText(email);
            } else {
                officeEmailTV.setText(unknownData);
            }

            String phone = officeInfo.getPhone();
            if (phone != null && phone.length() > 0 && !phone.equalsIgnoreCase("null")) {
                officePhoneTV.setText(phone);
            } else {
                officePhoneTV.setText(unknownData);
            }

            String officeBranchType = officeInfo.getBranchType();
            if (officeBranchType != null && officeBranchType.length() > 0 && !officeBranchType.equalsIgnoreCase("null")) {
                officeBranchTypeTV.setText(officeBranchType);
            } else {
                officeBranchTypeTV.setText(unknownData);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sets mNotifyOnChange back to true after each refresh.
            super.notifyDataSetChanged();
            mNotifyOnChange = true;
        }

        public void add(T object) {
            // Only the list change is done under mLock; the refresh runs outside it. The
            // fragment's own addAll on officesList does not take this lock.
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

        public void addAll(T ... items) {
            synchronized (mLock) {
                // Collections.addAll appends the varargs in order, the same result as the
                // collection overload.
                Collections.addAll(mObjects, items);
            }
            if (mNotifyOnChange) {
                notifyDataSetChanged();
            }
        }

        public void insert(T object, int index) {
            synchronized (mLock) {
                // index must be within 0..size, or List.add throws IndexOutOfBoundsException.
                mObjects.add(index, object);
            }

            if (mNotifyOnChange)
                notifyDataSetChanged();
        }

        public void remove(T object) {
            synchronized (mLock) {
                // Removes only the first element equal to object, as judged by equals.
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
                // Replaces the list reference, so from then on the adapter no longer shares the
                // fragment's officesList.
                mObjects = obs;
            }

            if (mNotifyOnChange)
                notifyDataSetChanged();
        }

    }
}
