/*
 * Opens the accreditation area with the shared pager screen; the fragments given become its pages.
 */
package calralia.AccreditationServices;

import android.os.Bundle;

import calralia.HomeActivity.ServicesPagerActivity;
import calralia.android.R;

/** Accreditation: membership information, membership request stage, certificate status, invoices. */
public class AccreditationServicesActivity2 extends ServicesPagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment order sets each page's index, and must match the order of the title and
		// icon arrays.
		initPages(R.drawable.accreditation_header, R.array.accreditation_services_titles, R.array.accreditation_icons,
				new AccridationMembershipInfoFragment(), new AccridationMembershipRequestFragment(),
				new AccridationCertificateFragment(), new AccridationInvoicesListFragment());
	}
}
