/*
 * Opens the arbitration area with the shared pager screen; the three fragments become pages 0, 1
 * and 2, whose titles and icons come from the arbitration arrays in the same order.
 */
package calralia.arbitrationservices;

import android.os.Bundle;

import calralia.HomeActivity.ServicesPagerActivity;
import calralia.android.R;

/** Arbitration: arbitrators, the member's arbitration applications, the member's arbitration licence. */
public class ArbitrationServicesActivity extends ServicesPagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPages(R.drawable.arbitration_engineering_header, R.array.arbitration_services_titles, R.array.arbitration_services_icons,
				new ArbitrationsListFragment(), new ArbitrationApplicationsListFragment(),
				new ArbitrationLicenseFragment());
	}
}
