/*
 * Shows the council administration screen, where four text views each become a link. Each link
 * uses the shared "full copy" label and points to its own URL resource. The action bar gets a
 * header image, no title and a home arrow that closes the activity. settingClick opens the
 * settings popup for a result, and a RESULT_OK reply closes this activity as well.
 */
package calralia.PublicActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import calralia.Globals.GlobalsFounctions;
import calralia.android.R;

public class PublicCouncilAdministrators extends Activity {

	public TextView tv1, tv2, tv3, tv4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setting the bacground of actionbar dynamically
		Drawable d = getResources().getDrawable(R.drawable.councils_admin_header);
		getActionBar().setBackgroundDrawable(d);

		getActionBar().setTitle("");
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(
				getResources().getDrawable(R.drawable.transperant));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Read once and reused as the visible label of all four links.
		String more = getString(R.string.full_copy);
		// this function fixes the back arrow of the action bar flipping
		GlobalsFounctions.fixBackArrowFlipping(this);
		
		// Must come before the findViewById calls, which would otherwise return null.
		setContentView(R.layout.public_council_administrators);

		tv1 = (TextView) findViewById(R.id.tvAccr);
		tv1.setText(GlobalsFounctions.hyperLinkTextView(getString(R.string.council_admin_accredication_more_url), more));
		// Without LinkMovementMethod the link spans would be drawn but would not respond to taps;
		// each of the four views repeats this step.
		tv1.setMovementMethod(LinkMovementMethod.getInstance());

		tv2 = (TextView) findViewById(R.id.tvOff);
		tv2.setText(GlobalsFounctions.hyperLinkTextView(getString(R.string.council_admin_offices_more_url), more));
		tv2.setMovementMethod(LinkMovementMethod.getInstance());

		tv3 = (TextView) findViewById(R.id.tvTran);
		tv3.setText(GlobalsFounctions.hyperLinkTextView(getString(R.string.council_admin_training_more_url), more));
		tv3.setMovementMethod(LinkMovementMethod.getInstance());

		tv4 = (TextView) findViewById(R.id.tvArb);
		tv4.setText(GlobalsFounctions.hyperLinkTextView(getString(R.string.council_admin_arbitration_more_url), more));
		tv4.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// finish handles the up arrow, and the item is still passed to the superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			// handling back click
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	// open popup settings activity
	public void settingClick(View view) {
		Intent intent = new Intent(this, PublicPopupSettingsActivity.class);
		// Request code 1 is the value onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result code from the popup, such as a cancel, leaves this screen open.
		if (requestCode == 1) {// 1 is the request code used for the settings
								// popup activity
			if (resultCode == RESULT_OK) {
				finish();
			}

		}

	}
}
