package calralia.TrainingServices;

import android.os.Bundle;

import calralia.HomeActivity.ServicesPagerActivity;
import calralia.android.R;

/** Training: training centres, the member's training applications, an application looked up by its number. */
public class TrainingServiceActivity extends ServicesPagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page order is tab order: centres, applications, lookup. Both arrays must list them the
		// same way.
		initPages(R.drawable.courses_header, R.array.training_services_titles, R.array.training_services_icons,
				new TrainingCentersListFragment(), new TrainingApplicationsListFragment(),
				new TrainingApplicationFragment());
	}
}
