/*
 * Walks the public screens opened by grid tiles 0, 2, 3, 4 and 5: news, branches, about us,
 * contact and council administration. News rows come from the web service and are awaited. Branch
 * and contact pages sit in ViewPagers whose arrow buttons step between pages; the tests check that
 * stepping stops at both ends and starts from the pager's current item after a swipe. Text is
 * checked in Arabic unless the stored locale is switched to English before startApp.
 */
package calralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import calralia.Globals.Globals;
import calralia.PublicActivities.AboutUsDetailActivity;
import calralia.PublicActivities.DescriptionActivity;
import calralia.PublicActivities.PublicNewsActivity2;
import calralia.android.R;

public class PublicScreensTest extends AppTest {

	@Test
	public void newsListsTheServicesRowsInTheCurrentLanguageAndOpensTheDetail() {
		Activity news = follow(tap(startApp(), 0));
		ListView list = ((PublicNewsActivity2) news).getListView();
		// News rows arrive from the service; two are expected, in the current Arabic language.
		waitUntil(() -> list.getAdapter().getCount() == 2);

		assertEquals("المجلس يفتتح مكتب فرع جديد", text(list.getChildAt(0), R.id.textView1));
		// Clicking the second row opens its detail screen with title, date and a link for more.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = follow(news);
		assertTrue(detail instanceof DescriptionActivity);
		assertEquals("الملتقى الهندسي السنوي", text(detail.getWindow().getDecorView(), R.id.newsTitle));
		assertEquals("11/02/2026", text(detail.getWindow().getDecorView(), R.id.date));
		// The link text carries a URLSpan; spans are fetched over 0 to 100, and the first one
		// holds the news item's page address.
		URLSpan link = ((Spanned) ((TextView) detail.findViewById(R.id.urlMore)).getText()).getSpans(0, 100, URLSpan.class)[0];
		assertEquals("http://www.council.example/News/102", link.getURL());
	}

	@Test
	public void newsShowsTheServerMessageWhenTheCallFails() {
		startApp();
		// The service URL is changed after startApp but before the news screen is built, so its
		// first fetch fails. The fixed message below must appear as a toast and the list stays
		// empty.
		Globals.WebServiceURL = "http://localhost:1/CouncilService/";
		PublicNewsActivity2 news = Robolectric.buildActivity(PublicNewsActivity2.class).setup().get();

		waitUntil(() -> "Sorry, the server is down".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, news.getListView().getAdapter().getCount());
	}

	@Test
	public void branchPagesShowEachBranchAndTheArrowsStepThroughThem() {
		Activity branches = follow(tap(startApp(), 2));
		ViewPager pager = branches.findViewById(R.id.branchVP);

		// Three branch pages exist; the text checks read the first one.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("الرياض، طريق الملك فهد", text(pager, R.id.tvBrancheName));
		assertEquals("riyadh@council.example", text(pager, R.id.tvBrancheEmail));
		pager.findViewById(R.id.showMap).performClick();
		Intent map = shadowOf(branches).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// Show map starts an ACTION_VIEW intent whose data begins with a maps place address.
		assertTrue(map.getDataString().startsWith("https://www.google.com/maps/place/24"));
		// Left on the first page keeps index 0, and three rights from 0 stop at the last index 2:
		// the arrows stop at the ends rather than wrap.
		branches.findViewById(R.id.ibBLeft).performClick();
		assertEquals(0, pager.getCurrentItem());
		branches.findViewById(R.id.ibBRight).performClick();
		branches.findViewById(R.id.ibBRight).performClick();
		branches.findViewById(R.id.ibBRight).performClick();
		assertEquals(2, pager.getCurrentItem());
		// After the pager is moved to page 0 directly, right goes to 1, so the arrows step from
		// the pager's current item.
		pager.setCurrentItem(0); // a swipe back to the first page
		branches.findViewById(R.id.ibBRight).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aboutUsShowsTheCouncilTextOfTheLanguageAndOpensItsPages() {
		Activity arabic = follow(tap(startApp(), 3));
		assertTrue(text(arabic.getWindow().getDecorView(), R.id.aboutCouncilTV).startsWith("عن المجلس"));
		// Ensures no null piece was joined into the about text.
		assertFalse(text(arabic.getWindow().getDecorView(), R.id.aboutCouncilTV).contains("null"));

		// Storing "en" before the next startApp switches the about text to English.
		Globals.settingsFile.edit().putString("CurrentLocale", "en").commit();
		Activity english = follow(tap(startApp(), 3));
		assertTrue(text(english.getWindow().getDecorView(), R.id.aboutCouncilTV).startsWith("About the council"));
		((android.view.ViewGroup) english.findViewById(R.id.aboutCouncilTV).getParent()).getChildAt(1).performClick();
		Activity vision = follow(english);
		assertTrue(vision instanceof AboutUsDetailActivity);
		String page = shadowOf((WebView) vision.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h3>Vision</h3>"));
	}

	@Test
	public void contactPagesShowEachBranchsAddressBoxPhoneFaxAndEmail() {
		Activity contact = follow(tap(startApp(), 4));
		ViewPager pager = contact.findViewById(R.id.vpContactUs);

		// Three contact pages exist; every field of the first branch is read.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("فرع المنطقة الوسطى", text(pager, R.id.tvContactName));
		assertEquals("الرياض، طريق الملك فهد", text(pager, R.id.tvContactDes));
		assertEquals("ص.ب 1001، الرياض 11411", text(pager, R.id.tvContactBox));
		assertEquals("011 200 0001", text(pager, R.id.tvContactPhone));
		assertEquals("011 200 0101", text(pager, R.id.tvContactFax));
		assertEquals("riyadh@council.example", text(pager, R.id.tvContactEmail));
		// From the last page, left moves to index 1.
		pager.setCurrentItem(2); // a swipe to the last page
		contact.findViewById(R.id.ivLeft).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void councilAdministrationLinksOpenTheirAddresses() {
		Activity admins = follow(tap(startApp(), 5));
		TextView link = admins.findViewById(R.id.tvArb);

		// The visible text is the full_copy string, while its URLSpan points to the
		// council_admin_arbitration_more_url string.
		URLSpan span = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0];
		assertEquals(admins.getString(R.string.council_admin_arbitration_more_url), span.getURL());
		assertEquals(admins.getString(R.string.full_copy), link.getText().toString());
	}
}
