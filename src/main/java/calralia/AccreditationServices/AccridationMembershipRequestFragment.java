/*
 * Fetches the current user's membership registration stage from the membership web service and
 * shows it as a localized title. onActivityCreated binds the stage view and progress bar, loads
 * the parallel status symbol and title arrays, and starts MyAsyncTask if the network is available.
 * The task sends the user's credentials as a query string and reads MembershipRegistrationStage
 * into mMembershipInfo, and onPostExecute maps that stage to a title. onPause and onDestroy cancel
 * the task, onResume restarts one that was cancelled, and setRetainInstance keeps this state
 * across activity recreation.
 */
package calralia.AccreditationServices;

import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import calralia.Entities.MembershipInfo;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class AccridationMembershipRequestFragment extends Fragment {

	private final String STATE_MEMBERSHIP_ID = "state_membership_id";
	private final String STATE_MEMBERSHIP_DEGREE = "state_membership_degree";
	private final String STATE_MEMBERSHIP_MORE_INFO = "state_membership_more_info";
	private final String STATE_MEMBERSHIP_EXPIRY_DATE = "state_membership_expiry_date";
	/**
	 * Same endpoint constant as the membership info fragment; only the field read from the reply
	 * differs.
	 */
	private static String CHECK_MEMBER_SHIP_SERVICE_URL = Globals.WebServiceURL+Globals.GET_MEMBERSHIP_INFORMATION;
	private TextView membershipStageTV;
	private String unknownData;
	private String[] membershipRequestStatusSymbols;
	private String[] membershipRequestStatusTitles;
	private MembershipInfo mMembershipInfo;
	private ProgressBar progressBar;
	/**
	 * Weak, so a finished task can be collected; a cleared reference counts as no task in the
	 * checks below.
	 */
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retains this instance and its task reference across activity recreation, and skips
		// onDestroy on configuration changes.
		setRetainInstance(true);
	}
	/**
	 * Returns the title at the first index whose symbol equals the given stage, or "" when nothing
	 * matches, the stage is null, or the arrays are not loaded or mismatched in length. With
	 * symbols {"1","2"} and titles {"New","Done"}, "2" matches at i=1 and gives "Done".
	 */
	String mapMembershipRequestStatus(String membershipSymbol)
	{
		String membershipTitle = "";
		try
		{
			for(int i =0; i<membershipRequestStatusSymbols.length; i++)
			{
				Log.d("mapMembershipRequestStatus", "membershipSymbol at "+i+" " +membershipRequestStatusSymbols[i]);
				if(membershipSymbol.equals(membershipRequestStatusSymbols[i]))
				{
					membershipTitle = membershipRequestStatusTitles[i];
					break;
				}
			}
		}
		catch (Exception e) {}
		return membershipTitle;
	}

	@Override
	public void onResume() {
		super.onResume();
		if ( GlobalsFounctions.isNetworkAvailable(getActivity())) 
		{
			// Starts a new task only when the tracked one was cancelled, which onPause does, and
			// has since reached FINISHED.
			if(!isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().isCancelled())
				startNewAsyncTask();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		stopAsyncTask();
	}

	private void stopAsyncTask()
	{
		try 
		{
			// cancel(true) interrupts the worker; onPostExecute is then replaced by onCancelled,
			// so the stage text is not updated.
			if(asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED)
				asyncTaskWeakRef.get().cancel(true);
		}
		catch (Exception e) {e.printStackTrace();}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.accridation_membership_request_fragment, container, false);
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")),view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView() inside initViews is non-null.
		initViews();

		unknownData = getString(R.string.unknown_data);
		TypedArray symbolsArray = getResources().obtainTypedArray(R.array.membership_requst_status_symbols);
		membershipRequestStatusSymbols = new String[symbolsArray.length()];
		for(int i =0; i<symbolsArray.length(); i++)
			membershipRequestStatusSymbols[i] = symbolsArray.getString(i);
		// Recycling after the copy loop returns the TypedArray to the pool; it must not be read
		// afterwards.
		symbolsArray.recycle();
		TypedArray titlesArray = getResources().obtainTypedArray(R.array.membership_requst_status_titles);
		membershipRequestStatusTitles = new String[titlesArray.length()];
		for(int i =0; i<titlesArray.length(); i++)
			membershipRequestStatusTitles[i] = titlesArray.getString(i);
		titlesArray.recycle();
		try 
		{
			// Skips starting when a task from before activity recreation is still pending or
			// running.
			if (GlobalsFounctions.isNetworkAvailable(getActivity()) && !isAsyncTaskPendingOrRunning())
				startNewAsyncTask();
		}
		catch (Exception e) {e.printStackTrace();}
	}

	private void initViews() {
		membershipStageTV = (TextView) getView().findViewById(R.id.membershipStage);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAsyncTask();
	}


	private boolean isAsyncTaskPendingOrRunning() {
		return this.asyncTaskWeakRef != null &&
				this.asyncTaskWeakRef.get() != null &&
				!this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
	}
	private void startNewAsyncTask(){
		MyAsyncTask asyncTask = new MyAsyncTask(this);
		// Only the newest task is tracked, so stopAsyncTask cancels that one alone.
		this.asyncTaskWeakRef = new WeakReference<AccridationMembershipRequestFragment.MyAsyncTask>(asyncTask);
		asyncTask.execute();
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private WeakReference<AccridationMembershipRequestFragment> fragmentWeakRef;
		private MyAsyncTask(AccridationMembershipRequestFragment instance) {
			fragmentWeakRef = new WeakReference<AccridationMembershipRequestFragment>(instance);
			// Insertion order fixes the query as UserName, UserPassword, ClientUserName, leaving
			// out empty or null credentials.
			parameters = new LinkedHashMap<String, String>();
			if(Globals.CurrentUser.ServerName!=null && Globals.CurrentUser.ServerName.length()>0)
				parameters.put("UserName", Globals.CurrentUser.ServerName);
			if(Globals.CurrentUser.ServerPassword!=null && Globals.CurrentUser.ServerPassword.length()>0)
				parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
			parameters.put("ClientUserName",Globals.CurrentUser.UserName+"");
		}

		Map<String, String> parameters;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressBar.getVisibility() == View.INVISIBLE)
				progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isCancelled()) 
			{
				StringBuilder bodyBuilder = new StringBuilder();
				try
				{
					Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
					// Construct the query string
					while (iterator.hasNext()) 
					{
						Map.Entry<String, String> param = iterator.next();
						// Values are UTF-8 URL-encoded and keys are not; a space becomes '+', and
						// entries are joined by '&' with none trailing.
						bodyBuilder.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						if (iterator.hasNext())
							bodyBuilder.append('&');
					}
				}
				catch(Exception ex){return false;}
				
				String url = CHECK_MEMBER_SHIP_SERVICE_URL+"?"+bodyBuilder.toString();
				Log.d(" member ship fragment sdoInBackground", "url "+CHECK_MEMBER_SHIP_SERVICE_URL);
				JSONObject membershipInfo = JSONParser.getJSONObject(url);
				// A null reply ends the task with false, which only hides the progress bar.
				if(membershipInfo == null ) return false;
				Log.d("doInBackground", "i recieve data");
				// Created before parsing, so onPostExecute finds an object even though only the
				// stage field is ever set here.
				mMembershipInfo = new MembershipInfo();
				try{
					mMembershipInfo.setMembershipRegistrationStage(membershipInfo.getString("MembershipRegistrationStage"));
				}
				catch (JSONException e) {return false;}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			

			if(fragmentWeakRef.get() != null)
			{
				if(progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.INVISIBLE);
				
				// A JSON null stage arrives as the text "null" and leaves the previous stage text
				// in place; an unknown stage shows "".
				if(success && !isDetached() && !mMembershipInfo.getMembershipRegistrationStage().equalsIgnoreCase("null"))
					membershipStageTV.setText(mapMembershipRequestStatus(mMembershipInfo.getMembershipRegistrationStage()));
			}
			
		}
	}

}
