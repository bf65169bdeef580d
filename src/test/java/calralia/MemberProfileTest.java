/*
 * Covers the member's own screens: the profile card, contact update, QR verification, sign-out and
 * settings. Screens are reached by signing in and then tapping a home grid tile, tapping a profile
 * popup row through profileMenuRow, or building the activity directly after signIn has set
 * Globals.CurrentUser. Service results are awaited by polling toasts or view contents. Dialogs are
 * completed by clicking their buttons and idling the main looper so posted work runs before the
 * asserts. Globals.settingsFile is read back to see what the screens stored.
 */
package calralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import calralia.Globals.Globals;
import calralia.HomeActivity.ProfileMenuPopupActivity;
import calralia.HomeActivity.QRVerfication;
import calralia.HomeActivity.SettingsActivity;
import calralia.ProfileMenu.UpdateContact;
import calralia.PublicActivities.PublicActivity;
import calralia.ProfileMenu.ViewProfileActivity;
import calralia.android.R;

public class MemberProfileTest extends AppTest {

	/** Opens the profile menu from the footer of home and taps its row. */
	private Activity profileMenuRow(Activity home, int row) {
		((android.view.ViewGroup) home.findViewById(R.id.footer)).getChildAt(3).performClick();
		ProfileMenuPopupActivity menu = (ProfileMenuPopupActivity) follow(home);
		ListView rows = menu.getListView();
		// performItemClick is given the row's own view, so that row must already be laid out in
		// the popup list.
		rows.performItemClick(rows.getChildAt(row), row, row);
		return follow(menu);
	}

	@Test
	public void viewProfileShowsTheMembersCardFromTheService() {
		Activity home = signIn("ahmad", "Pass1234", false);
		GridView grid = home.findViewById(R.id.gridview);
		// Tile 7 of the home grid opens the profile card.
		grid.performItemClick(grid.getChildAt(7), 7, 7);
		Activity profile = follow(home);
		View card = profile.getWindow().getDecorView();
		ImageView photo = profile.findViewById(R.id.ivPersonalPicture);

		assertTrue(profile instanceof ViewProfileActivity);
		// The photo becomes a BitmapDrawable only once the image is loaded, and the name only once
		// the profile data is bound; both are awaited together.
		waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && text(card, R.id.tvNameEn).length() > 0);
		// The membership line is the membership_num label followed directly by the number, with no
		// separator.
		assertEquals(profile.getString(R.string.membership_num) + "10234", text(card, R.id.tvMembership));
		assertEquals("Ahmad Ali Alharbi", text(card, R.id.tvNameEn));
		assertEquals("Engineer", text(card, R.id.tvNamePositionEn));
		assertEquals("Civil Engineering", text(card, R.id.tvPositionEn));
		assertEquals("06/30/2027", text(card, R.id.tvValidDate));
		// The position icon is checked by the resource it was created from, e_green.
		assertEquals(R.drawable.e_green, shadowOf(((ImageView) profile.findViewById(R.id.ivPositionPicture)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void updateContactSendsValidValuesAndTheServiceKeepsThem() {
		Activity update = profileMenuRow(signIn("khalid", "Pass9012", false), 1);
		assertTrue(update instanceof UpdateContact);
		// This member's email starts empty, so the form opens with a blank email field.
		assertEquals("", text(update.getWindow().getDecorView(), R.id.etEmail));

		((TextView) update.findViewById(R.id.etEmail)).setText("khalid@example.com");
		((TextView) update.findViewById(R.id.etMobile)).setText("0509876543");
		update.findViewById(R.id.btUpdateContent).performClick();

		String done = update.getString(R.string.successfull_update_message);
		waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		// After success the new mobile number is in the settings file. Signing in again reads both
		// values back from the service, showing the service stored them.
		assertEquals("0509876543", Globals.settingsFile.getString("MobileNumber", ""));
		signIn("khalid", "Pass9012", false);
		assertEquals("khalid@example.com", Globals.CurrentUser.Email);
		assertEquals("0509876543", Globals.CurrentUser.MobileNumber);
	}

	@Test
	public void updateContactChecksEachFieldAndReportsARefusal() {
		signIn("sara", "Pass5678", false);
		UpdateContact update = Robolectric.buildActivity(UpdateContact.class).setup().get();
		TextView email = update.findViewById(R.id.etEmail), mobile = update.findViewById(R.id.etMobile);
		// Each case is email, mobile and the name of the expected string resource, resolved by
		// getIdentifier, in this order: empty email, malformed email, empty mobile, short mobile.
		// The progress bar staying invisible shows validation stops before any request.
		String[][] cases = { { "", "0557654321", "empty_input_field_msg" }, { "sara@", "0557654321", "invalid_email_address" },
				{ "sara@example.com", "", "empty_input_field_msg" }, { "sara@example.com", "12345", "invalid_phone_number" } };
		for (String[] c : cases) {
			email.setText(c[0]);
			mobile.setText(c[1]);
			update.findViewById(R.id.btUpdateContent).performClick();
			assertEquals(c[2], update.getString(update.getResources().getIdentifier(c[2], "string", "calralia.android")),
					ShadowToast.getTextOfLatestToast());
			assertEquals(View.INVISIBLE, update.findViewById(R.id.progressBar1).getVisibility());
		}

		// Changing the current user name makes the service refuse the update. The refusal toast is
		// awaited, and the stored email stays the one saved at sign-in.
		Globals.CurrentUser.UserName = "nobody";
		email.setText("nobody@example.com");
		mobile.setText("+966551112222");
		update.findViewById(R.id.btUpdateContent).performClick();
		String refused = update.getString(R.string.un_successfull_update_message);
		waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("sara@example.com", Globals.settingsFile.getString("Email", ""));
	}

	@Test
	public void qrVerificationLoadsTheMembersPageAndHidesTheProgressWhenItEnds() {
		Activity qr = profileMenuRow(signIn("ahmad", "Pass1234", false), 2);
		WebView web = qr.findViewById(R.id.qrWebView);

		assertTrue(qr instanceof QRVerfication);
		// The loaded page address carries the member's membership number as its Id.
		assertEquals("https://eservices.example/Pages/QrVerify.aspx?Id=10234", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, qr.findViewById(R.id.progressBar).getVisibility());
		// onPageFinished is called by hand on the shadow's WebViewClient, since no page actually
		// loads here; that call is what hides the progress bar.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, qr.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void signOutFromTheQrScreenClosesTheSignedInScreens() {
		Activity qr = profileMenuRow(signIn("ahmad", "Pass1234", false), 2);
		qr.findViewById(R.id.open_drawer).performClick();
		ListActivity menu = (ListActivity) follow(qr);
		// Row 7 of the main menu signs out. The next intent targets PublicActivity with
		// FLAG_ACTIVITY_CLEAR_TASK, which removes the screens below it.
		menu.getListView().performItemClick(menu.getListView().getChildAt(7), 7, 7);

		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(PublicActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void settingsCancelKeepsTheLanguageAndExitClosesTheApp() {
		startApp();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		settings.findViewById(R.id.english).performClick();
		settings.findViewById(R.id.save).performClick();
		// Choosing English and then cancelling the confirmation must leave CurrentLocale at its
		// "ar" default and keep settings open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs whatever the dialog click posted before the checks read its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ar", Globals.settingsFile.getString("CurrentLocale", "ar"));
		assertFalse(settings.isFinishing());

		// The footer's logout button asks to exit, and confirming finishes the settings activity.
		settings.findViewById(R.id.footer).findViewById(R.id.bn_logout).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
	}
}
