/*
 * Starts the app. It sets up the image loader and the shared preferences held in Globals and
 * applies the stored language. After a two-second delay it opens either the public screen or, when
 * a login was saved, the home screen with user fields restored from preferences. On first launch
 * it seeds the preferences with the values of a fresh UserInfo. The news and settings screens read
 * Globals.settingsFile and the news screen reads Globals.CurrentUser, both of which are assigned
 * here.
 */
package calralia.PublicActivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import calralia.Entities.UserInfo;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.HomeActivity.CustomHomeActivity2;
import calralia.android.R;

@SuppressLint("SimpleDateFormat") public class Splash extends Activity {

	/**
	 * Delay in milliseconds before leaving the splash screen.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash_layout);
		// Sets up the image loader singleton with the default configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		
		Globals.settingsFile = getSharedPreferences("settingsFile", MODE_PRIVATE);
		GlobalsFounctions.updateLanguage(Globals.settingsFile.getString("CurrentLocale", "ar"), this);
		Log.d("Splash onCreate current locale", "locale "+Globals.settingsFile.getString("CurrentLocale", "ar"));
		
	
		// Every start begins with a fresh user object; saved fields are copied into it only in the
		// delayed runnable.
		Globals.CurrentUser = new UserInfo();
		
		// FirstLaunch defaults to true, so this branch runs only until the commit below stores
		// false. SavedPassword is stored as false, so the next start still goes to the public
		// screen.
		if(Globals.settingsFile.getBoolean("FirstLaunch", true))
		{
			
			SharedPreferences.Editor editor =Globals.settingsFile.edit();
			editor.putBoolean("FirstLaunch",false);
			
			editor.putBoolean("SavedPassword",false);
			editor.putString("UserName", Globals.CurrentUser.UserName);
			editor.putString("Password", Globals.CurrentUser.Password);
			editor.putString("FullName", Globals.CurrentUser.FullNameAr);
			editor.putInt("MembershipNumber", Globals.CurrentUser.MembershipNumber);
			
			editor.putString("Email", Globals.CurrentUser.Email);
			editor.putString("MobileNumber", Globals.CurrentUser.MobileNumber);
			editor.putString("AccridationDegree", Globals.CurrentUser.AccridationDegree);
			editor.putString("Status", Globals.CurrentUser.Status);
			editor.putInt("PremitNumber", Globals.CurrentUser.PremitNumber);
			editor.putString("PremitType", Globals.CurrentUser.PremitType);
			
			// Uses the MM/dd/yyyy pattern that the delayed runnable passes to SetPremitDate when
			// it reads premitDate back, so the two sides must change together.
			DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
			String stringDate= df.format(Globals.CurrentUser.PremitExpireDate);
			editor.putString("premitDate", stringDate);
			
			
			editor.putString("PhotoURL", Globals.CurrentUser.PhotoURL);
			
			//licenseInfo
			editor.putString("City", Globals.CurrentUser.licenseInfo.City);
			editor.putString("LicenseURL", Globals.CurrentUser.licenseInfo.LicenseURL);
			editor.putString("OfficeName", Globals.CurrentUser.licenseInfo.OfficeName);
			editor.putString("OfficeType", Globals.CurrentUser.licenseInfo.OfficeType);
			
			
			editor.commit();
			
			
		}
		
		// The Handler is created on the main thread, so the runnable runs there after the delay.
		// finish then removes the splash, so Back does not return to it.
		new Handler().postDelayed(new Runnable(){
			
			public void run() {
				Intent mainIntent = new Intent(Splash.this, PublicActivity.class);
				Globals.settingsFile = getSharedPreferences("settingsFile", MODE_PRIVATE);
				// Only some saved fields are restored: UserName, Password, FullNameAr,
				// MembershipNumber, PremitType, PhotoURL and the permit date. The other fields
				// keep the values of the fresh UserInfo.
				if(Globals.settingsFile.getBoolean("SavedPassword", false) == true)
				{
					Globals.CurrentUser.UserName = Globals.settingsFile.getString("UserName", Globals.CurrentUser.UserName);
					Globals.CurrentUser.Password = Globals.settingsFile.getString("Password",Globals.CurrentUser.Password);
					Globals.CurrentUser.FullNameAr = Globals.settingsFile.getString("FullName",Globals.CurrentUser.FullNameAr);
					Globals.CurrentUser.MembershipNumber = Globals.settingsFile.getInt("MembershipNumber",Globals.CurrentUser.MembershipNumber);
					
					Globals.CurrentUser.PremitType =  Globals.settingsFile.getString("PremitType",Globals.CurrentUser.PremitType);
					Globals.CurrentUser.PhotoURL = Globals.settingsFile.getString("PhotoURL",Globals.CurrentUser.PhotoURL);
					
					// If premitDate is missing, the current PremitExpireDate formatted with the
					// same pattern is used instead, so SetPremitDate receives a string in the
					// format it is told to parse.
					String date = Globals.settingsFile.getString("premitDate",GlobalsFounctions.GetDateAsString(Globals.CurrentUser.PremitExpireDate, "MM/dd/yyyy"));
					
					Globals.CurrentUser.SetPremitDate(date , "MM/dd/yyyy");
					
					
			        mainIntent = new Intent(Splash.this, CustomHomeActivity2.class);

				}
				Splash.this.startActivity(mainIntent);
				Splash.this.finish();
			}
			
		}, SPLASH_DISPLAY_LENGHT);

		
		
	}
}
