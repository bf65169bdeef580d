/*
 * Opens the complaints area as a pager screen with a single page, so its tab arrays need just one
 * entry each.
 */
package calralia.Complaint;

import android.os.Bundle;

import calralia.HomeActivity.ServicesPagerActivity;
import calralia.android.R;

/** Complaints: the member's complaints. */
public class ComplaintServiceActivity extends ServicesPagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPages(R.drawable.complaints_header, R.array.complaint_services_titles, R.array.complaint_services_icons,
				new ComplaintsList());
	}
}
