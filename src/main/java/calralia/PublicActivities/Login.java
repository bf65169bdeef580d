/*
 * Logs a member in against a web service. LoginClick checks that both fields are filled, copies
 * them into the shared current-user object, and, when a network is available, starts a background
 * task that calls the login method with a URL-encoded query string. The task copies the returned
 * profile fields into the current user. onPostExecute then writes them to the settings file, opens
 * the home screen and finishes this one. The progress bar and this activity are published through
 * Globals so the task can reach them, and each failure ends in a toast.
 */
package calralia.PublicActivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import calralia.HomeActivity.CustomHomeActivity2;
import calralia.android.R;

@SuppressLint({ "NewApi", "NewApi" })
public class Login  extends Activity{
	public EditText etUserName;
	public EditText etPassword;
	// Weak reference to the most recently started login task, so holding it does not keep the task
	// alive.
	public WeakReference<AsyncClass> asyncTaskWeakRef;
	// Written by doInBackground when it fails and shown by onPostExecute, so it holds the reason
	// for the latest failed attempt.
	public String errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")),
				getWindow().getDecorView().findViewById(android.R.id.content));

		etUserName = (EditText)findViewById(R.id.UserNameEditText);
		etPassword = (EditText)findViewById(R.id.PasswordEditText);
		
		// Shared globals: the task hides this progress bar and shows its toasts on
		// Globals.MainActivity, so both must be set here before any login attempt.
		Globals.WaitPoint = (ProgressBar) findViewById(R.id.progressBar1);
		Globals.MainActivity = this;
	}

	public void LoginClick(View view){
		// matches("") and isEmpty() both test for an empty string, so input made only of spaces
		// passes the check.
		if((etUserName.getText().toString().matches("")) || etPassword.getText().toString().matches("")||
				(etUserName.getText().toString().isEmpty() || etPassword.getText().toString().isEmpty())) 
		{
			Toast.makeText(getApplicationContext(), getString(R.string.empty_input_field_msg), Toast.LENGTH_LONG).show();
			
		}else{
			Globals.WaitPoint.setIndeterminate(true);
			Globals.WaitPoint.setVisibility(View.VISIBLE);
			
			// These must be set before CheckValidity, because the task's constructor reads them
			// when it builds its parameters.
			Globals.CurrentUser.UserName = etUserName.getText().toString();
			Globals.CurrentUser.Password = etPassword.getText().toString();
			
			CheckValidity();
		}
	}

	
	public void backToPublicServices(View view){

		Intent i = new Intent(this,PublicActivity.class);
		startActivity(i);
		// Finishing removes the login screen from the back stack, so pressing back in
		// PublicActivity does not return here.
		finish();
	}

	
	private void CheckValidity(){

		// With no connection no task is started, and the progress bar shown in LoginClick is
		// hidden again below.
		if(GlobalsFounctions.isNetworkAvailable(this)){
			Log.d("CheckValidity", "passed1");

			AsyncClass asyncTask=new AsyncClass(this);
			asyncTaskWeakRef = new WeakReference<Login.AsyncClass>(asyncTask);
			asyncTask.execute();
		}
		else{
			Globals.WaitPoint.setIndeterminate(false);
			Globals.WaitPoint.setVisibility(View.INVISIBLE);

			Toast.makeText(this, getString(R.string.no_internet_connection_msg), Toast.LENGTH_LONG).show();
		}
	}
	
	private class AsyncClass extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Lets onPostExecute skip all screen work once the Login instance has been collected.
		 */
		private WeakReference<Login> WeakRef;

		Map<String, String> parameters;

		/**
		 * The map is built on the calling thread, so it captures the server credentials and the
		 * entered name and password as they are at that moment; LinkedHashMap keeps the insertion
		 * order used in the query string.
		 */
		private AsyncClass(Login fragment) {

			this.WeakRef = new WeakReference<Login>(fragment);

			// Building parameters.
			parameters = new LinkedHashMap<String, String>();

			parameters.put("UserName",Globals.CurrentUser.ServerName);
			parameters.put("UserPassword",Globals.CurrentUser.ServerPassword);

			parameters.put("ClientUserName",Globals.CurrentUser.UserName);
			parameters.put("Password",Globals.CurrentUser.Password);;

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			StringBuilder bodyBuilder = new StringBuilder();
			try {

				// Constructing query string
				Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> param = iterator.next();
					// Each key and value is URL-encoded as UTF-8, and the pairs are joined with &:
					// a UserName of "a b" becomes UserName=a+b. String.valueOf turns a null value
					// into the text "null".
					bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
					if (iterator.hasNext()) {
						bodyBuilder.append('&');
					}
				}

				String url = Globals.WebServiceURL + Globals.LoginMethod + "?" + bodyBuilder.toString(); 
				
				// Only the endpoint is logged, not the query string with the credentials.
				Log.d("Login doInBackground", "url "+ Globals.WebServiceURL + Globals.LoginMethod);

				JSONObject jsonObject = JSONParser.getJSONObject(url);
				
				Log.d("Login doInBackground", "pass1 ");
				
				// A null response is reported as wrong user details rather than as a data error.
				if(jsonObject == null) {
					errorMessage = getString(R.string.wrong_input_user_info);
					return false;
				}
				
				// Getting value
				try {
					Globals.CurrentUser.FullNameAr = jsonObject.getString("UserFullName");
					Globals.CurrentUser.MembershipNumber = Integer.parseInt(jsonObject.getString("UserId"));
					Globals.CurrentUser.PhotoURL = jsonObject.getString("UserPhoto");
					Globals.CurrentUser.AccridationDegree = jsonObject.getString("AccridationDegree");
					Globals.CurrentUser.Status = jsonObject.getString("Status");

					String mobileNumber = jsonObject.getString("MobileNumber");

					// An empty value leaves the earlier MobileNumber untouched, while the text
					// "null" in any letter case clears it to "".
					if(mobileNumber != null && mobileNumber.length()>0){
						if(mobileNumber.equalsIgnoreCase("null"))
							Globals.CurrentUser.MobileNumber = "";
						else
							Globals.CurrentUser.MobileNumber = mobileNumber;
					}
					
					String email = jsonObject.getString("Email");

					// Same rule as the mobile number: empty keeps the old Email, and "null" clears
					// it.
					if(email != null && email.length()>0){
						if(email.equalsIgnoreCase("null"))
							Globals.CurrentUser.Email = "";
						else
							Globals.CurrentUser.Email = email;
					}
					
				} catch (JSONException e) {
					errorMessage = getString(R.string.data_error_msg);
					return false;
				}
			} catch (Exception e) {
				errorMessage = getString(R.string.data_error_msg);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);

			// The spinner is hidden in every case, even when the activity is gone.
			Globals.WaitPoint.setIndeterminate(false);
			Globals.WaitPoint.setVisibility(View.INVISIBLE);

			// Only this check goes through the weak reference; findViewById and getString below
			// call the enclosing Login instance directly.
			if (WeakRef.get() != null) {

				if(response){
					CheckBox ch = (CheckBox)findViewById(R.id.checkBox1);

					SharedPreferences.Editor editor = Globals.settingsFile.edit();

					// With the box checked, the saved-login flag and the profile fields are
					// written and committed here.
					if(ch.isChecked()){
						editor.putBoolean("SavedPassword", true);

						// save user data
						editor.putString("UserName", Globals.CurrentUser.UserName);
						// the password itself is not kept; home needs only the member's data
						editor.remove("Password");
						
						editor.putString("FullName", Globals.CurrentUser.FullNameAr);
						editor.putInt("MembershipNumber", Globals.CurrentUser.MembershipNumber);
						editor.putString("PhotoURL", Globals.CurrentUser.PhotoURL);
						editor.putString("Email", Globals.CurrentUser.Email);
						editor.putString("MobileNumber", Globals.CurrentUser.MobileNumber);
						editor.putString("AccridationDegree", Globals.CurrentUser.AccridationDegree);
						editor.putString("Status", Globals.CurrentUser.Status);
						
						editor.commit();	
					}
					
					// Email and mobile number are written and committed after every successful
					// login, whether or not the box is checked.
					editor.putString("Email", Globals.CurrentUser.Email);
					editor.putString("MobileNumber", Globals.CurrentUser.MobileNumber);
					
					editor.commit();
					// go to home activity

					Intent intent = new Intent(new Intent(getApplicationContext(), CustomHomeActivity2.class));
					// CLEAR_TOP, EXIT passed as false, and finish() below leave the home screen in
					// front with this login screen closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", false);
					startActivity(intent);
					finish();
				}
				else{
						// The network is checked again, so a connection lost during the request
						// shows the no-internet message instead of errorMessage.
						if(!GlobalsFounctions.isNetworkAvailable(getApplicationContext()))
							Toast.makeText(Globals.MainActivity, getString(R.string.no_internet_connection_msg), Toast.LENGTH_LONG).show();
						else
							Toast.makeText(Globals.MainActivity, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
