/*
 * Lets the user pick Arabic or English and, when the choice differs from the stored one, applies
 * it and relaunches the app. initViews preselects the radio button that matches the CurrentLocale
 * preference and wires up the save button. Saving an unchanged language just closes the screen.
 * Otherwise a confirmation dialog applies the language, stores it, sets the layout direction and
 * restarts the app from its launch activity. The remaining handlers open the menu and profile
 * popups, a website, or an exit dialog.
 */
package calralia.PublicActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Locale;

import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.HomeActivity.ProfileMenuPopupActivity;
import calralia.android.R;

public class PublicPopupSettingsActivity extends Activity {


	RadioGroup options ;
	String localeLanguage = "";
	Button saveBtn;
	
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
	        // Must come before setContentView, because Android rejects window features requested
	        // after content has been added.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_popup_settings);

	        initViews();
	    }
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            break;
	        default:
	            break;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	 
	 private void initViews() {
		 
		 	options = (RadioGroup)findViewById(R.id.languageRG);
			// With no stored value, the default ar selects Arabic. A stored value other than ar or
			// en leaves both buttons unchecked.
			String currentLocale = Globals.settingsFile.getString("CurrentLocale", "ar");
			if(currentLocale.equalsIgnoreCase("ar"))
			{
				RadioButton arabicButton = (RadioButton)options.findViewById(R.id.arabic);
				arabicButton.setChecked(true);
			}
			else if(currentLocale.equalsIgnoreCase("en"))
			{
				RadioButton arabicButton = (RadioButton)options.findViewById(R.id.english);
				arabicButton.setChecked(true);
			}
 			
			saveBtn = (Button)findViewById(R.id.save);
			saveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Returns -1 when nothing is checked, which falls through to the else branch,
					// so an empty selection is treated as ar.
					int selectedId = options.getCheckedRadioButtonId();

					// find out in which option the user clicked
					if (selectedId == R.id.english) {
						localeLanguage = "en";
					} else if (selectedId == R.id.arabic) {
						localeLanguage = "ar";
					}else {
						localeLanguage = "ar";
					}
					
			
					// Uses the same ar default as the stored value, so picking Arabic on a fresh
					// install closes the screen without showing a dialog.
					if(localeLanguage.equalsIgnoreCase(Globals.settingsFile.getString("CurrentLocale", "ar")))
					{
						finish();
					}
					else{
						
						AlertDialog.Builder popupBuilder = new AlertDialog.Builder(PublicPopupSettingsActivity.this);
					     popupBuilder.setIcon(R.drawable.warning);    
					     popupBuilder.setTitle(getString(R.string.change_language));	     
					     popupBuilder.setMessage(getString(R.string.change_language_alert_msg));
					 	 
					 	 popupBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int id) {
					        	    
					 	        	// commit writes synchronously before the value is read back on
					 	        	// the next lines, so the Locale built below uses the newly
					 	        	// chosen code.
					 	        	GlobalsFounctions.updateLanguage(localeLanguage, getApplicationContext());
					 	            
					 	            SharedPreferences.Editor sharedPrefEditor = Globals.settingsFile.edit();
					 	            SharedPreferences.Editor  editor =sharedPrefEditor.putString("CurrentLocale", localeLanguage);
					 	            editor.commit();
					 	            
					 	            Locale locale = new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")); 
					 	            View decorView = getWindow().getDecorView();
					 	            View contentBlock = decorView.findViewById(android.R.id.content);
					 	            // Applies the direction for the new locale to this window's
					 	            // content view before the restart.
					 	            GlobalsFounctions.setSpecialLayoutDirection(locale,contentBlock );

					 	          
					 	            // restart the app from its launch activity so the new language applies
					 	            Intent i = getBaseContext().getPackageManager()
					 	                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
					 	            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 	            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					 	              startActivity(i);
					 	              finish();
					 	            
					         }});
					 	 
					 	 // Cancel only dismisses the dialog: nothing is stored and the screen
					 	 // stays open for another choice.
					 	 popupBuilder.setNegativeButton(getString(R.string.cancel), null);
					 	 

					 	 popupBuilder.show();
					 	
					}
				}

			});
			
			
	    	
	 }
    
    public void LogoutClick(View v)
    {
			AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
		     popupBuilder.setIcon(R.drawable.warning);    
		     popupBuilder.setTitle(getString(R.string.exit_dialog_title));
		     
		     popupBuilder.setMessage(getString(R.string.exit_dialog_msg));
		 	 
		 	 popupBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
		        	 finish();

		        	 // Unlike the news screen, Yes here also moves the whole task to the
		        	 // background after this activity finishes.
		        	 moveTaskToBack(true);
		        	 // if this button is clicked, close
		         }});
		 	 
		 	 popupBuilder.setNegativeButton(getString(R.string.no), null);
		 	

		 	 popupBuilder.show();
		     
		 	 
    	 
    	
    }
    
    public void OpenBrowsertClick(View v)
    {
    		// The address comes from a string resource.
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.suadi_engineers_website)));
    		startActivity(browserIntent);
    }

    public void OpenDrawerClick(View v)
    {
    	Intent intent = new Intent(this, MainMenuPopupActivity.class);
        startActivity(intent);
    }
    public void profileClick(View v)
    {
    	Intent intent = new Intent(this, ProfileMenuPopupActivity.class);
        startActivity(intent);
    }


}
