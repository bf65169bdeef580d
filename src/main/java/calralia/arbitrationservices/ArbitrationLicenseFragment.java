/*
 * Shows the signed-in user's arbitration license in a retained fragment. Once the activity exists
 * it binds the views and, if the network is up, starts a background task. That task builds a
 * form-encoded query from the global user and locale settings, calls the license web service, and
 * parses the JSON reply into an ArbitrationLicense. The views are then filled on the UI thread.
 * The fragment and the task hold each other only through weak references, onPause cancels an
 * unfinished task, and mArbitrationLicense is the state handed from the worker thread to the UI
 * thread.
 */
package calralia.arbitrationservices;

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
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import calralia.Entities.ArbitrationLicense;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class ArbitrationLicenseFragment extends Fragment
{
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute, which only reads
	 * it after a true result.
	 */
	private ArbitrationLicense mArbitrationLicense;
	/**
	 * Only a weak reference is kept, so a collected task counts as not running in
	 * isAsyncTaskPendingOrRunning.
	 */
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;
	private static String GET_ARBITRATION_LICENSE_INFO_WEB_SEVICE = Globals.WebServiceURL + Globals.GET_ARBITRATION_LICENSE;
	private TextView licenseNumberTV, licenseExpiryDateTV, licenseStartDateTV, licenseStatusTV, licenseTypeTV, emptyTextView;
	private ProgressBar progressBar;
	private String unknownData;
	private String validPermit, inValidPermit;
	private View licenceContainer;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its fields and task reference, across configuration changes
		// such as rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.arbitration_license_fragment,
				container, false);
		// Falls back to "ar" when no locale has been saved; the locale only decides the layout
		// direction here.
		String lang = Globals.settingsFile.getString("CurrentLocale", "ar");
		Locale currentLocale = new Locale(lang);
		GlobalsFounctions.setSpecialLayoutDirection(currentLocale,view);
		
		
		return view;

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		super.onActivityCreated(savedInstanceState);
		// getView() is non-null only after onCreateView has returned, which is why the views are
		// bound here rather than in onCreate.
		initViews();
		validPermit = getString(R.string.valid_permit_status);
		inValidPermit = getString(R.string.invalid_permit_status);
		try
		{
			// Online with no unfinished task starts one; offline shows a toast; online with a task
			// already pending or running does nothing.
			if(GlobalsFounctions.isNetworkAvailable(getActivity()) && !isAsyncTaskPendingOrRunning())
			{
				startNewAsyncTask();
			}

			else if(!GlobalsFounctions.isNetworkAvailable(getActivity()))
			{
				GlobalsFounctions.showToast(getActivity(), getString(R.string.no_internet_connection_msg));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	private void initViews()
	{
		licenseNumberTV = (TextView)getView().findViewById(R.id.licenseNumber);
		licenseExpiryDateTV = (TextView)getView().findViewById(R.id.licenseExpiryDate);
		licenseStartDateTV = (TextView)getView().findViewById(R.id.licenseStartDate);
		licenseStatusTV = (TextView)getView().findViewById(R.id.licenseStatus);
		licenseTypeTV = (TextView)getView().findViewById(R.id.licenseType);
		progressBar = (ProgressBar)getView().findViewById(R.id.progressBar);
		unknownData = getString(R.string.unknown_data);
		emptyTextView = (TextView)getView().findViewById(R.id.emptyTextView);
		licenceContainer = getView().findViewById(R.id.licenceContainer);
	}
	private boolean isAsyncTaskPendingOrRunning()
	{
		// True only when the task is still reachable and its status is PENDING or RUNNING.
		return asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null
				&& !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
	}
	private void startNewAsyncTask()
	{
		MyAsyncTask asyncTask = new MyAsyncTask(this);
		asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
		asyncTask.execute();
	}

	private void stopAsyncTask()
	{
		try
		{
			// cancel(true) may interrupt the worker thread, and a cancelled task gets no
			// onPostExecute, so the views are not updated.
			if(asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null
					&& asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED)
			{
				asyncTaskWeakRef.get().cancel(true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();

		}
	}
	@Override
	public void onResume()
	{
		super.onResume();

		// Restarts only a task that onPause cancelled and that is still reachable; if the weak
		// reference was cleared, nothing is reloaded.
		if(GlobalsFounctions.isNetworkAvailable(getActivity()) && !isAsyncTaskPendingOrRunning()
				&& asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().isCancelled())//the task is restarted only if it was cancelled before, e.g. when the fragment is reopened
		{
			startNewAsyncTask();
		}
	}
	@Override
	public void onPause()
	{

		super.onPause();
		stopAsyncTask();
	}

	/**
	 * Returns null for a non-200 status, an IOException, or a body that is not a JSON object.
	 */
	public static JSONObject getJSONObject(String _url)
	{
		JSONObject jObj = null;
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = JSONParser.post(_url);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			int _status = httpResponse.getStatusLine().getStatusCode();

			if(_status == HttpStatus.SC_OK)
			{
				StringBuilder sb = new StringBuilder();
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				// Joins the response lines with "\n" until end of stream, so the line breaks
				// inside the JSON text do not matter.
				for(String line = null; (line = reader.readLine()) != null;)
				{
					sb.append(line).append("\n");

				}
				is.close();

				try
				{
					jObj = new JSONObject(sb.toString());
				} catch(JSONException e)
				{
					Log.e("getJSONObject", "Exception " + e.getMessage());
				}
			}
		} catch(IOException e)
		{
			e.printStackTrace();
			Log.e("getJSONObject", "Exception " + e.getMessage());
		}

		return jObj;
	}
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean>
	{
		private WeakReference<ArbitrationLicenseFragment> fragmentWeakRef;
		/**
		 * A LinkedHashMap keeps insertion order, so the query lists UserName, UserPassword,
		 * membershipID, then Lang.
		 */
		Map<String, String> parameters;

		private MyAsyncTask(ArbitrationLicenseFragment fragment)
		{
			fragmentWeakRef = new WeakReference<ArbitrationLicenseFragment>(fragment);
			parameters = new LinkedHashMap<String, String>();
			{
				// UserName and UserPassword are left out when null or empty, while membershipID is
				// always sent as text.
				if(Globals.CurrentUser.ServerName != null && Globals.CurrentUser.ServerName.length() > 0)
				{
					parameters.put("UserName", Globals.CurrentUser.ServerName);
				}
				if(Globals.CurrentUser.ServerPassword != null && Globals.CurrentUser.ServerPassword.length() > 0)
				{
					parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
				}
				parameters.put("membershipID", Globals.CurrentUser.MembershipNumber + "");
			}

			String lang = Globals.settingsFile.getString("CurrentLocale", "ar");
			// Only "ar" and "en" map to a Lang value; any other locale sends no Lang parameter.
			if(lang.equalsIgnoreCase("ar"))
				parameters.put("Lang", "arabic");
			else if(lang.equalsIgnoreCase("en"))
				parameters.put("Lang", "english");
		}


		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Only an INVISIBLE bar is shown, so a bar set to GONE stays hidden.
			if(progressBar.getVisibility() == View.INVISIBLE)
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			if(!isCancelled())
			{
				StringBuilder bodyBuilder = new StringBuilder();
				try
				{
					Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
					while(iterator.hasNext())
					{
						Map.Entry<String, String> param = iterator.next();
						// Keys go in raw and values are UTF-8 URL-encoded; for example, UserName
						// "a b" and membershipID 5 give "UserName=a+b&membershipID=5".
						bodyBuilder.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						if(iterator.hasNext())
						{
							bodyBuilder.append('&');
						}
					}
				}
				catch(Exception e)
				{
					return false;

				}
				// The encoded parameters travel in the URL query string rather than in a request
				// body.
				String url = GET_ARBITRATION_LICENSE_INFO_WEB_SEVICE + "?" + bodyBuilder.toString();
				// the query carries the user's credentials, so only the base address is logged
				Log.d("Arbitration liscense sdoInBackground", "url " + GET_ARBITRATION_LICENSE_INFO_WEB_SEVICE);
				JSONObject jsonObject = getJSONObject(url);
				// A null reply means an HTTP, I/O or parse failure, and it ends the task with
				// false.
				if(jsonObject == null)
					return false;
				Log.d("doInBackground", "i recieve data");
				try
				{
					// A missing "Status", "ExpieryDate", "Number" or "Type" key throws
					// JSONException and yields false; no start date is read.
					mArbitrationLicense = new ArbitrationLicense();
					mArbitrationLicense.setLicenseStatus(jsonObject.getString("Status"));
					mArbitrationLicense.setLicenseExpiryDate(jsonObject.getString("ExpieryDate"));
					mArbitrationLicense.setLicenseNumber(jsonObject.getString("Number"));
					mArbitrationLicense.setLicenseType(jsonObject.getString("Type"));

				}
				catch(JSONException e)
				{
					return false;
				}

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean response)
		{
			super.onPostExecute(response);
			// Skips all view updates once the fragment has been collected.
			if(fragmentWeakRef.get()==null)
				return;
			if(progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.INVISIBLE);

			// On failure the progress bar is hidden, but the fields keep whatever they showed
			// before.
			if(response == false || isDetached())
			{
				return;
			}
			else
			{
				String licenseNumber = mArbitrationLicense.getLicenseNumber();
				// The literal text "null" counts as absent; with no number, the empty message
				// replaces the whole container and the other fields are skipped.
				if(licenseNumber == null || licenseNumber.length() <= 0 || licenseNumber.equalsIgnoreCase("null") )
				{
					emptyTextView.setVisibility(View.VISIBLE);
					licenceContainer.setVisibility(View.INVISIBLE);
					return;
				}
				else
				{
					licenceContainer.setVisibility(View.VISIBLE);
					emptyTextView.setVisibility(View.INVISIBLE);
					licenseNumberTV.setText(licenseNumber);
				}
				String licenseExpiryDate = mArbitrationLicense.getLicenseExpiryDate();
				// An absent expiry date shows the unknown-data text.
				if(licenseExpiryDate != null && licenseExpiryDate.length() > 0
						&& !licenseExpiryDate.equalsIgnoreCase("null"))
				{
					licenseExpiryDateTV.setText(licenseExpiryDate);
				}
				else
				{
					licenseExpiryDateTV.setText(unknownData);
				}
				String status = mArbitrationLicense.getLicenseStatus().trim();
				Log.d("Arbitration Permit tab", "Permit status " + status);

				if(status != null && status.length() > 0 && !status.equalsIgnoreCase("null"))
				{
					// A status of "Valid", in any case, shows the valid text; any other non-empty
					// value that is not "null" shows the invalid text.
					if(status.equalsIgnoreCase("Valid"))
					{

						licenseStatusTV.setText(validPermit);


					}
					else {
						licenseStatusTV.setText(inValidPermit);

					}
				}
				else
				{
					licenseStatusTV.setText(unknownData);
				}
				String licenseType = mArbitrationLicense.getLicenseType().trim();
				// An empty type leaves the field unchanged, while the text "null" shows the
				// unknown-data text.
				if(licenseType != null && licenseType.length() > 0)
				{
					if(licenseType.equalsIgnoreCase("null"))
					{
						licenseTypeTV.setText(unknownData);
					}
					else
					{
						licenseTypeTV.setText(licenseType);
					}
				}

			}
		}

	}

}
