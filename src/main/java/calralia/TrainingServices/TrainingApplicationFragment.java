/*
 * Looks up a training request by the number the user types and fills five text views with the
 * date, link, description, type and status the web service returns. The check button hides the
 * keyboard and calls RequestCheckClick, which checks the network and the input and then starts an
 * AsyncClass. That task sends the stored user credentials, the request number and a language taken
 * from the saved locale, and parses the JSON reply into this fragment's public fields.
 * onPostExecute then copies those fields into the views or shows a toast. Only a weak reference to
 * the latest task is kept: onPause cancels it, and onResume starts a new one if it was cancelled.
 * Other click handlers show a logout confirmation, open a website and open two popup activities.
 */
package calralia.TrainingServices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.HomeActivity.ProfileMenuPopupActivity;
import calralia.android.R;

public class TrainingApplicationFragment extends Fragment {
	public ProgressBar WaitPoint;
	public EditText edRequestNumber;
	public Button btRequestNo;
	public TextView tvStatus, tvType, tvURl, tvDate, tvDescribtion;
	/**
	 * Placeholder text, loaded in onCreateView, shown in any view whose returned value is null,
	 * empty or the text "null".
	 */
	private String unknownData;

	/**
	 * Written by doInBackground on a worker thread and read by onPostExecute on the UI thread;
	 * they are never cleared, so each keeps its last value until a later lookup overwrites it.
	 */
	public String requestURL, description, requestFormatedDate, requestStatus, type, errorMessage;
	/**
	 * Must be set before an AsyncClass is built, because its constructor copies this value into
	 * the query parameters.
	 */
	public String requestNo = "";
	public WeakReference<AsyncClass> asyncTaskWeakRef;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.training_application_fragment,
				container, false);

		WaitPoint = (ProgressBar) rootView.findViewById(R.id.progressBarT);
		tvStatus = (TextView) rootView.findViewById(R.id.tvTStatus);
		tvDate = (TextView) rootView.findViewById(R.id.tvTRequestDate);
		tvDescribtion = (TextView) rootView.findViewById(R.id.tvTRequestDescribtion);
		tvURl = (TextView) rootView.findViewById(R.id.tvTRequestURl);
		tvType = (TextView) rootView.findViewById(R.id.tvTType);

		edRequestNumber = (EditText) rootView.findViewById(R.id.etTRequestID);
		btRequestNo = (Button) rootView.findViewById(R.id.checkTRequestClick);

		btRequestNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard so the result views are not covered once the lookup
				// finishes.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btRequestNo.getWindowToken(), 0);

				RequestCheckClick();
			}
		});

		// onPostExecute uses this shared activity as the context for its error toasts.
		Globals.MainActivity = getActivity();
		setHasOptionsMenu(true);

		unknownData = getString(R.string.unknown_data);
		
		return rootView;
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * False when no task was ever started or the task has been garbage collected; true only while
	 * the referenced task is PENDING or RUNNING.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null &&
                !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);

	}

	@Override
	public void onResume() {
        super.onResume();
        // restart only a lookup that was cancelled by onPause
        if(GlobalsFounctions.isNetworkAvailable(getActivity())) {
            if (!isAsyncTaskPendingOrRunning()) {
                // A lookup that completed normally is not repeated on resume; only a task that is
                // no longer pending or running and was cancelled, normally by onPause, is
                // restarted with the current requestNo.
                if (asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().isCancelled()) {
                    startNewAsyncTask();
                }
            }
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAsyncTask();
	}

	private void startNewAsyncTask() {
		AsyncClass asyncTask = new AsyncClass();
		// Replaces the reference without cancelling any earlier task.
		asyncTaskWeakRef = new WeakReference<TrainingApplicationFragment.AsyncClass>(asyncTask);
		asyncTask.execute();
	}

	private void stopAsyncTask() {
		try {
			// The catch lets onPause finish even when no lookup has run yet and the reference is
			// still null.
			if(asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED) {
				// A cancelled AsyncTask does not call onPostExecute, so the views keep their old
				// text; onResume relies on isCancelled to restart it.
				asyncTaskWeakRef.get().cancel(true);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Yes finishes the host activity and moves its task to the back; No only dismisses the dialog.
	 */
	public void LogoutClick(View view){

		new AlertDialog.Builder(getActivity())
		.setIcon(R.drawable.warning)
		.setTitle(getString(R.string.exit_dialog_title))
		.setMessage(getString(R.string.exit_dialog_msg))
		.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				getActivity().finish();
				getActivity().moveTaskToBack(true);
			}

		}).setNegativeButton(getString(R.string.no), null).show();
	}

	public void OpenBrowsertClick(View view){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.suadi_engineers_website)));
		startActivity(browserIntent);
	}

	public void OpenDrawerClick(View view){
		Intent intent = new Intent(getActivity(), MainMenuPopupActivity.class);
		startActivity(intent); 
	}

	public void profileClick(View view){
		Intent intent = new Intent(getActivity(), ProfileMenuPopupActivity.class);
		startActivity(intent); 
	}


	public void RequestCheckClick() {
		requestNo = edRequestNumber.getText().toString();
		if(GlobalsFounctions.isNetworkAvailable(getActivity())) {
			// Both checks test for empty text, so a number made only of spaces still passes and is
			// sent to the service.
			if (!requestNo.matches("") && !requestNo.isEmpty()) {
				AsyncClass asyncTask = new AsyncClass();
				asyncTaskWeakRef = new WeakReference<TrainingApplicationFragment.AsyncClass>(
						asyncTask);
				asyncTask.execute();
			} else {
				Toast.makeText(getActivity(), getString(R.string.enter_request_number_msg), Toast.LENGTH_LONG).show();
			}

		} else {
			// Without a network no task is created; the progress bar is hidden and a toast is
			// shown.
			WaitPoint.setIndeterminate(false);
			WaitPoint.setVisibility(View.INVISIBLE);
			Toast.makeText(getActivity() ,getString(R.string.no_internet_connection_msg) , Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true when the five fields were filled and false with errorMessage set otherwise; all
	 * parameters are captured on the UI thread at construction.
	 */
	private class AsyncClass extends AsyncTask<Void, Void, Boolean> {
		Map<String, String> parameters;
		private WeakReference<TrainingApplicationFragment> WeakRef;

		private AsyncClass() {
			WeakRef = new WeakReference<TrainingApplicationFragment>(TrainingApplicationFragment.this);
			parameters = new LinkedHashMap<String, String>();
			parameters.put("UserName", Globals.CurrentUser.ServerName);
			parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
			parameters.put("requestNo", requestNo);
			
			// Locale defaults to "ar"; any value other than "ar" or "en" leaves the Lang parameter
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
			WaitPoint.setIndeterminate(true);
			WaitPoint.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if (!isCancelled()) {
				// LinkedHashMap keeps insertion order, so the query reads UserName, UserPassword,
				// requestNo, Lang; for request 42 in English the tail is
				// "requestNo=42&Lang=english".
				StringBuilder bodyBuilder = new StringBuilder();
				try {
					
					Iterator<Map.Entry<String, String>> iterator = parameters
							.entrySet().iterator();

					while (iterator.hasNext()) {
						Map.Entry<String, String> param = iterator.next();
						// String.valueOf turns a null value into the text "null" before UTF-8 URL
						// encoding.
						bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));

						if (iterator.hasNext()) {
							bodyBuilder.append('&');
						}
					}
					
					String url = Globals.WebServiceURL + Globals.GET_TRAINING_APPLICATIONS
							+ "?" + bodyBuilder.toString();
					// The log line leaves out the query string, so the encoded parameters do not
					// appear in the log.
					Log.d("traning application doInBackground ", "url " + Globals.WebServiceURL + Globals.GET_TRAINING_APPLICATIONS);
					JSONObject jsonObject = JSONParser.getJSONObject(url);
					if (jsonObject != null) {
						try {
							// getString throws JSONException when a key is missing; that is caught
							// below and reported as a data error.
							String RequesterNumber = jsonObject.getString("RequestNumber");
							// An empty RequestNumber or the exact text "null" means the service
							// found no request, so the not-found message is returned.
							if (RequesterNumber.isEmpty() || RequesterNumber.matches("null")) {
								
								errorMessage = getString(R.string.request_not_exit_msg);
								return false;

							} else {

								requestURL = jsonObject.getString("RequestURL");
								description = jsonObject.getString("Description");
								requestFormatedDate = jsonObject.getString("RequestFormatedDate");
								requestStatus = jsonObject.getString("RequestStatus");
								type = jsonObject.getString("RequestType");
							}
						} catch (JSONException e) {
							
							errorMessage = getString(R.string.data_error_msg);
							return false;
						}

					} else {
						errorMessage = getString(R.string.data_error_msg);
						return false;
					}
				} catch (Exception e) {
					// Catches every other failure, such as an encoding error or an exception from
					// JSONParser.
					errorMessage = "There is proplem in JSONparser";
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);
			WaitPoint.setIndeterminate(false);
			WaitPoint.setVisibility(View.INVISIBLE);
			// Views are updated only while the fragment is still reachable; a detached fragment
			// gets no update and no toast.
			if(WeakRef.get() != null){
				if (response && !isDetached()) {
					// For example, a date of "NULL" fails the case-insensitive test and shows
					// unknownData instead.
					if(requestFormatedDate != null && requestFormatedDate.length()>0 && !requestFormatedDate.equalsIgnoreCase("null")){
						tvDate.setText(requestFormatedDate);
					}else{
						tvDate.setText(unknownData);
					}

					if (requestURL != null && requestURL.length()>0 && !requestURL.equalsIgnoreCase("null")) {
						tvURl.setText(requestURL);
					}else{
						tvURl.setText(unknownData);
					}

					if (description != null && description.length()>0 && !description.equalsIgnoreCase("null")) {
						tvDescribtion.setText(description);
					}else{
						tvDescribtion.setText(unknownData);
					}

					if (type != null && type.length()>0 && !type.equalsIgnoreCase("null")) {
						tvType.setText(type);
					}else{
						tvType.setText(unknownData);
					}

					if (requestStatus != null && requestStatus.length()>0 && !requestStatus.equalsIgnoreCase("null")) {
						tvStatus.setText(requestStatus);
					}else{
						tvStatus.setText(unknownData);
					}


				} else {
					// The network is checked again so that a dropped connection shows the
					// no-internet message instead of errorMessage.
					if (!GlobalsFounctions.isNetworkAvailable(getActivity())) {
						Toast.makeText(Globals.MainActivity
								, getString(R.string.no_internet_connection_msg), Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(Globals.MainActivity, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}


}
