/*
 * Lists the signed-in client's accreditation invoices in a table, fetching them from a web service
 * on a background task. onActivityCreated binds the table and progress bar, loads the localized
 * labels, then starts the task. The task builds a query string from Globals.CurrentUser, fetches a
 * JSON array through JSONParser, and fills the shared invoices list with InvoiceItem objects. On
 * the main thread, onPostExecute removes the rows below the header and adds one row per invoice,
 * with cells for value, status, type and number. The task is cancelled in onPause and onDestroy,
 * and onResume restarts it only when the last one was cancelled.
 */
package calralia.AccreditationServices;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class AccridationInvoicesListFragment extends Fragment  {

	/**
	 * Child 0 is kept as the header row; invoice rows are appended after it.
	 */
	TableLayout tl = null;
	/**
	 * Written by the background task and read by onPostExecute. It becomes a new list on each
	 * fetch that returns an array and is left as it was when the fetch returns null.
	 */
	ArrayList<InvoiceItem> invoices;
	private ProgressBar progressBar;
	/**
	 * Localized labels loaded in initViews; the row builder in onPostExecute uses them, so they
	 * must be set before any task finishes.
	 */
	private String suadiCurrency, billStatusNormal, billStatusNotNormal,
			billTypeNew, billTypeOld;
	private static String GET_INVOICES_LIST_SERVICE_URL = Globals.WebServiceURL
			+ Globals.GET_ACCREDIATION_ALL_INVOCES;
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// retain this fragment
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.accridation_invoices_list_fragment,
				container, false);

		// Layout direction follows the saved CurrentLocale setting, using "ar" when none is
		// stored; each table row is given the same direction later.
		Locale currentLocale = new Locale(Globals.settingsFile.getString(
				"CurrentLocale", "ar"));
		GlobalsFounctions.setSpecialLayoutDirection(currentLocale, view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();

		if (GlobalsFounctions.isNetworkAvailable(getActivity())
				&& !isAsyncTaskPendingOrRunning()) {
			startNewAsyncTask();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts only a task that onPause cancelled and that is no longer pending or running;
		// the first load comes from onActivityCreated.
		if (GlobalsFounctions.isNetworkAvailable(getActivity())
				&& !isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null
				&& asyncTaskWeakRef.get() != null
				&& asyncTaskWeakRef.get().isCancelled())
			startNewAsyncTask();

	}

	@Override
	public void onPause() {
		super.onPause();
		stopAsyncTask();
	}

	/**
	 * cancel(true) may interrupt the thread running the request; any exception raised while
	 * cancelling is only printed.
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

	private void initViews() {
		tl = (TableLayout) getView().findViewById(R.id.myTableLayout);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

		suadiCurrency = getString(R.string.suadi_currency);
		billStatusNormal = getString(R.string.bill_status_normal);
		billStatusNotNormal = getString(R.string.bill_status_not_normal);
		billTypeNew = getString(R.string.bill_type_new);
		billTypeOld = getString(R.string.bill_type_old);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Normally onPause has already cancelled the task by this point; a task whose status is
		// FINISHED is left alone.
		stopAsyncTask();
	}

	/**
	 * True only while the weak reference still holds a task in the PENDING or RUNNING state.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null
				&& !asyncTaskWeakRef.get().getStatus()
						.equals(AsyncTask.Status.FINISHED);
	}

	/**
	 * A new task is made on every call because an AsyncTask can execute only once.
	 */
	private void startNewAsyncTask() {
		MyAsyncTask asyncTask = new MyAsyncTask(this);
		asyncTaskWeakRef = new WeakReference<AccridationInvoicesListFragment.MyAsyncTask>(
				asyncTask);
		asyncTask.execute();
	}

	/**
	 * Posts the URL and, for a 200 reply, joins the body's lines without separators and parses the
	 * result as one JSONObject. Returns null for any other status code, an IOException, or text
	 * that is not a valid JSON object.
	 */
	public static JSONObject getJSONArray(String url) {
		JSONObject jObj = null;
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

					sb.append(line);
					Log.d("getJSONObject", "append ");

				}
				is.close();

				Log.d("getJSONObject", "string " + sb.toString());

				try {

					jObj = new JSONObject(sb.toString());

				} catch (JSONException je) {

					Log.e("getJSONObject", "Exception " + je.getMessage());
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("getJSONObject", "Exception " + e.getMessage());

		}

		return jObj;
	}

	/**
	 * Inner class that fills the outer invoices list off the main thread and builds the table rows
	 * in onPostExecute, using the outer fields directly.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private WeakReference<AccridationInvoicesListFragment> fragmentWeakRef;
		Map<String, String> parameters;

		/**
		 * Parameters are captured when the task is built, in insertion order: UserName and
		 * UserPassword only when non-empty, ClientUserName always, converted to text with + "".
		 */
		private MyAsyncTask(AccridationInvoicesListFragment fragment) {
			fragmentWeakRef = new WeakReference<AccridationInvoicesListFragment>(
					fragment);

			parameters = new LinkedHashMap<String, String>();
			if (Globals.CurrentUser.ServerName != null
					&& Globals.CurrentUser.ServerName.length() > 0)
				parameters.put("UserName", Globals.CurrentUser.ServerName);

			if (Globals.CurrentUser.ServerPassword != null
					&& Globals.CurrentUser.ServerPassword.length() > 0)
				parameters.put("UserPassword",
						Globals.CurrentUser.ServerPassword);
			parameters.put("ClientUserName",
					Globals.CurrentUser.UserName + "");

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar.getVisibility() == View.INVISIBLE)
				progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// A task already cancelled skips the fetch and returns true without touching invoices.
			if (!isCancelled()) {

				// Keys go in unchanged, values are URL-encoded as UTF-8, and pairs are joined by
				// '&', e.g. ClientUserName=ali plus UserName=a b gives
				// UserName=a+b&ClientUserName=ali.
				StringBuilder bodyBuilder = new StringBuilder();
				try {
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

				String url = GET_INVOICES_LIST_SERVICE_URL + "?"
						+ bodyBuilder.toString();
				// call api to get the invoices
				Log.d("doInBackground", "url " + GET_INVOICES_LIST_SERVICE_URL);
				// A null result returns false and leaves invoices as it was.
				JSONArray result = JSONParser.getJSONArray(url);
				if (result != null) {
					Log.d("doInBackground", "i recieve data");
					try {

						// A new list is started for each fetch. If any element lacks one of the
						// four keys, the JSONException returns false, and the partly filled list
						// is not drawn because response is false.
						invoices = new ArrayList<InvoiceItem>();

						for (int i = 0; i < result.length(); i++) {

							InvoiceItem item = new InvoiceItem();

							// getString also turns a numeric JSON value into text, so an
							// invoiceValue of 150 is stored as "150".
							item.mInvoiceNumber = ((JSONObject) result.get(i))
									.getString("invoiceNumber");
							item.mInvoiceStatus = ((JSONObject) result.get(i))
									.getString("invoiceStatus");
							item.mInvoiceType = ((JSONObject) result.get(i))
									.getString("invoiceType");
							item.mInvoiceValue = ((JSONObject) result.get(i))
									.getString("invoiceValue");

							invoices.add(item);

						}
						
					} catch (JSONException je) {
						return false;
					}

					return true;

				} else {
					return false;

				}

			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);

			// Rows are rebuilt only when the fetch succeeded and returned at least one invoice; an
			// empty array leaves any rows from an earlier load in place.
			if (fragmentWeakRef.get() != null) {
				if (progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.INVISIBLE);

				// show the received invoices
				if (response && !isDetached() && invoices != null
						&& invoices.size() > 0) {
					// keep the header row, remove the old invoice rows
					if (tl.getChildCount() > 1)
						tl.removeViews(1, tl.getChildCount() - 1);

					for (int current = 0; current < invoices.size(); current++)
					{

						TableRow tR = new TableRow(getActivity());

						// Even indexes (0, 2, 4…) get the light tint and odd ones white, so the
						// rows alternate starting with the tint.
						if (current % 2 == 0)
							tR.setBackgroundColor(Color.parseColor("#e6f9ef"));
						else
							tR.setBackgroundColor((getResources()
									.getColor(android.R.color.white)));

						tR.setPadding(5, 5, 5, 5);
						tR.setGravity(Gravity.CENTER);

						// amount
						ViewGroup cellLayout = (ViewGroup) getActivity()
								.getLayoutInflater().inflate(
										R.layout.table_cell,
										null /* Root ViewGroup */, false);

						TextView valueText = (TextView) cellLayout
								.findViewById(R.id.cell);
						// The currency label follows the amount after a space, e.g. "150" becomes
						// "150 " plus suadiCurrency.
						valueText.setText(invoices.get(current).mInvoiceValue
								.concat(" ").concat(suadiCurrency));
						tR.addView(cellLayout);

						// status
						cellLayout = (ViewGroup) getActivity()
								.getLayoutInflater().inflate(
										R.layout.table_cell,
										null /* Root ViewGroup */, false);

						valueText = (TextView) cellLayout
								.findViewById(R.id.cell);
						// Only "normal", in any case, gets the normal label; any other non-empty
						// status gets the not-normal label, and an empty status leaves the cell's
						// layout text.
						String status = invoices.get(current).mInvoiceStatus;
						if (status != null && status.length() > 0)
						{

							if (status.equalsIgnoreCase("normal"))
								valueText.setText(billStatusNormal);
							else
								valueText.setText(billStatusNotNormal);

						}
						tR.addView(cellLayout);
						// type
						cellLayout = (ViewGroup) getActivity()
								.getLayoutInflater().inflate(
										R.layout.table_cell,
										null /* Root ViewGroup */, false);

						valueText = (TextView) cellLayout
								.findViewById(R.id.cell);
						// Only "new", in any case, gets the new label; any other non-empty type
						// shows the old label.
						String type = invoices.get(current).mInvoiceType;
						if (type != null && type.length() > 0)
						{

							if (type.equalsIgnoreCase("new"))
								valueText.setText(billTypeNew);
							else
								valueText.setText(billTypeOld);

						}						
						tR.addView(cellLayout);
						// number
						cellLayout = (ViewGroup) getActivity()
								.getLayoutInflater().inflate(
										R.layout.table_cell,
										null /* Root ViewGroup */, false);

						valueText = (TextView) cellLayout
								.findViewById(R.id.cell);
						valueText
								.setText(invoices.get(current).mInvoiceNumber);

						tR.addView(cellLayout);

				
						// Direction is set on each row because the rows are created in code rather
						// than inflated with the table.
						Locale currentLocale = new Locale(
								Globals.settingsFile.getString("CurrentLocale",
										"ar"));
						GlobalsFounctions.setSpecialLayoutDirection(
								currentLocale, tR);
						

						tl.addView(tR);

					}

				}
			}
		}

	}
	
	/**
	 * Holder for one invoice object from the reply; every field starts as an empty string.
	 */
	class InvoiceItem {
		
		public String mInvoiceNumber = "";
		public String mInvoiceStatus = "";
		public String mInvoiceValue="";
		public String mInvoiceType="";
		public String mInvoiceName="";
	}

}
