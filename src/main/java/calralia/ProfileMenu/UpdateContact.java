/*
 * Lets the member edit the contact email and mobile number, prefilled from the settings file.
 * `UpdateClick` validates both fields, writes them into `Globals.CurrentUser`, and starts a
 * background POST built from the current user. When the service answers true, the new values are
 * saved to the settings file. Otherwise `CurrentUser` is reset from that file, so the two stay in
 * step. Pausing the activity cancels any running request.
 */
package calralia.ProfileMenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;

import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.Globals.JSONParser;
import calralia.android.R;

public class UpdateContact extends Activity{
	EditText etEmail;
	EditText etPhoneNumber;
	
	
	/** The progress bar. */
	public ProgressBar progressBar;

	/** The async task weak ref. */
	public WeakReference<MyAsyncTask> asyncTaskWeakRef;
	
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The action bar uses a drawable background and a transparent icon in place of a title,
		// and its home button acts as back.
		Drawable d = getResources().getDrawable(R.drawable.data_update);
		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		GlobalsFounctions.fixBackArrowFlipping(this);


        setContentView(R.layout.update_contact);


		etEmail = (EditText)findViewById(R.id.etEmail);
		etPhoneNumber = (EditText)findViewById(R.id.etMobile);

		// Missing keys give empty fields, which `UpdateClick` rejects until the user types values.
		String savedEmailAddress = Globals.settingsFile.getString("Email", "");
		String savedMobileNumber = Globals.settingsFile.getString("MobileNumber", "");
		
		etEmail.setText(savedEmailAddress);
		etPhoneNumber.setText(savedMobileNumber);
		
		// `progressBar` is looked up here, and the task's pre- and post-execute steps use it
		// without a null check.
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		
		GlobalsFounctions.setSpecialLayoutDirection( new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")) , this.getWindow().getDecorView().findViewById(android.R.id.content) );

    }
    
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

    	// The home id is the action-bar back arrow. After `finish()` the item is still passed on
    	// to `super`.
    	switch (item.getItemId())
    	{
    	case android.R.id.home:
    		//This id is represented for back arrow. It closes this screen
    		finish();
    		break;

    	default:
    		break;
    	}


    	return super.onOptionsItemSelected(item);
    }

    public void OpenDrawerClick(View view){		
	}

    public void profileClick(View view){
	}

    public void UpdateClick(View view){
    	
    	// These log lines only report validity. The checks that decide anything follow below.
    	Log.d("UpdateClick", "is valid email "+GlobalsFounctions.isValidEmail( etEmail.getText().toString()));	
    	Log.d("UpdateClick", "is valid mobile "+GlobalsFounctions.isValidMobile( etPhoneNumber.getText().toString().trim()));	
    	
    	String emailAddress = etEmail.getText().toString();
		String phoneNumber = etPhoneNumber.getText().toString();
    	
    	// Checks run in order: empty email, email format, empty phone, phone format. The first one
    	// that fails shows its toast and returns, so nothing is sent.
    	if(emailAddress.equalsIgnoreCase(""))
	  	{
	  		Toast.makeText(getApplicationContext(), getString(R.string.empty_input_field_msg), Toast.LENGTH_LONG).show();
	  		return;
	  	}
    	else if( !GlobalsFounctions.isValidEmail( emailAddress) )
    	{
    		Toast.makeText(getApplicationContext(), getString(R.string.invalid_email_address), Toast.LENGTH_LONG).show();
    		return; 
    	}
    	else if(phoneNumber.equalsIgnoreCase(""))
	  	{
	  		Toast.makeText(getApplicationContext(), getString(R.string.empty_input_field_msg), Toast.LENGTH_LONG).show();
	  		return;
	  	}
    	else if( !GlobalsFounctions.isValidMobile( phoneNumber) )
    	{
    		Toast.makeText(getApplicationContext(), getString(R.string.invalid_phone_number), Toast.LENGTH_LONG).show();
    		return; 
    	}
    	else
    	{
			// `CurrentUser` is updated before the request because the task reads its parameters
			// from `CurrentUser`. `onPostExecute` restores the old values if the update fails.
			Globals.CurrentUser.MobileNumber = phoneNumber;
			Globals.CurrentUser.Email = emailAddress;
			startNewAsyncTask();
    	}

	}

	public void OpenBrowsertClick(View view) {
		// Opens the site URL from the string resource in whatever app handles `ACTION_VIEW`.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.suadi_engineers_website)));
		startActivity(browserIntent);
	}
	
	@Override
	public void onPause() 
	{
		// Leaving the screen cancels the request. A cancelled task skips `onPostExecute`, so
		// neither the settings file nor the `CurrentUser` rollback is applied.
		super.onPause();

		// we cancel old asyncTask
		stopAsyncTask();
	}
	
	private void stopAsyncTask() {
		try {
			// Only a task that is still referenced and not finished is cancelled. `cancel(true)`
			// may interrupt a request already in progress.
			if (this.asyncTaskWeakRef != null &&
					this.asyncTaskWeakRef.get() != null &&
					this.asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED) {
				this.asyncTaskWeakRef.get().cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Start new async task.
	 */
	private void startNewAsyncTask() {
		MyAsyncTask asyncTask = new MyAsyncTask(this);
		this.asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
		// Plain `execute()` runs on the default executor, which on newer platforms is serial, so
		// this request queues behind other tasks that use it.
		asyncTask.execute();
	}
	
	public void LogoutClick(View view){

	
			// Confirms before leaving. "No" just closes the dialog.
			new AlertDialog.Builder(this)
		    .setIcon(R.drawable.warning)
		    .setTitle(getString(R.string.exit_dialog_title))
		    .setMessage(getString(R.string.exit_dialog_msg))
		    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		    		// After finishing this activity, the whole task is moved to the background
		    		// rather than the process being ended.
		    		UpdateContact.this.finish();

		    		// trying to exit from application		    		
		    		UpdateContact.this.moveTaskToBack(true);
		        }

		    })
		    .setNegativeButton(getString(R.string.no), null)
		    .show();
	}
    /**
	 * The Class MyAsyncTask.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> 
	{

		/** The fragment weak ref. */
		private WeakReference<UpdateContact> fragmentWeakRef;
		
		/** The parameters. */
		Map<String, String> parameters;

		/**
		 * Instantiates a new my async task.
		 *
		 * @param fragment the fragment
		 */
		private MyAsyncTask(UpdateContact fragment) 
		{
			// Only the activity is held weakly. `onPostExecute` uses the outer instance directly,
			// without checking this reference.
			fragmentWeakRef = new WeakReference<UpdateContact>(fragment);
			parameters = new LinkedHashMap<String, String>();			
			// Server credentials are sent only when non-null and non-empty, so an empty name or
			// password leaves its key out of the query.
			if(Globals.CurrentUser.ServerName != null && Globals.CurrentUser.ServerName.length() > 0)
			{
				parameters.put("UserName", Globals.CurrentUser.ServerName);
			}
			
			if(Globals.CurrentUser.ServerPassword != null && Globals.CurrentUser.ServerPassword.length() > 0)
			{
				parameters.put("UserPassword", Globals.CurrentUser.ServerPassword);
			}
			
			//Used to set client user name
			parameters.put("ClientUserName", Globals.CurrentUser.UserName+"");
			// Appending "" turns a null value into the text "null", so these three keys are always
			// present.
			parameters.put("UserEmail", Globals.CurrentUser.Email+"");
			parameters.put("UserPhoneNumber", Globals.CurrentUser.MobileNumber+"");

		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Before this Asynctask starts, the ProgressBar should be shown.
			if(progressBar.getVisibility() == ProgressBar.INVISIBLE  )
			{
				// Before this Asynctask starts, the ProgressBar should be shown.
				progressBar.setVisibility(ProgressBar.VISIBLE);
			}
		}


		@SuppressWarnings("resource")
		@Override
		protected Boolean doInBackground(Void ... params) {

			StringBuilder bodyBuilder = new StringBuilder();

			try{

				/* Joins the URL-encoded parameters with "&". */
				Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
				// Constructs a string like "key=value&key1=value1".
				while (iterator.hasNext()) 
				{
					Map.Entry<String, String> param = iterator.next();
					bodyBuilder.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
					if (iterator.hasNext()) 
					{
						bodyBuilder.append('&');
					}
				}
			}
			catch (Exception e){
				// Any encoding failure ends the task with false, which leads `onPostExecute` to
				// roll `CurrentUser` back.
				return false;
			}			

			// Create new url string
			String url = Globals.WebServiceURL+Globals.UpdateAccrediationUserDataJSON+"?"+bodyBuilder.toString();

			// The log shows only the base endpoint, without the query that carries the user's
			// data.
			Log.d("update profile ", "doInBackground url "+Globals.WebServiceURL+Globals.UpdateAccrediationUserDataJSON);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			try {
				// The request comes from `JSONParser.post` with the full URL, query included. A
				// status other than 200 falls through to false.
				httpResponse = httpClient.execute(JSONParser.post(url));

				// Read the response status code
				int result = httpResponse.getStatusLine().getStatusCode();

				// Check The Response Status to be OK
				if (result == HttpStatus.SC_OK) {

					// Read the response
					StringBuilder sb = new StringBuilder();
					HttpEntity entity = httpResponse.getEntity();
					// Only the first line of the body is read. `Boolean.parseBoolean` gives true
					// only for "true" in any case, so "1", an empty line or end of stream all
					// count as failure.
					InputStream inputStream = entity.getContent();

					// Create a BufferedReader as tha input stream type is raw
					try (BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
						// the Service Returns you a simple String
						// convert The String to boolean
						return Boolean.parseBoolean(buffReader.readLine()); 
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached on a non-200 status or a protocol or I/O error. The caller cannot tell these
			// apart from an explicit false answer.
			return false;
		}



		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);
			

			// After this Asynctask
			progressBar.setVisibility(ProgressBar.INVISIBLE);

			// The bar is hidden whatever the outcome, before the result is handled.
			Log.d("update data onPostExecute", "response "+response);
			if(response)
			{
				// On success the toast is shown first, then the values already in `CurrentUser`
				// are saved.
				Toast.makeText(UpdateContact.this, getString(R.string.successfull_update_message), Toast.LENGTH_LONG).show();
				//Save new data into the setting file
				SharedPreferences.Editor settingsEditor = Globals.settingsFile.edit(); 
				settingsEditor.putString("Email", Globals.CurrentUser.Email);
				settingsEditor.putString("MobileNumber", Globals.CurrentUser.MobileNumber);

				// `commit()` writes the settings synchronously on the UI thread, so the next
				// screen to read the file sees the new email and number.
				settingsEditor.commit();
			} else {
				// the member's data stays as the service and the setting file hold it
				Globals.CurrentUser.Email = Globals.settingsFile.getString("Email", "");
				// On failure, both fields are reloaded from the settings file, which holds the
				// last values the service accepted. Missing keys give empty strings.
				Globals.CurrentUser.MobileNumber = Globals.settingsFile.getString("MobileNumber", "");
				Toast.makeText(UpdateContact.this, getString(R.string.un_successfull_update_message), Toast.LENGTH_LONG).show();
			}

		}
	}

    
}
