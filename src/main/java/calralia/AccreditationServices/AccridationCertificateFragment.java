/*
 * Shows whether the signed-in member's accreditation certificate is ready to print. It asks a web
 * service on a background task and writes one of two strings into a status text view. The fragment
 * is retained across configuration changes. onActivityCreated binds the views and loads both
 * strings before it starts the first request, because the task's onPostExecute reads them. The
 * task is held only through a weak reference; it is cancelled in onPause and restarted in onResume
 * only when the previous one was cancelled. The reply body is parsed as a boolean, so any text
 * other than "true" (in any case) shows the not-ready message.
 */
package calralia.AccreditationServices;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import calralia.Globals.FragmentLifecycle;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class AccridationCertificateFragment extends Fragment implements
		FragmentLifecycle, View.OnClickListener {
	private TextView status;
	private ProgressBar progressBar;
	private final String STATE_CERTIFICATE_STATUS = "state_certificate_status";
	/**
	 * Last result delivered by onPostExecute; false until a reply arrives, and also false when the
	 * request failed.
	 */
	private boolean certificateStatus = false;
	/**
	 * Built once from Globals when the class loads; each request appends its own query string.
	 */
	private static String CHECK_CERTIFICATE_STATUS_SERVICE_URL = Globals.WebServiceURL
			+ Globals.GET_ACCREDIATION_CERTIFICATE;
	/**
	 * Weak so the fragment does not keep a task alive; once the task is collected, the
	 * pending-or-running check sees no task and a new one may start.
	 */
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;
	/**
	 * status1 holds the ready text and status2 the not-ready text; both stay empty until
	 * onActivityCreated fills them.
	 */
	String status1 = "", status2 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// retain this fragment
		setRetainInstance(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts only a task that onPause cancelled: the reference must still hold a task whose
		// isCancelled is true and that is no longer pending or running. On a fresh fragment there
		// is no task yet, so the first load comes from onActivityCreated, not from here.
		if (GlobalsFounctions.isNetworkAvailable(getActivity())
				&& !isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null
				&& asyncTaskWeakRef.get() != null
				&& asyncTaskWeakRef.get().isCancelled())
			startNewAsyncTask();

	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancelling here marks the task as cancelled, which is the condition onResume checks
		// before starting a new one.
		stopAsyncTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.accridation_certificate_fragment,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be bound before the task starts, because onPreExecute reads progressBar on
		// the main thread straight away.
		initViews();
		/*********** populate views ********/

		status1 = getString(R.string.certificate_ready_to_print_out);
		status2 = getString(R.string.certificate_is_not_ready);

		// Without a network nothing is requested, and the status view keeps whatever text the
		// layout gives it.
		if (GlobalsFounctions.isNetworkAvailable(getActivity())
				&& !isAsyncTaskPendingOrRunning()) {
			startNewAsyncTask();
		}
	}

	private void initViews() {
		status = (TextView) getView().findViewById(R.id.status);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPauseFragment() {

		Log.d("onPauseFragment", "is called");

	}

	@Override
	public void onResumeFragment() {

	}

	/**
	 * True only while the weak reference still holds a task whose status is PENDING or RUNNING;
	 * false when there is no task, it was collected, or it is FINISHED.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null
				&& !asyncTaskWeakRef.get().getStatus()
						.equals(AsyncTask.Status.FINISHED);
	}

	/**
	 * A new task is created on every call because an AsyncTask can execute only once; the
	 * reference to any earlier task is replaced.
	 */
	private void startNewAsyncTask() {
		MyAsyncTask asyncTask = new MyAsyncTask(this);
		asyncTaskWeakRef = new WeakReference<AccridationCertificateFragment.MyAsyncTask>(
				asyncTask);
		asyncTask.execute();
	}

	/**
	 * cancel(true) may interrupt the thread that is doing the HTTP call; any exception raised
	 * while cancelling is only printed.
	 */
	private void stopAsyncTask() {
		try {
			if (asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null
					&& asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED)
				asyncTaskWeakRef.get().cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An inner, non-static class, so besides its weak fragment reference it reads and writes the
	 * outer fields progressBar, status and certificateStatus directly.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private WeakReference<AccridationCertificateFragment> fragmentWeakRef;
		Map<String, String> parameters;

		/**
		 * Parameters are captured from Globals.CurrentUser when the task is built, kept in
		 * insertion order: UserName and UserPassword only when non-empty, membershipNo always. A
		 * user with no server credentials therefore sends only membershipNo.
		 */
		private MyAsyncTask(AccridationCertificateFragment fragment) {
			fragmentWeakRef = new WeakReference<AccridationCertificateFragment>(
					fragment);

			parameters = new LinkedHashMap<String, String>();
			if (Globals.CurrentUser.ServerName != null
					&& Globals.CurrentUser.ServerName.length() > 0)
				parameters.put("UserName", Globals.CurrentUser.ServerName);

			if (Globals.CurrentUser.ServerPassword != null
					&& Globals.CurrentUser.ServerPassword.length() > 0)
				parameters.put("UserPassword",
						Globals.CurrentUser.ServerPassword);
			parameters.put("membershipNo",
					Globals.CurrentUser.MembershipNumber + "");

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar.getVisibility() == View.INVISIBLE)
				progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false when the task was cancelled before this method ran.
			Boolean result = false;

			if (!isCancelled()) {

				StringBuilder bodyBuilder = new StringBuilder();
				try {
					// Keys are appended as-is, values are URL-encoded as UTF-8, and pairs are
					// joined by '&', e.g. UserName "a b" and membershipNo 7 give
					// UserName=a+b&membershipNo=7.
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

					// An encoding failure is reported the same way as a not-ready certificate.
					return false;
				}

				String url = CHECK_CERTIFICATE_STATUS_SERVICE_URL + "?"
						+ bodyBuilder.toString();
				// call api to check the certificate status
				Log.d("doInBackground", "url "
						+ CHECK_CERTIFICATE_STATUS_SERVICE_URL);

				// getCertificateStatus returns null for a non-200 reply or an IOException, and
				// Boolean.parseBoolean(null) is false, so both cases show the not-ready message.
				result = Boolean.parseBoolean(getCertificateStatus(url));

			}

			return result;

		}

		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);

			// Runs on the main thread, and AsyncTask calls it only for a task that was not
			// cancelled.
			if (fragmentWeakRef.get() != null) {
				if (progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.INVISIBLE);
				// recieve the status of the certificate
				certificateStatus = response;
				// This resolves to the outer fragment's isDetached, because AsyncTask has no such
				// method.
				if (!isDetached()) {
					if (response) {

						status.setText(status1);

					} else {

						status.setText(status2);
					}
				}
			}
		}

	}

	/**
	 * Posts the request built by JSONParser.post for the given URL. For a 200 reply it returns the
	 * body with its lines joined by newlines and then trimmed, so "true\n" comes back as "true".
	 * Any other status code, or an IOException, yields null.
	 */
	public static String getCertificateStatus(String url) {
		String response = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = JSONParser.post(url);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = null;
			// writing response to string
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// content received, so return it
				StringBuilder sb = new StringBuilder();
				
				httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					
					sb.append(line).append("\n");

				}
				is.close();

				response = sb.toString().trim();
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("getJSONObject", "Exception " + e.getMessage());

		}

		return response;
	}

}
