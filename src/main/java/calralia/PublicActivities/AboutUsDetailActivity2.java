/*
 * Shows an about-us detail page with a footer, either as an HTML file read from assets into a
 * WebView or, when the membership-image extra is true, as a membership image picked by the saved
 * locale and loaded from assets with Universal Image Loader. onCreate styles the action bar,
 * applies the layout direction and fills the chosen view. The footer's click handlers let the user
 * confirm leaving through a dialog, open the configured website in a browser, or start the
 * main-menu and profile popups on top of this screen. The up button finishes the screen.
 */
package calralia.PublicActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Locale;

import calralia.Globals.Extras;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.HomeActivity.ProfileMenuPopupActivity;
import calralia.android.R;

public class AboutUsDetailActivity2 extends Activity {
	WebView myWebView;

	String fileName = "";

	boolean showMemberShipImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Drawable d = getResources().getDrawable(R.drawable.header_about_us); 
		getActionBar().setBackgroundDrawable(d);

		getActionBar().setTitle("");
		getActionBar().setDisplayShowTitleEnabled(false);		
		getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		GlobalsFounctions.fixBackArrowFlipping(this);

		GlobalsFounctions.fixBackArrowFlipping(this);
		// This layout carries the footer whose buttons use the click handlers further down.
		setContentView(R.layout.activity_about_us_detail_with_footer);
		// The locale comes from the shared settings, defaulting to "ar"; it is applied after
		// setContentView so the content view exists.
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")),
				getWindow().getDecorView().findViewById(android.R.id.content));

		// Any failure in either branch is only printed, leaving the layout as it stands.
		try {
			myWebView = (WebView) findViewById(R.id.webView);

			showMemberShipImage = getIntent().getBooleanExtra(Extras.SHOW_MEMBERSHIP_IMAGE_EXTRA, false);

			// When true, the WebView is removed from layout (GONE), the image view is shown, and
			// the file-name extra is never read.
			if(showMemberShipImage){

				myWebView.setVisibility(View.GONE);
				ImageView image = (ImageView) findViewById(R.id.imgView);
				image.setVisibility(View.VISIBLE);

				// RGB_565 stores two bytes per pixel, EXACTLY scales to the view's size, and the
				// image is cached in memory and on disc.
				DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

				String currentLocale = Globals.settingsFile.getString("CurrentLocale", "ar");
				// Only "ar" and "en" are matched, ignoring case; any other saved locale leaves the
				// image view visible but empty.
				if(currentLocale.equalsIgnoreCase("ar"))
					ImageLoader.getInstance().displayImage("assets://members_ar.jpg", image, displayImageOptions); 
				else if(currentLocale.equalsIgnoreCase("en"))
					ImageLoader.getInstance().displayImage("assets://members_en.jpg", image, displayImageOptions); 

			}
			else{
				fileName = getIntent().getStringExtra(Extras.FILE_NAME_EXTRA);

				// A missing or empty file name skips loading, so the WebView stays blank.
				if(fileName != null && fileName.length()>0){

					String html = GlobalsFounctions.readFileFromAssets(this, fileName);

					// UTF-8 is set as the default encoding so non-ASCII text in the asset decodes
					// the same way as the data passed below.
					myWebView.getSettings().setDefaultTextEncodingName("utf-8");

					myWebView.loadDataWithBaseURL("", html , "text/html", "UTF-8", "");
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace(); }	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled in onCreate; every item still reaches super.
		if(item.getItemId() == android.R.id.home)
			this.finish();

		return super.onOptionsItemSelected(item);
	}

	public void LogoutClick(View view){

		// Asks before closing: Yes finishes only this activity, while No has a null listener, so
		// the dialog is just dismissed and the screen stays.
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.warning)
		.setTitle(getString(R.string.exit_dialog_title))
		.setMessage(getString(R.string.exit_dialog_msg))
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();

			}

		}).setNegativeButton(getString(R.string.no), null).show();
	}

	public void OpenBrowsertClick(View view) {
		// The address comes from a string resource; ACTION_VIEW lets the system pick an app to
		// show it, and no result comes back here.
		Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.suadi_engineers_website)));
		startActivity(intent2);	  
	}

	/** Opens the main menu popup */
	public void OpenDrawerClick(View view) {
		// Started without a request code, so this screen stays underneath the popup and receives
		// no result.
		Intent intent = new Intent(this,MainMenuPopupActivity.class);
		startActivity(intent);		  
	}

	/** Called when the user clicks the profileClick button */
	public void profileClick(View view) {
		// A plain startActivity as well, so nothing is returned to this screen.
		Intent intent = new Intent(this,ProfileMenuPopupActivity.class);
		startActivity(intent);
	}
}
