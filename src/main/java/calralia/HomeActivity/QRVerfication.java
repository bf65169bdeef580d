/*
 * Shows the membership verification page for the signed-in user in a WebView, under a styled
 * action bar whose up arrow closes the screen. onCreate builds the URL from
 * Globals.CurrentUser.MembershipNumber, enables JavaScript and zoom, and starts the load with a
 * progress bar showing. The WebViewClient keeps every link inside the WebView, hides the progress
 * bar when a page finishes or fails, and in portrait sets the initial zoom from the screen width.
 * The remaining public methods take a View and handle clicks: a logout confirmation, an external
 * website, and the two menu popups.
 */
package calralia.HomeActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.android.R;

public class QRVerfication extends FragmentActivity  {
	
	private WebView myWebView;
	private ProgressBar progressBar;


	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Drawable d = getResources().getDrawable(R.drawable.verify_membership_header);
		// getActionBar returns null when the theme provides no action bar, so these unchecked
		// calls depend on a theme that has one.
		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant)); 
		GlobalsFounctions.fixBackArrowFlipping(this);
		
		setContentView(R.layout.activity_qr_verfication);

		myWebView = (WebView) findViewById(R.id.qrWebView);	
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// Built once per onCreate; Java string concatenation appends the text "null" if
		// MembershipNumber is null.
		final String qrUrl = "https://eservices.example/Pages/QrVerify.aspx?Id="
				+ Globals.CurrentUser.MembershipNumber;
		
		WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		 // Shown before loading starts; only onPageFinished and onReceivedError hide it again.
		 progressBar.setVisibility(View.VISIBLE);
		
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps navigation inside this
				// WebView instead of handing links to another app.
				view.loadUrl(url);
				return true;
			}

			// when finish loading page
			@Override
			public void onPageFinished(WebView view, String url) {
				// Can run once per finished page, so the spinner is hidden and the scale
				// recomputed after each one, redirects included.
				progressBar.setVisibility(View.INVISIBLE);
				  WindowManager wm = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
				  DisplayMetrics metrics = new DisplayMetrics();
				  wm.getDefaultDisplay().getMetrics(metrics);
				  float f = (metrics.widthPixels/447);
				  int screenPortorate = getResources().getConfiguration().orientation;
				  
				  if (Configuration.ORIENTATION_LANDSCAPE == screenPortorate) {
					
						  Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
						  Point size = new Point();
						  display.getSize(size);
						  int width = size.y;
				        Log.d("QRVerfication", "width land "+width);
				  
				    Double value = new Double(width)/new Double(447);
				    Log.d("QRVerfication", "value "+value);
				    value *= 100;

				    Log.d("QRVerfication", "value integer "+value.intValue());
				    
				        // An initial scale of 0 leaves the zoom to the WebView default; the value
				        // computed above in landscape is only logged.
				        myWebView.setInitialScale(0);
				  }
				  
				  
				  else if (Configuration.ORIENTATION_PORTRAIT == screenPortorate) {
					  
					  Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
					  Point size = new Point();
					  display.getSize(size);
					  int width = size.x;
				        Log.d("QRVerfication", "width port "+width);
				
				    // Double division keeps the fraction. Example: a portrait width of 1080 px
				    // gives 1080/447 ≈ 2.416, times 100 is 241.6, and intValue truncates it to
				    // 241, the percentage passed to setInitialScale.
				    Double value = new Double(width)/new Double(447);
				    Log.d("QRVerfication", "value "+value);
				    value *= 100;

				    Log.d("QRVerfication", "value integer "+value.intValue());
				  

				    myWebView.setInitialScale(value.intValue());
				  }
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the spinner on a load error as well so it does not keep spinning; nothing
				// else is shown to the user here.
				progressBar.setVisibility(View.INVISIBLE);
			}

		});

		// load the qr url in webview
		myWebView.loadUrl(qrUrl);
	}
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			}
			// The home case still falls through to the base class after finish.
			return super.onOptionsItemSelected(item);
		}
	
	public void LogoutClick(View view)
	{
		  new AlertDialog.Builder(this)
		  .setIcon(R.drawable.warning)
		  .setTitle(getString(R.string.exit_dialog_title))
		  .setMessage(getString(R.string.exit_dialog_msg))
		  .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
		  {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    	  // Only Yes closes this screen; No has a null listener and just dismisses the
		    	  // dialog.
		    	  finish();
		      }

		  })
		  .setNegativeButton(getString(R.string.no), null)
		  .show();
	}
	
	public void OpenBrowsertClick(View view)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(getString(R.string.suadi_engineers_website)));
		startActivity(browserIntent); 
	}
	
	public void OpenDrawerClick(View view)
	{
		// Started with startActivity, not for a result, so the result MainMenuPopupActivity sets
		// on logout is not delivered to this activity.
		Intent intent = new Intent(this, calralia.HomeActivity.MainMenuPopupActivity.class);
		startActivity(intent);
	}
	
	public void profileClick(View sview)
	{
		Intent intent = new Intent(this, calralia.HomeActivity.ProfileMenuPopupActivity.class);
		startActivity(intent);
	}

}
