package calralia.engineeringdivisions;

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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.android.R;

public class DivisionApplicationFragment extends Fragment {
	public ProgressBar WaitPoint;
    //AsyncClas to use
	public WeakReference<AsyncClass> asyncTaskWeakRef;
	private EditText edRequestNumber;

	//TextView to use
	public TextView tvType,tvTitle,tvStatus,tvDate,tvDescribtion,tvURl;

	public Button btRequestNo;

	//ERROR
	public String errorMessage;
	
	//fetched data from the AsyncClass
	public String requestNo="",requestURL,description,requestFormatedDate,requestStatus,
			      requesterTitle,type;
	
	
	//Unknown Data
	private String unknownData;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.division_application_fragment, container, false);

		// change the layout orientation based on the stored current locale
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")),
				rootView);

		//finding the Control
		WaitPoint         = (ProgressBar) rootView
				.findViewById(R.id.progressBarDE);
		
		tvTitle           = (TextView)rootView.findViewById(R.id.tvDETitile);
		
		
		tvStatus          = (TextView)rootView.findViewById(R.id.tvDEStatus);
		
		
		tvDate            = (TextView)rootView.findViewById(R.id.tvDERequestDate);
		
		
		tvDescribtion     = (TextView)rootView.findViewById(R.id.tvDERequestDescribtion);
		
		
		tvURl             = (TextView)rootView.findViewById(R.id.tvDERequestURl);
		
		
		tvType            = (TextView)rootView.findViewById(R.id.tvDERequestType);
	
		edRequestNumber   = (EditText)rootView.findViewById(R.id.etDERequestID);

		btRequestNo       =(Button)rootView.findViewById(R.id.checkDERequestClick);

		btRequestNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide the soft keypad first
				final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btRequestNo.getWindowToken(), 0);
				// call the request check method
				DVRequestCheckClick();
			}
		});

		// store the main activity in Globals
		Globals.MainActivity = getActivity();

		// enable the options menu in the fragment
		setHasOptionsMenu(true);

		// store the string of the unknown data
		unknownData = getString(R.string.unknown_data);

		// return the root view of the layout
		return rootView;
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/** return if there is an asyncTaskWeakRef pending or running */
	private boolean isAsyncTaskPendingOrRunning()
	{
		// True only while the task is still reachable through the weak reference and has not
		// reached FINISHED; a collected task counts as not running.
		return this.asyncTaskWeakRef !=null &&
				this.asyncTaskWeakRef.get() !=null &&
				!this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) ;
	}

	@Override
	public void onResume() {
		super.onResume();

			// start a new asyncTaskWeakRef if there is internet connection, there is no
			// asyncTaskWeakRef pending or running, there is an asyncTaskWeakRef weak
			// reference, the weak reference containing an object, and the asyncTaskWeakRef was
			// cancelled before by the user exit in the onpause() method
			if (GlobalsFounctions.isNetworkAvailable(getActivity()) &&
					!isAsyncTaskPendingOrRunning() &&
					this.asyncTaskWeakRef != null &&
					this.asyncTaskWeakRef.get() != null &&
					this.asyncTaskWeakRef.get().isCancelled())
			{
				// Reached only when the last task was cancelled (normally by onPause) and has
				// since left the pending and running states; the new task reads the current
				// requestNo, so the last entered number is fetched again. If the weak reference
				// was cleared, nothing restarts.
				this.startNewAsyncTask();
			}
	}

	@Override
	public void onPause() {
		super.onPause();

		// cancel the asyncTaskWeakRef if it running before
		this.stopAsyncTask();
	}

	/** stop the current AsyncTask if the asyncTaskWeakRef is currently running */
	private void stopAsyncTask()
	{
		try {
			// cancel the asyncTaskWeakRef if it not null and its state is not FINISHED,
			// meaning the asyncTaskWeakRef is running
			if (this.asyncTaskWeakRef != null &&
					this.asyncTaskWeakRef.get() != null &&
					this.asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED)
			{
				// cancel(true) may interrupt the background thread; any exception here is printed
				// and swallowed so onPause still completes.
				this.asyncTaskWeakRef.get().cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void LogoutClick(View view) {

		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.warning)
				.setTitle(getString(R.string.exit_dialog_title))
				.setMessage(getString(R.string.exit_dialog_msg))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {

								// close the activity
								getActivity().finish();

								// minimize the application
								getActivity().moveTaskToBack(true);

							}
						})
				.setNegativeButton(getString(R.string.no), null).show();

	}

	public void OpenBrowsertClick(View view) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(getString(R.string.suadi_engineers_website)));
		startActivity(browserIntent);

	}

	public void OpenDrawerClick(View view) {

		Intent intent = new Intent(getActivity(),
				MainMenuPopupActivity.class);
		startActivity(intent);
	}

	public void profileClick(View view) {

	}
    // start a new AsyncTask
    private void startNewAsyncTask() {
        // call a new AsyncClass
        AsyncClass asyncTask = new AsyncClass(this);

        // keep a weak reference to the AsyncTask
        this.asyncTaskWeakRef = new WeakReference<DivisionApplicationFragment.AsyncClass>(
                asyncTask);

        // execute the AsyncClass
        asyncTask.execute();
    }

	public void DVRequestCheckClick()
	{
		//get from edit text the requestNo
		requestNo=edRequestNumber.getText().toString();

		if (GlobalsFounctions.isNetworkAvailable(getActivity()))
		{
			// Only an empty field is rejected; spaces or other text are sent to the server as
			// typed.
			if(requestNo.matches("")||requestNo.isEmpty()) {
				Toast.makeText(this.getActivity(),
						getString(R.string.enter_request_number_msg),
						Toast.LENGTH_LONG).show();
			}
			else {
				// call a new AsyncClass
				AsyncClass asyncTask = new AsyncClass(this);

				// keep a weak reference to the AsyncTask
				this.asyncTaskWeakRef = new WeakReference<DivisionApplicationFragment.AsyncClass>(
						asyncTask);

				// execute the AsyncTask
				asyncTask.execute();
			}
		} else {
			// Without a connection no task is started, so the progress bar is hidden here instead
			// of in onPostExecute.
			this.WaitPoint.setIndeterminate(false);
			this.WaitPoint.setVisibility(View.INVISIBLE);
			Toast.makeText(this.getActivity(),
					getString(R.string.no_internet_connection_msg),
					Toast.LENGTH_LONG).show();
		}
	}

	/** the AsyncTask used to download on background */
	private class AsyncClass extends AsyncTask<Void, Void, Boolean> {
		// Store the fragment as a weak reference.
		private WeakReference<DivisionApplicationFragment> WeakRef;
		//member Variables 
		Map<String, String> parameters;

		// constructor used to initialize the request parameters
		private AsyncClass(DivisionApplicationFragment fragment){
			this.WeakRef = new WeakReference<DivisionApplicationFragment>(fragment);
			// LinkedHashMap keeps insertion order, so the query is always built as UserName,
			// UserPassword, requestNo.
			parameters = new LinkedHashMap<String, String>();
			this.parameters.put("UserName", Globals.CurrentUser.ServerName);
			this.parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
			// The request number is copied when the task is constructed; editing the field later
			// does not change a task already created.
			this.parameters.put("requestNo",requestNo);
		}
		/*
		 * Before the asyncTaskWeakRef starts on the background thread,it is called on the UI thread . 
		 * few issues includes:
		 * 1. Setup the process (such as the showing a progress bar in the user interface)
		 * 2. creating a process bar
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			//Progress in the main activity
			WaitPoint.setIndeterminate(true);
			WaitPoint.setVisibility(View.VISIBLE);
		}

		/*
		 * On the background thread to load the data . 
		 * this is WebRequest
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			// A task cancelled before this point returns true without fetching; AsyncTask then
			// calls onCancelled instead of onPostExecute, so no views are updated.
			if (!this.isCancelled()) {

				StringBuilder bodyBuilder = new StringBuilder();
				try {
						// Constructing the query string
						Iterator<Map.Entry<String, String>> iterator = this.parameters
								.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, String> param = iterator.next();
							// Keys and values are URL-encoded as UTF-8 and joined by '&' only
							// between pairs, e.g. a requestNo of "12 3" becomes "requestNo=12+3".
							// A null value is sent as the text "null".
							bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
									.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
							if (iterator.hasNext()) {
								bodyBuilder.append('&');
							}
						}

						// Url creation
						String url = Globals.WebServiceURL	+ Globals.GET_ENG_DIVISION_REQUEST_INFORMATION + "?"+bodyBuilder.toString();

					// print the endpoint for debugging purpose, without the credentials
						Log.d("Division Application Fragment do In background", "url " + Globals.WebServiceURL + Globals.GET_ENG_DIVISION_REQUEST_INFORMATION);
						

						// Any exception thrown while building or fetching lands in the outer catch
						// and is reported as a data error.
						JSONObject jsonObject = JSONParser.getJSONObject(url);

						if (jsonObject != null) {
							try {
                                String RequesterNumber =jsonObject.getString("RequestNumber");
								// An empty value or the exact text "null" is treated as no such
								// request and shown as the not-found message.
								if(RequesterNumber.isEmpty()|| RequesterNumber.matches("null")) {
									errorMessage = getString(R.string.request_not_exit_msg);
									return false;
								}
								else {
									// These fields belong to the fragment and are written from the
									// background thread. A missing key throws JSONException and
									// returns false, leaving the views showing the previous
									// request's values.
									requestURL = jsonObject.getString("RequestURL");
									description = jsonObject.getString("Description");
									requestFormatedDate = jsonObject.getString("RequestFormatedDate");
									requestStatus = jsonObject.getString("RequestStatus");
									requesterTitle = jsonObject.getString("RequestTitle");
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
					errorMessage = getString(R.string.data_error_msg);
					return false;
				}
			}
			// all operations is OK
			return true;
		}
		/*
		 * Downloading is done; update the UI with the fetched data or show an error
		 */
		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);

			// The progress bar is hidden before the fragment check, so it is cleared on every
			// outcome.
			WaitPoint.setIndeterminate(false);
			WaitPoint.setVisibility(View.INVISIBLE);

			// prevent updating when the fragment is no longer referenced
			if (WeakRef.get() == null) return;
			

			// isDetached() refers to the enclosing fragment. A detached fragment falls into the
			// error branch even when the fetch succeeded.
			if (!response || isDetached()) {
				if (GlobalsFounctions.isNetworkAvailable(getActivity())==false)
				{
					// Toasts use the activity stored in onCreateView, not this fragment's context.
					Toast.makeText(Globals.MainActivity,
							getString(R.string.no_internet_connection_msg),
							Toast.LENGTH_LONG).show();
				}
				else {
					// an error occurred
					Toast.makeText(Globals.MainActivity, errorMessage,
							Toast.LENGTH_LONG).show();
				}
			}
			else {

				//Date
					if (requestFormatedDate != null
							&& requestFormatedDate.length() > 0
							&& !requestFormatedDate
							.equalsIgnoreCase("null"))
						tvDate.setText(requestFormatedDate);
					else
						tvDate.setText(unknownData);
				//URL
					if (requestURL != null
							&& requestURL.length() > 0
							&& !requestURL
							.equalsIgnoreCase("null"))
						tvURl.setText(requestURL);
					else
						tvURl.setText(unknownData);

				//Describtion
					if (description != null
							&& description.length() > 0
							&& !description
							.equalsIgnoreCase("null"))
						tvDescribtion.setText(description);
					else
						tvDescribtion.setText(unknownData);

				//Title
					if (requesterTitle != null
							&& requesterTitle.length() > 0
							&& !requesterTitle
							.equalsIgnoreCase("null"))
						tvTitle.setText(requesterTitle);
					else
						tvTitle.setText(unknownData);

				//Type
					if (type != null
							&& type.length() > 0
							&& !type
							.equalsIgnoreCase("null"))
						tvType.setText(type);
					else
						tvType.setText(unknownData);
				//Status
					if (requestStatus != null
							&& requestStatus.length() > 0
							&& !requestStatus
							.equalsIgnoreCase("null"))
						tvStatus.setText(requestStatus);
					else
						tvStatus.setText(unknownData);
					
					
			}
		}
	}


}
