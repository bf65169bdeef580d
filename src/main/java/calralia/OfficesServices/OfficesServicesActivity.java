/*
 * Opens the offices area with the shared pager screen; the fragment order gives pages 0 to 2,
 * matching the order of the tab arrays.
 */
package calralia.OfficesServices;

import android.os.Bundle;

import calralia.HomeActivity.ServicesPagerActivity;
import calralia.android.R;

/** Offices: permitted offices, the member's office requests, the member's office licences. */
public class OfficesServicesActivity extends ServicesPagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPages(R.drawable.engineering_offices_header, R.array.offices_services_titles, R.array.offices_services_icons,
				new OSpermittedEngOffices(), new OfficeApplication(), new OfficesLicenses());
	}
}
