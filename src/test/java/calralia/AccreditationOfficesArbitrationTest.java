/*
 * Drives the accreditation, offices and arbitration screens through sign-in against the
 * replacement web service, and checks what each page shows once its answer arrives. Member "ahmad"
 * has data for every page checked. Member "sara" has a certificate that is not ready, and no
 * office requests, arbitration applications or licence. Each test signs in anew through
 * openService and picks a page with page. It then polls with waitUntil, because answers reach the
 * views only as the main looper runs.
 */
package calralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import calralia.android.R;

public class AccreditationOfficesArbitrationTest extends AppTest {

	/**
	 * List pages keep their rows in the view with the platform's list id.
	 */
	private static ListView list(View page) {
		return page.findViewById(android.R.id.list);
	}

	@Test
	public void membershipPageShowsNumberTypeExpiryAndName() {
		View page = page(openService("ahmad", "Pass1234", 0), 0);
		// The membership answer arrives later, so the test waits for a filled number before it
		// checks anything.
		waitUntil(() -> text(page, R.id.membershipNumberText).length() > 0);

		assertEquals("10234", text(page, R.id.membershipNumberText));
		assertEquals("مهندس", text(page, R.id.membershipTypeText));
		assertEquals("06/30/2027", text(page, R.id.membershipExpiryDateText));
		assertEquals("أحمد علي الحربي", text(page, R.id.membershipFullNameText));
	}

	@Test
	public void membershipRequestPageShowsTheStageTitle() {
		View page = page(openService("ahmad", "Pass1234", 0), 1);
		waitUntil(() -> text(page, R.id.membershipStage).length() > 0);

		assertEquals("قيد المراجعة", text(page, R.id.membershipStage));
	}

	@Test
	public void certificatePageTellsWhetherTheCertificateIsReady() {
		// Two sign-ins, one per member, give the ready and the not-ready certificate texts.
		Activity ready = openService("ahmad", "Pass1234", 0);
		View page = page(ready, 2);
		waitUntil(() -> text(page, R.id.status).length() > 0);
		assertEquals(ready.getString(R.string.certificate_ready_to_print_out), text(page, R.id.status));

		Activity notReady = openService("sara", "Pass5678", 0);
		View other = page(notReady, 2);
		waitUntil(() -> text(other, R.id.status).length() > 0);
		assertEquals(notReady.getString(R.string.certificate_is_not_ready), text(other, R.id.status));
	}

	@Test
	public void invoicesPageAddsARowPerInvoiceUnderTheHeader() {
		View page = page(openService("ahmad", "Pass1234", 0), 3);
		TableLayout table = page.findViewById(R.id.myTableLayout);
		// Three children are the header row plus one row per invoice, so two invoices here.
		waitUntil(() -> table.getChildCount() == 3);

		// Cell 0 holds the amount and cell 3 the invoice number.
		TableRow first = (TableRow) table.getChildAt(1);
		assertEquals("600 ريال", text(first.getChildAt(0), R.id.cell));
		assertEquals("سليمة", text(first.getChildAt(1), R.id.cell));
		assertEquals("جديدة", text(first.getChildAt(2), R.id.cell));
		assertEquals("INV-2026-0412", text(first.getChildAt(3), R.id.cell));
		assertEquals("غير سليمة", text(((TableRow) table.getChildAt(2)).getChildAt(1), R.id.cell));
	}

	@Test
	public void permittedOfficesAskForTheNextPageAtTheEndOfTheListAndFadeTheFooter() {
		Activity offices = openService("ahmad", "Pass1234", 1);
		ListView list = list(page(offices, 0));
		waitUntil(() -> list.getAdapter().getCount() == 10);

		// Selecting row 9 brings the last row into view, which makes EndlessListView ask for more;
		// the list then grows from 10 to 13 rows.
		list.setSelection(9);
		waitUntil(() -> list.getAdapter().getCount() == 13);
		assertEquals("Engineering office 13",
				((calralia.Entities.OfficeInfo) list.getAdapter().getItem(12)).getName());
		// Idling lets the footer's hide, caused by scrolling down, take effect before the check.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, offices.findViewById(R.id.footer).getVisibility());
	}

	@Test
	public void officeRequestsListTheMembersRequests() {
		ListView list = list(page(openService("ahmad", "Pass1234", 1), 1));
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Idles once more so the list lays out its row views before getChildAt reads them.
		ShadowLooper.idleMainLooper();

		assertEquals("OR-5531", text(list.getChildAt(0), R.id.requestNumber));
		assertEquals("Under review", text(list.getChildAt(0), R.id.requestStatus));
	}

	@Test
	public void officeRequestsShowTheEmptyTextWhenTheMemberHasNone() {
		Activity offices = openService("sara", "Pass5678", 1);
		View page = page(offices, 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The progress bar going away marks the end of the request, after which the empty text
		// should show.
		waitUntil(() -> page.findViewById(R.id.requsetProgressBar).getVisibility() != View.VISIBLE);

		assertEquals(View.VISIBLE, page.findViewById(android.R.id.empty).getVisibility());
		assertEquals(offices.getString(R.string.there_is_no_application), text(page, android.R.id.empty));
	}

	@Test
	public void officeLicencesListTheMembersLicences() {
		View page = page(openService("ahmad", "Pass1234", 1), 2);
		// Waits for the adapter and for one laid-out row, since getChildAt reads views and not
		// adapter items.
		waitUntil(() -> list(page).getAdapter() != null && list(page).getChildCount() == 1);

		assertEquals("Alharbi Consulting", text(list(page).getChildAt(0), R.id.tvOfficeName));
		assertEquals("7781", text(list(page).getChildAt(0), R.id.tvLicenseNumber));
	}

	@Test
	public void officeLicencesAreListedOnceAfterTheScreenIsRecreated() {
		// Tile 1, page 2, one row expected before recreation; one row after it means the rows were
		// not added twice.
		assertEquals(1, rowsAfterRecreation(1, 2, 1));
	}

	@Test
	public void arbitratorsListTheServicesFirstPage() {
		ListView list = list(page(openService("ahmad", "Pass1234", 2), 0));
		waitUntil(() -> list.getAdapter().getCount() == 10);

		assertEquals("Arbitrator 1", ((calralia.Entities.ArbitrationInfo) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void arbitrationApplicationsArePagedAndShowTheEmptyTextWithoutAny() {
		ListView list = list(page(openService("ahmad", "Pass1234", 2), 1));
		// Ten rows on the first page, then two more after scrolling to row 9, so 12 in all.
		waitUntil(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		waitUntil(() -> list.getAdapter().getCount() == 12);

		Activity none = openService("sara", "Pass5678", 2);
		View page = page(none, 1);
		waitUntil(() -> page.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(none.getString(R.string.there_is_no_application), text(page, android.R.id.empty));
	}

	@Test
	public void arbitrationLicenceShowsTheMembersLicenceOrThatThereIsNone() {
		Activity licensed = openService("ahmad", "Pass1234", 2);
		View page = page(licensed, 2);
		// Waits until the container is visible, as the sign that the licence was shown.
		waitUntil(() -> page.findViewById(R.id.licenceContainer).getVisibility() == View.VISIBLE);
		assertEquals("ARB-3310", text(page, R.id.licenseNumber));
		assertEquals(licensed.getString(R.string.valid_permit_status), text(page, R.id.licenseStatus));

		View none = page(openService("sara", "Pass5678", 2), 2);
		waitUntil(() -> none.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
		// For a member with no licence, the empty text shows and the container stays hidden.
		assertTrue(none.findViewById(R.id.licenceContainer).getVisibility() != View.VISIBLE);
	}
}
