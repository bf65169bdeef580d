/*
 * Drives the signed-in service screens for complaints, events, divisions and training, each test
 * opening one service with the number passed to openService (3 to 6 here) and reading its pages.
 * Lists fill asynchronously, so every check first waits until the adapter or its laid-out rows
 * reach the expected count. The two lookup tests feed the request-number page three inputs in
 * turn: empty, unknown, then known. They then repoint Globals.WebServiceURL so the same known
 * lookup fails, and that step must come last.
 */
package calralia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import calralia.Events.EventsActivity;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.HomeActivity.ProfileMenuPopupActivity;
import calralia.Globals.Globals;
import calralia.android.R;

public class ComplaintsEventsDivisionsTrainingTest extends AppTest {

	/** Types the number into the lookup page and presses its button. */
	private static void lookUp(View page, int field, int button, String number) {
		((TextView) page.findViewById(field)).setText(number);
		page.findViewById(button).performClick();
	}

	@Test
	public void complaintsListTheMembersComplaints() {
		ListView list = page(openService("ahmad", "Pass1234", 3), 0).findViewById(android.R.id.list);
		// Waits on the child count as well as the adapter, since rows are read through getChildAt,
		// which only returns views already laid out; two rows are expected.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);

		assertEquals("Ahmad Ali Alharbi", text(list.getChildAt(0), R.id.tvComplaintName));
		assertEquals("09/12/2026", text(list.getChildAt(0), R.id.tvDate));
		assertEquals("Delay in issuing the membership card", text(list.getChildAt(0), R.id.tvDescribtion));
		assertEquals("Open", text(list.getChildAt(1), R.id.tvComplaintStatus));
	}

	@Test
	public void complaintsAreListedOnceAfterTheScreenIsRecreated() {
		// Uses the same service and page numbers as the complaints list above (3 and page 0), and
		// the result must equal the two rows seen there; rows added a second time on recreation
		// would give 4 and fail.
		assertEquals(2, rowsAfterRecreation(3, 0, 2));
	}

	@Test
	public void eventsListTheServicesEventsAndTheFooterOpensTheMenusAndSite() {
		Activity events = openService("ahmad", "Pass1234", 4);
		ListView list = events.findViewById(R.id.eventList);
		// Waits on the adapter count of 3 rather than laid-out children, because the third row is
		// built directly through getView below.
		waitUntil(() -> list.getAdapter().getCount() == 3);

		assertEquals(EventsActivity.class, events.getClass());
		assertEquals("Annual engineering forum", text(list.getChildAt(0), R.id.eventTitle));
		assertEquals("Riyadh", text(list.getChildAt(0), R.id.eventLocation));
		// The third event is built off-screen with no view to reuse; its location must show the
		// unknown_data string.
		assertEquals(events.getString(R.string.unknown_data), text(list.getAdapter().getView(2, null, list), R.id.eventLocation));
		events.findViewById(R.id.bn_open_browser).performClick();
		// Only the ACTION_VIEW action of the started intent is checked, not its address.
		assertEquals(Intent.ACTION_VIEW, shadowOf(events).getNextStartedActivity().getAction());
		events.findViewById(R.id.open_drawer).performClick();
		// The drawer button and footer child 3 each start a popup; follow returns the activity
		// started and its class is compared.
		assertEquals(MainMenuPopupActivity.class, follow(events).getClass());
		((android.view.ViewGroup) events.findViewById(R.id.footer)).getChildAt(3).performClick();
		assertEquals(ProfileMenuPopupActivity.class, follow(events).getClass());
	}

	@Test
	public void divisionsAndCouncilBranchesListTheServicesFirstPages() {
		Activity divisions = openService("ahmad", "Pass1234", 5);
		ListView chapters = page(divisions, 0).findViewById(android.R.id.list);
		// Each page's list is waited on before its adapter is read, and both pages are expected to
		// hold 10 items.
		waitUntil(() -> chapters.getAdapter().getCount() == 10);
		ListView branches = page(divisions, 1).findViewById(android.R.id.list);
		waitUntil(() -> branches.getAdapter().getCount() == 10);

		// Items are read from the adapter as entity objects, so the check is on the entity field
		// rather than a rendered row.
		assertEquals("Division of civil engineering", ((calralia.Entities.Division) chapters.getAdapter().getItem(0)).DivisionName);
		assertEquals("Riyadh branch council 1", ((calralia.Entities.CouncilBranch) branches.getAdapter().getItem(0)).BoardBranchName);
	}

	@Test
	public void divisionRequestIsLookedUpByItsNumber() {
		Activity divisions = openService("ahmad", "Pass1234", 5);
		View page = page(divisions, 2);

		lookUp(page, R.id.etDERequestID, R.id.checkDERequestClick, "");
		// Asserted at once with no wait, so the empty-number message must be raised synchronously
		// on the click, before any service call.
		assertEquals(divisions.getString(R.string.enter_request_number_msg), ShadowToast.getTextOfLatestToast());
		lookUp(page, R.id.etDERequestID, R.id.checkDERequestClick, "DR-9999");
		String unknown = divisions.getString(R.string.request_not_exit_msg);
		// An unknown number goes through the service and comes back as the request_not_exit_msg
		// toast, so the latest toast is polled.
		waitUntil(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
		lookUp(page, R.id.etDERequestID, R.id.checkDERequestClick, "DR-1200");
		// The title turning non-empty marks that the found request has been bound to the page.
		waitUntil(() -> text(page, R.id.tvDETitile).length() > 0);
		assertEquals("Joining the civil engineering division", text(page, R.id.tvDETitile));
		assertEquals("Approved", text(page, R.id.tvDEStatus));
		// Repointing the shared service URL after the successful lookup makes the same request
		// fail with data_error_msg. It comes last because any later call in this test would fail
		// too.
		Globals.WebServiceURL = "http://localhost:1/CouncilService/";
		lookUp(page, R.id.etDERequestID, R.id.checkDERequestClick, "DR-1200");
		String failed = divisions.getString(R.string.data_error_msg);
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void trainingCentresAndApplicationsListTheirRows() {
		Activity training = openService("ahmad", "Pass1234", 6);
		ListView centres = page(training, 0).findViewById(R.id.trainingCentersList);
		// Training centres use their own list id on page 0, while applications on page 1 use the
		// standard list id and are checked row by row like complaints.
		waitUntil(() -> centres.getAdapter().getCount() == 10);
		ListView applications = page(training, 1).findViewById(android.R.id.list);
		waitUntil(() -> applications.getAdapter() != null && applications.getChildCount() == 2);

		assertEquals("Training centre 1", ((calralia.Entities.TrainingCenterInfo) centres.getAdapter().getItem(0)).CenterName);
		assertEquals("Course registration", text(applications.getChildAt(0), R.id.tvTType));
		assertEquals("Accepted", text(applications.getChildAt(0), R.id.tvTStatus));
	}

	@Test
	public void trainingApplicationsAreListedOnceAfterTheScreenIsRecreated() {
		// Same recreation check as for complaints, here for service 6 and page 1, expecting the
		// two application rows.
		assertEquals(2, rowsAfterRecreation(6, 1, 2));
	}

	@Test
	public void trainingApplicationIsLookedUpByItsNumber() {
		Activity training = openService("ahmad", "Pass1234", 6);
		View page = page(training, 2);

		lookUp(page, R.id.etTRequestID, R.id.checkTRequestClick, "");
		assertEquals(training.getString(R.string.enter_request_number_msg), ShadowToast.getTextOfLatestToast());
		lookUp(page, R.id.etTRequestID, R.id.checkTRequestClick, "TR-1");
		String unknown = training.getString(R.string.request_not_exit_msg);
		waitUntil(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
		lookUp(page, R.id.etTRequestID, R.id.checkTRequestClick, "TR-7002");
		waitUntil(() -> text(page, R.id.tvTType).length() > 0);
		assertEquals("Certificate", text(page, R.id.tvTType));
		// The found training request's URL field shows the unknown_data string.
		assertEquals(training.getString(R.string.unknown_data), text(page, R.id.tvTRequestURl));
		// As in the division lookup, the repointed service URL turns the same known number into
		// the data_error_msg toast.
		Globals.WebServiceURL = "http://localhost:1/CouncilService/";
		lookUp(page, R.id.etTRequestID, R.id.checkTRequestClick, "TR-7002");
		String failed = training.getString(R.string.data_error_msg);
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}
}
