package calralia.engineeringdivisions;

import android.os.Bundle;

import calralia.HomeActivity.ServicesPagerActivity;
import calralia.android.R;

/** Engineering divisions: divisions, council branches, a division request looked up by its number. */
public class DivisionsServicesActivity extends ServicesPagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page order is tab order: divisions, branches, request lookup. Both arrays must list them
		// the same way.
		initPages(R.drawable.councils_branches_header, R.array.engineering_divisions_services_titles, R.array.engineering_divisions_services_icons,
				new EngineeringDivisionsListFragment(), new CouncilsBranchesListFragment(),
				new DivisionApplicationFragment());
	}
}
