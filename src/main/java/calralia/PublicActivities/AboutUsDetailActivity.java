/*
 * Shows an about-us detail page in one of two ways, chosen by the launching intent: an HTML file
 * read from assets and rendered in a WebView, or, when the membership-image extra is true, a
 * membership image picked by the saved locale and loaded from assets with Universal Image Loader.
 * onCreate styles the action bar, applies the layout direction and fills the chosen view. The up
 * button closes the screen. A settings popup is started with request code 1, and an OK result from
 * it closes this screen too.
 */
package calralia.PublicActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Locale;

import calralia.Globals.Extras;
import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.android.R;

public class AboutUsDetailActivity extends Activity {
	WebView myWebView;

	String fileName = "";

	boolean showMemberShipImage;
	TextView textView;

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
		setContentView(R.layout.activity_about_us_detail);
		// The locale comes from the shared settings, defaulting to "ar"; this runs after
		// setContentView so the content view it is given already exists.
		GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")),
				getWindow().getDecorView().findViewById(android.R.id.content));


		textView = (TextView) findViewById(R.id.tv);

		// Any failure in either branch is only printed, so the screen keeps whatever the layout
		// shows by default.
		try {
			myWebView = (WebView) findViewById(R.id.webView);

			showMemberShipImage = getIntent().getBooleanExtra(Extras.SHOW_MEMBERSHIP_IMAGE_EXTRA, false);

			// When true, the WebView is removed from layout (GONE) and the image view shown
			// instead; the file-name extra is then never read.
			if(showMemberShipImage){

				myWebView.setVisibility(View.GONE);
				ImageView image = (ImageView) findViewById(R.id.imgView);
				image.setVisibility(View.VISIBLE);

				// RGB_565 stores two bytes per pixel, EXACTLY scales the image to the view's size,
				// and the image is cached both in memory and on disc.
				DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

				String currentLocale = Globals.settingsFile.getString("CurrentLocale", "ar");
				// Only "ar" and "en" are matched, ignoring case; any other saved locale leaves the
				// image view visible but with no image loaded.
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
					// UTF-8 is set as the default encoding so non-ASCII text in the asset is
					// decoded the same way as the data passed below.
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
		// android.R.id.home is the up arrow enabled in onCreate; the call still falls through to
		// super for every item.
		if(item.getItemId() == android.R.id.home)
			this.finish();

		return super.onOptionsItemSelected(item);
	}

	public void settingClick(View view){
		Intent i = new Intent(this,PublicPopupSettingsActivity.class);
		// Request code 1 is the only value onActivityResult reacts to.
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) { 
		case (1) : { 
			// RESULT_OK from the settings popup closes this screen as well; any other result, or
			// any other request code, does nothing.
			if (resultCode == Activity.RESULT_OK)
				finish();
			break; 
		}  
		}
	}
}
