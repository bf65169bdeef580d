/*
 * Shows the signed-in member's profile card. onCreate binds the views and starts MyAsyncTask. The
 * task sends the current user's server credentials and client user name as a query string to the
 * membership-information endpoint. It parses the JSON reply into a new shared
 * Globals.mMembershipInfo, then fills in the name, number, major, expiry date, type badge and
 * photo on the UI thread. The task is held only through a weak reference: onPause cancels it if it
 * is unfinished, and onResume starts a fresh one only after a cancelled task.
 */
package calralia.ProfileMenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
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

public class ViewProfileActivity extends Activity {

	/**
	 * Bound once in onCreate and written only by MyAsyncTask.onPostExecute, which reads them
	 * directly from the outer instance.
	 */
	public TextView tvMembership, tvPositionEn, tvPositionAr, tvValidUntil,
			tvNameAr, tvNameEn, tvValidDate,tvNamePositionEn,tvNamePositionAr;
	public Button bnBack;
	public ImageView ivPersonalPicture, ivPositionPicture;
	
	/**
	 * The activity's only handle on the current fetch; if the task object is collected, get()
	 * returns null and both the stop and restart checks do nothing.
	 */
	public WeakReference<MyAsyncTask> asyncTaskWeakRef;
	public ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_page);
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(
				Globals.settingsFile.getString("CurrentLocale", "ar")),
				getWindow().getDecorView().findViewById(android.R.id.content));
		bnBack = (Button) findViewById(R.id.bnBack);
		tvMembership = (TextView) findViewById(R.id.tvMembership);
		tvPositionEn = (TextView) findViewById(R.id.tvPositionEn);
		tvPositionAr = (TextView) findViewById(R.id.tvPositionAr);
		tvNameAr = (TextView) findViewById(R.id.tvNameAr);
		tvNameEn = (TextView) findViewById(R.id.tvNameEn);
		tvNamePositionEn = (TextView) findViewById(R.id.tvNamePositionEn);
		ivPositionPicture = (ImageView) findViewById(R.id.ivPositionPicture);
		tvNamePositionAr = (TextView) findViewById(R.id.tvNamePositionAr);
		ivPersonalPicture = (ImageView) findViewById(R.id.ivPersonalPicture);
		tvValidUntil = (TextView) findViewById(R.id.tvValidUntil);
		tvValidDate = (TextView) findViewById(R.id.tvValidDate);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		if (!Globals.CurrentUser.PhotoURL.isEmpty()){
			new GlobalsFounctions();
		}
		// A new fetch runs on every creation, so rotating the screen requests the data again.
		startNewAsyncTask();
	}

	public void btBack(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts only a task that was cancelled (normally by onPause) and has reached FINISHED;
		// a task that completed normally is not rerun, and nothing is retried while offline.
		if (GlobalsFounctions.isNetworkAvailable(this)
				&& !isAsyncTaskPendingOrRunning() && asyncTaskWeakRef != null
				&& asyncTaskWeakRef.get() != null
				&& asyncTaskWeakRef.get().isCancelled()) {
			startNewAsyncTask();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) may interrupt the worker thread, and a cancelled task gets onCancelled
		// instead of onPostExecute, so the views are not touched while paused.
		stopAsyncTask();
	}

	private void stopAsyncTask() {
		try {
			// Tasks already FINISHED are left alone; any exception here is printed and swallowed
			// so onPause still completes.
			if (asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null
					&& (asyncTaskWeakRef.get().getStatus() != AsyncTask.Status.FINISHED)) {
				asyncTaskWeakRef.get().cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True for PENDING or RUNNING; a null reference or a cleared referent counts as not running.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null
				&& !asyncTaskWeakRef.get().getStatus()
						.equals(AsyncTask.Status.FINISHED);
	}

	/**
	 * A new instance is needed each time because an AsyncTask can be executed only once.
	 */
	private void startNewAsyncTask() {
		MyAsyncTask asyncTask = new MyAsyncTask(this);
		asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
		asyncTask.execute();
	}

	/**
	 * Decodes a bitmap from the first URL argument; on any failure it returns null, and
	 * onPostExecute then sets a null bitmap on the target view.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private WeakReference<ViewProfileActivity> fragmentWeakRef;

		Map<String, String> parameters;
		/**
		 * Parameters are captured when the task is built, so later changes to Globals.CurrentUser
		 * do not affect a running request. LinkedHashMap keeps the query order UserName,
		 * UserPassword, ClientUserName. Null or empty server credentials are omitted, but
		 * ClientUserName is always sent, as the text "null" if the user name is null.
		 */
		private MyAsyncTask(ViewProfileActivity fragment) {
			this.fragmentWeakRef = new WeakReference<ViewProfileActivity>(
					fragment);
			this.parameters = new LinkedHashMap<String, String>();

			if (Globals.CurrentUser.ServerName != null
					&& Globals.CurrentUser.ServerName.length() > 0) {
				parameters.put("UserName", Globals.CurrentUser.ServerName);
			}
			if (Globals.CurrentUser.ServerPassword != null
					&& Globals.CurrentUser.ServerPassword.length() > 0) {
				parameters.put("UserPassword",
						Globals.CurrentUser.ServerPassword);
			}

			parameters.put("ClientUserName",
					"" + Globals.CurrentUser.UserName);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Only INVISIBLE is switched; a bar set to GONE stays hidden.
			if (progressBar.getVisibility() == View.INVISIBLE)
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// If the task was cancelled before it started, no request is made.
			if (!isCancelled()) {

				StringBuilder bodyBuilder = new StringBuilder();
				try {
					Iterator<Map.Entry<String, String>> iterator = parameters
							.entrySet().iterator();
					// constructs the query string from the parameters
					while (iterator.hasNext()) {
						Map.Entry<String, String> param = iterator.next();
						// Keys are appended raw and only values are UTF-8 URL-encoded, e.g.
						// UserName "a b" and ClientUserName "x" give
						// "UserName=a+b&ClientUserName=x".
						bodyBuilder.append(param.getKey()).append('=')
								.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						if (iterator.hasNext()) {
							bodyBuilder.append('&');
						}
					}

				} catch (Exception e) {
					return false;
				}
				final String str = Globals.WebServiceURL
						+ Globals.GET_MEMBERSHIP_INFORMATION
						+ "?" + bodyBuilder.toString();
				
				// Logs only the base URL, not the query that carries the credentials.
				Log.d(" member ship Traeq URL", "url "+ Globals.WebServiceURL
						+ Globals.GET_MEMBERSHIP_INFORMATION);
				
				// A null result is treated as a failed request, and onPostExecute then only hides
				// the progress bar.
				JSONObject jsonObject = JSONParser.getJSONObject(str);
				if (jsonObject == null) {
					return false;
				}

				Log.d("doInBackground", "i recieve data");
				try {
					// The shared object is replaced before any field is read, so a missing key
					// leaves Globals.mMembershipInfo partly filled even though false is returned.
					// parseBoolean yields true only for "true" in any letter case.
					Globals.mMembershipInfo = new MembershipInfo();
					Globals.mMembershipInfo.setIsValidMembership( Boolean.parseBoolean( jsonObject
							.getString("IsValidMembership").trim()));
					Globals.mMembershipInfo
							.setMembershipArabicName(jsonObject
									.getString("MembershipArabicName"));
					Globals.mMembershipInfo
							.setMembershipEnglishName(jsonObject
									.getString("MembershipEnglishName"));
					Globals.mMembershipInfo
							.setMembershipExpiryDate(jsonObject
									.getString("MembershipExpiryDate"));
					Globals.mMembershipInfo.setMembershipImageURL( jsonObject
							.getString("MembershipImageURL").trim());
					Globals.mMembershipInfo
							.setMembershipJobTitle(jsonObject
									.getString("MembershipJobTitle"));
					Globals.mMembershipInfo
							.setMembershipLicenseValidite(jsonObject
									.getString("MembershipLicenseValidite"));
					Globals.mMembershipInfo
							.setMembershipNumber(jsonObject
									.getString("MembershipNumber"));
					Globals.mMembershipInfo.setMembershipRegistrationStage(jsonObject.getString("MembershipRegistrationStage").trim());
					Globals.mMembershipInfo
							.setMembershipType(jsonObject
									.getString("MembershipType"));
					// MembershipImageURL is stored twice: trimmed as the image URL and untrimmed
					// as the membership URL, and the latter is what loads the photo.
					Globals.mMembershipInfo
							.setMembershipURL(jsonObject
									.getString("MembershipImageURL"));

					
					Globals.mMembershipInfo.setmMajorNameEn(jsonObject.getString("MajorNameEn"));
					Globals.mMembershipInfo.setmMajorNameAr(jsonObject.getString("MajorNameAr"));
				} catch (JSONException e) {
					return false;
				}

			}
			// Also reached when the task was cancelled before it started, since that path skips
			// the whole block.
			return true;
			

		}

		
		
		@Override
		protected void onPostExecute(Boolean response) {

			super.onPostExecute(response);

			// If the activity has been collected, the views are left untouched.
			if (fragmentWeakRef.get() != null) {
				if (progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.INVISIBLE);
				// On false, the views keep whatever they showed before; only the progress bar
				// changes.
				if (response) {
					if (Globals.mMembershipInfo == null) {
						return;
					}


					tvMembership
							.setText(""
									+ getString(R.string.membership_num)
									+ Globals.mMembershipInfo
											.getMembershipNumber());
					tvNameAr.setText(Globals.mMembershipInfo
							.getMembershipArabicName());
					tvNameEn.setText(Globals.mMembershipInfo
							.getMembershipEnglishName());

					// The type code picks the label, colour and badge, compared
					// case-insensitively, so "eng" also matches; any other code leaves the
					// layout's defaults in place.
					if(Globals.mMembershipInfo.getMembershipType().equalsIgnoreCase("Eng")){
						tvNamePositionAr.setText(getString(R.string.engineer));
						tvNamePositionEn.setText("Engineer");

						tvNamePositionAr.setTextColor(Color.parseColor("#67b432"));
						tvNamePositionEn.setTextColor(Color.parseColor("#67b432"));
						ivPositionPicture.setImageResource(R.drawable.e_green);
					}else if(Globals.mMembershipInfo.getMembershipType().equalsIgnoreCase("Ass")){
						tvNamePositionAr.setText(getString(R.string.associate_engineer));
						tvNamePositionEn.setText("Associate Engineer");
						tvNamePositionAr.setTextColor(Color.parseColor("#0033cc"));
						tvNamePositionEn.setTextColor(Color.parseColor("#0033cc"));
						ivPositionPicture.setImageResource(R.drawable.ae_blue);
					}else if(Globals.mMembershipInfo.getMembershipType().equalsIgnoreCase("Prof")){
						tvNamePositionAr.setText(getString(R.string.professional_engineer));
						tvNamePositionEn.setText("Professional Engineer");
						tvNamePositionAr.setTextColor(Color.parseColor("#ff8000"));
						tvNamePositionEn.setTextColor(Color.parseColor("#ff8000"));
						ivPositionPicture.setImageResource(R.drawable.pe_orange);
					}else if(Globals.mMembershipInfo.getMembershipType().equalsIgnoreCase("Cons")){
						tvNamePositionAr.setText(getString(R.string.counselor_engineer));
						tvNamePositionEn.setText("Engineer Counselor");
						tvNamePositionAr.setTextColor(Color.parseColor("#800000"));
						tvNamePositionEn.setTextColor(Color.parseColor("#800000"));
						ivPositionPicture.setImageResource(R.drawable.ce_red);
					}


					
					tvPositionEn.setText(Globals.mMembershipInfo
							.getmMajorNameEn());
					tvPositionAr.setText(Globals.mMembershipInfo
							.getmMajorNameAr());
					tvValidDate.setText(Globals.mMembershipInfo
							.getMembershipExpiryDate());
					// Universal Image Loader fetches the photo asynchronously. RGB_565 uses 2
					// bytes per pixel instead of 4 for ARGB_8888, and the result is cached in
					// memory and on disk for later visits.
					ImageLoader.getInstance().displayImage(Globals.mMembershipInfo.getMembershipURL(), ivPersonalPicture,
							new DisplayImageOptions.Builder()
							.bitmapConfig(Bitmap.Config.RGB_565)
							.cacheInMemory()
							.cacheOnDisc()
							.build(), 
							null);
				}
			}
		}
	}

}
