/*
 * Shows the same locale-chosen about text as the plain about screen, using a layout with a footer,
 * and adds footer actions. onCreate picks "CurrentLocale" from Globals.settingsFile (default
 * "ar"), loads the matching asset into aboutCouncilTV, and then sets the layout direction from
 * that locale. The vision handler opens AboutUsDetailActivity2, while regulations, system, board
 * and definition open AboutUsDetailActivity. Those topics pass an asset name chosen by locale, or
 * a membership-image flag for the board. The footer handlers confirm before closing, open the
 * website from a string resource, or start the main-menu and profile popups.
 */
package calralia.PublicActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import calralia.Globals.Extras;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.HomeActivity.ProfileMenuPopupActivity;
import calralia.android.R;

public class PublicAboutUsActivity2 extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Load the background drawable 
	     Drawable d = getResources().getDrawable(R.drawable.header_about_us);
	     
	     // Apply it to the action bar
	      getActionBar().setBackgroundDrawable(d);
	      // Hides the title and makes the icon transparent so only the header drawable is seen.
	      getActionBar().setTitle("");
	      getActionBar().setDisplayShowTitleEnabled(false);
	      getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));
		getActionBar().setDisplayHomeAsUpEnabled(true);
			 
		GlobalsFounctions.fixBackArrowFlipping(this);
		
		// Sets the footer layout before findViewById, because aboutCouncilTV must already be
		// inflated.
		setContentView(R.layout.public_about_us_with_footer);
			
		TextView tv = (TextView) findViewById(R.id.aboutCouncilTV);
		// An empty default means missing settings or an unknown locale give empty decoded text,
		// and the view is not changed.
		String value = "";
			if(Globals.settingsFile!=null)
			{
				String locale= Globals.settingsFile.getString("CurrentLocale", "ar");
				
				if(locale.equalsIgnoreCase("ar"))//arabic version
					value = GlobalsFounctions.readFileFromAssets(this, "about_council_ar");
				else if(locale.equalsIgnoreCase("en"))//english version
					value = GlobalsFounctions.readFileFromAssets(this, "about_council_en");
			}
		// Failures in decoding or cutting are caught and ignored, and the view keeps its layout
		// text.
		try{
		CharSequence formatedString_with_suffex = Html.fromHtml(value);
		String str_fromSufex=formatedString_with_suffex.toString();
		
		// The view is set only when the decoded text has "null", cut at its first index. For
		// example, "Vision textnull" trims to index 11 and shows "Vision text".
		if(str_fromSufex.contains("null"))
		{
			str_fromSufex=str_fromSufex.trim();
			int index=str_fromSufex.indexOf("null");
			str_fromSufex=str_fromSufex.substring(0, index);
			tv.setText(str_fromSufex);
		}
		}catch(Exception e)
		{
			
		}
	 
		
		// Reads the same key and default as onCreate's text choice, so direction and text agree.
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")), getWindow().getDecorView().findViewById(android.R.id.content));
	    	
	}

	/**
	 * Bound as a layout click handler. Unlike the other topic handlers, this one targets
	 * AboutUsDetailActivity2.
	 */
	public void onDisplayVision(View v){

		Intent intent = new Intent(PublicAboutUsActivity2.this, AboutUsDetailActivity2.class);
		
		if(Globals.settingsFile!=null)
		{
			String locale= Globals.settingsFile.getString("CurrentLocale", "ar");
			
			if(locale.equalsIgnoreCase("ar"))//arabic version
				intent.putExtra(Extras.FILE_NAME_EXTRA, "vision_and_mission_ar");
			else if(locale.equalsIgnoreCase("en"))//english version
				intent.putExtra(Extras.FILE_NAME_EXTRA, "vision_and_mission_en");
		}
	
                startActivity(intent);
	
	}
	
	/**
	 * If settings are absent or the locale is not "ar" or "en", the intent starts with no file
	 * name.
	 */
	public void onDisplayCouncilRegulations(View v){
		
		Intent intent = new Intent(PublicAboutUsActivity2.this, AboutUsDetailActivity.class);
		
		if(Globals.settingsFile!=null)
		{
			String locale= Globals.settingsFile.getString("CurrentLocale", "ar");
			
			if(locale.equalsIgnoreCase("ar"))//arabic version
				intent.putExtra(Extras.FILE_NAME_EXTRA, "regulations_ar");
				
			else if(locale.equalsIgnoreCase("en"))//english version
				intent.putExtra(Extras.FILE_NAME_EXTRA, "regulations_en");
				
		}
		
                startActivity(intent);
	
	}

	public void onDisplayCouncilSystem(View v){
		
		Intent intent = new Intent(PublicAboutUsActivity2.this, AboutUsDetailActivity.class);
		
		if(Globals.settingsFile!=null)
		{
			String locale= Globals.settingsFile.getString("CurrentLocale", "ar");
			
			if(locale.equalsIgnoreCase("ar"))//arabic version
				intent.putExtra(Extras.FILE_NAME_EXTRA, "body_system_ar");
				
			else if(locale.equalsIgnoreCase("en"))//english version
				intent.putExtra(Extras.FILE_NAME_EXTRA, "body_system_en");
				
		}
		
                startActivity(intent);
	
	}

	/**
	 * Only the membership-image flag is sent, with no file name.
	 */
	public void onDisplayCouncilBoard(View v){
		
		Intent intent = new Intent(PublicAboutUsActivity2.this, AboutUsDetailActivity.class);
		
		intent.putExtra(Extras.SHOW_MEMBERSHIP_IMAGE_EXTRA, true);
                startActivity(intent);
	
	}
	
	public void onDisplayCouncilDefinition(View v){
		
		Intent intent = new Intent(PublicAboutUsActivity2.this, AboutUsDetailActivity.class);
		
		if(Globals.settingsFile!=null)
		{
			String locale= Globals.settingsFile.getString("CurrentLocale", "ar");
			
			if(locale.equalsIgnoreCase("ar"))//arabic version
				intent.putExtra(Extras.FILE_NAME_EXTRA, "establishment_and_identification_ar");
				
			else if(locale.equalsIgnoreCase("en"))//english version
				intent.putExtra(Extras.FILE_NAME_EXTRA, "establishment_and_identification_en");
				
		}
		
                startActivity(intent);
	
	}

	/**
	 * Finishing on home does not stop the super call, and its return value is passed back.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; close this screen
			finish();
			break;		
		} 

		return super.onOptionsItemSelected(item);
	}
	    
	// ask for confirmation, then close this screen
	public void LogoutClick(View view) {

		// The dialog is not cancelled by code. "No" has a null listener, so it only dismisses,
		// while "Yes" finishes this activity.
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.warning)
		.setTitle(getString(R.string.exit_dialog_title)) 
        .setMessage(getString(R.string.exit_dialog_msg))
        .setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
            // Finishes only this activity, not the task.
            public void onClick(DialogInterface dialog, int which) {

            	finish();

            } })
            .setNegativeButton(getString(R.string.no),null).show();

	}

	// open the engineers website in the browser
	public void OpenBrowsertClick(View view) {

		// The address comes from a string resource. Starting it throws ActivityNotFoundException
		// if no app handles ACTION_VIEW.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.suadi_engineers_website)));
		startActivity(browserIntent);
	}

	public void OpenDrawerClick(View view) {
		
		// Opens the main-menu popup on top, and this screen stays open beneath it.
		Intent intent = new Intent(this, MainMenuPopupActivity.class);
		startActivity(intent);
		
	}
	
	public void profileClick(View view) {
		
		// Starts the profile popup the same way, without a result.
		Intent intent = new Intent(this, ProfileMenuPopupActivity.class);
		startActivity(intent);
		
	}
}
