/*
 * Shows the about text for the current locale in a screen with a custom action bar, and opens
 * AboutUsDetailActivity for each sub-topic. onCreate reads "CurrentLocale" from
 * Globals.settingsFile (default "ar"), loads the matching asset, decodes it as HTML into
 * aboutCouncilTV, then sets the layout direction from the same locale. Each onDisplay handler
 * repeats that locale choice to pick the asset name it sends as FILE_NAME_EXTRA. The board handler
 * sends SHOW_MEMBERSHIP_IMAGE_EXTRA instead. The settings popup is started with request code 1,
 * and a RESULT_OK reply also closes this screen.
 */
package calralia.PublicActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import calralia.Globals.Extras;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.android.R;

public class PublicAboutUsActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Load the background drawable 
	     Drawable d = getResources().getDrawable(R.drawable.header_about_us);
	     
	     // Apply it to the action bar
	      getActionBar().setBackgroundDrawable(d);
	      // The title is hidden and the icon replaced by a transparent drawable so the header
	      // drawable shows alone.
	      getActionBar().setTitle("");
	      getActionBar().setDisplayShowTitleEnabled(false);
	      getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));
		getActionBar().setDisplayHomeAsUpEnabled(true);
			 
		GlobalsFounctions.fixBackArrowFlipping(this);
		
		// The layout must be set before findViewById, or the lookup below returns null.
		setContentView(R.layout.public_about_us);
			
		TextView tv = (TextView) findViewById(R.id.aboutCouncilTV);
		// Stays empty when there are no settings or the locale is neither "ar" nor "en".
		// Html.fromHtml then yields empty text, which has no "null", so the view keeps its layout
		// text.
		String value = "";
			if(Globals.settingsFile!=null)
			{
				String locale= Globals.settingsFile.getString("CurrentLocale", "ar");
				
				if(locale.equalsIgnoreCase("ar"))//arabic version
					value = GlobalsFounctions.readFileFromAssets(this, "about_council_ar");
				else if(locale.equalsIgnoreCase("en"))//english version
					value = GlobalsFounctions.readFileFromAssets(this, "about_council_en");
			}
		// Any exception while decoding or cutting is swallowed, and the view is left as it was.
		try{
		CharSequence formatedString_with_suffex = Html.fromHtml(value);
		String str_fromSufex=formatedString_with_suffex.toString();
		
		// Text is shown only when it contains "null", and it is cut at the first one. For example,
		// "About usnull" is trimmed, indexOf gives 8, and substring(0, 8) shows "About us".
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
	 
		
		// Uses the same locale key and default as above, and runs after setContentView so the
		// content view exists.
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")), getWindow().getDecorView().findViewById(android.R.id.content));
	    	
	}

	/**
	 * Takes a View so it can be bound as a layout click handler. With no settings or another
	 * locale, the intent carries no file name.
	 */
	public void onDisplayVision(View v){

		Intent intent = new Intent(PublicAboutUsActivity.this, AboutUsDetailActivity.class);
		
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
	
	public void onDisplayCouncilRegulations(View v){
		
		Intent intent = new Intent(PublicAboutUsActivity.this, AboutUsDetailActivity.class);
		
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
		
		Intent intent = new Intent(PublicAboutUsActivity.this, AboutUsDetailActivity.class);
		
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
	 * Sends no file name, only the flag, so the detail screen is chosen by the flag here.
	 */
	public void onDisplayCouncilBoard(View v){
		
		Intent intent = new Intent(PublicAboutUsActivity.this, AboutUsDetailActivity.class);
		
		intent.putExtra(Extras.SHOW_MEMBERSHIP_IMAGE_EXTRA, true);
                startActivity(intent);
	
	}
	
	public void onDisplayCouncilDefinition(View v){
		
		Intent intent = new Intent(PublicAboutUsActivity.this, AboutUsDetailActivity.class);
		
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
	 * Home closes the screen, and the call still falls through to super, whose result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
	}
		/**
		 * Request code 1 is the one onActivityResult checks.
		 */
		public void settingClick(View view) {
		
				Intent intent = new Intent(this, PublicPopupSettingsActivity.class);
				startActivityForResult(intent, 1);		
		}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Other request codes, and a cancelled or non-OK result, leave this screen open.
		if(requestCode == 1) {
			if(resultCode == RESULT_OK ) {
				finish();
			}
		}		
	}
}
