/*
 * Displays one news item passed in the intent extras: its title, body, date and a tappable "full
 * copy" link built from the url extra. onCreate styles the action bar with the news header, fills
 * the text views and wires the link so taps open it. The up button closes the screen, and a
 * settings popup started with request code 1 closes it as well when it returns OK.
 */
package calralia.PublicActivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import calralia.Globals.GlobalsFounctions;
import calralia.android.R;

@SuppressLint("NewApi")
public class DescriptionActivity extends Activity {
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Drawable d = getResources().getDrawable(R.drawable.header_news); 
		getActionBar().setBackgroundDrawable(d);

		getActionBar().setTitle("");
		getActionBar().setDisplayShowTitleEnabled(false);		
		getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		GlobalsFounctions.fixBackArrowFlipping(this);
		setContentView(R.layout.description_layout);

		// Any exception, such as a null extras bundle making b null, is swallowed, and the screen
		// keeps the layout as it is, progress bar included.
		try {
			// get input text from extras
			Bundle b = getIntent().getExtras();
			String title = b.getString("title");
			String date = b.getString("date");
			@SuppressWarnings("unused")
			String photoURL = b.getString("photoURL");
			String body = b.getString("body");
			String url = b.getString("url");

			// set input text in views
			TextView tvTitle = (TextView) findViewById(R.id.newsTitle);
			TextView tvBady = (TextView) findViewById(R.id.newsBady);
			TextView tvurl = (TextView) findViewById(R.id.urlMore);
			TextView tvdate = (TextView) findViewById(R.id.date);
			ImageView view = (ImageView) findViewById(R.id.newsImageView);

			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			// The bar is set indeterminate here and hidden again below within this same call, once
			// the text has been set.
			progressBar.setIndeterminate(true);

			tvTitle.setText(title);
			tvBady.setText(body);
			
			// For a url of "news/5" this builds <a href="news/5">label</a> followed by a space,
			// with the label from R.string.full_copy; a null url is joined in as the text null.
			String link = "<a href=\"" + url + "\">" + getString(R.string.full_copy) + "</a> ";

			tvurl.setText(Html.fromHtml(link));
			// LinkMovementMethod makes the anchor span react to taps; without it the link text
			// shows but tapping it does nothing.
			tvurl.setMovementMethod(LinkMovementMethod.getInstance());
			
			tvdate.setText(date);
			
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.INVISIBLE);
		} catch (Exception e) {}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled in onCreate; the call still falls through to
		// super.
		if(item.getItemId() == android.R.id.home)
			this.finish();

		return super.onOptionsItemSelected(item);
	}

	public void settingClick(View view) {
		Intent i = new Intent(this,PublicPopupSettingsActivity.class);
		// Request code 1 is the value onActivityResult checks.
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) { 
		case (1) : { 
			// RESULT_OK from the settings popup closes this screen too; other results and request
			// codes are ignored.
			if (resultCode == Activity.RESULT_OK)
				finish();
			break; 
		}  
		}
	}
}
