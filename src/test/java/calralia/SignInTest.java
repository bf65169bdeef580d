/*
 * Covers signing in: a right password reaching home with the member's data, a wrong one staying on
 * the sign-in screen, remember-me skipping the public grid on the next start, a home tile starting
 * its service, and sign-out from the main menu. signIn's last argument is the remember-me choice,
 * seen through SavedPassword in Globals.settingsFile.
 */
package calralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import calralia.Globals.Globals;
import calralia.HomeActivity.CustomHomeActivity2;
import calralia.HomeActivity.MainMenuPopupActivity;
import calralia.PublicActivities.Login;
import calralia.PublicActivities.PublicActivity;
import calralia.android.R;
import calralia.arbitrationservices.ArbitrationServicesActivity;

public class SignInTest extends AppTest {

	@Test
	public void rightPasswordOpensHomeWithTheMembersData() {
		Activity home = signIn("ahmad", "Pass1234", false);

		assertTrue(home instanceof CustomHomeActivity2);
		assertEquals(10234, Globals.CurrentUser.MembershipNumber);
		assertEquals("ahmad@example.com", Globals.settingsFile.getString("Email", ""));
		// Without remember-me, SavedPassword is stored as false; it is read with true as the
		// default, so the false value proves it was written.
		assertFalse(Globals.settingsFile.getBoolean("SavedPassword", true));
	}

	@Test
	public void wrongPasswordShowsItsMessageAndStaysOnSignIn() {
		Activity login = follow(tap(startApp(), 8));
		((android.widget.TextView) login.findViewById(R.id.UserNameEditText)).setText("ahmad");
		((android.widget.TextView) login.findViewById(R.id.PasswordEditText)).setText("wrong");
		login.findViewById(R.id.button1).performClick();

		String message = login.getString(R.string.wrong_input_user_info);
		// The wrong-password toast is awaited, and the sign-in screen must remain and not be
		// finishing.
		waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login instanceof Login);
		assertFalse(login.isFinishing());
	}

	@Test
	public void rememberMeMakesTheNextStartGoStraightHome() {
		signIn("sara", "Pass5678", true);
		// With remember-me, no stored setting holds the password as plain text.
		assertFalse(Globals.settingsFile.getAll().containsValue("Pass5678"));

		// The next start goes straight to home and loads the remembered member from the service.
		Activity next = startApp();

		assertTrue(next instanceof CustomHomeActivity2);
		assertEquals("sara", Globals.CurrentUser.UserName);
		assertEquals(10567, Globals.CurrentUser.MembershipNumber);
	}

	@Test
	public void homeTileOpensItsServiceScreen() {
		Activity home = signIn("ahmad", "Pass1234", false);
		GridView grid = home.findViewById(R.id.gridview);

		// Tile 2 of the eight home tiles starts the arbitration services screen.
		grid.performItemClick(grid.getChildAt(2), 2, 2);

		assertEquals(8, grid.getAdapter().getCount());
		assertEquals(ArbitrationServicesActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signOutFromTheMainMenuForgetsThePasswordAndShowsThePublicGrid() {
		Activity home = signIn("ahmad", "Pass1234", true);
		home.findViewById(R.id.open_drawer).performClick();
		// The drawer is started for a result. The menu is built from that same intent so its
		// result can be handed back to home through receiveResult, after which home starts the
		// public grid and finishes.
		Intent menuIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		MainMenuPopupActivity menu = org.robolectric.Robolectric.buildActivity(MainMenuPopupActivity.class, menuIntent).setup().get();
		ListView rows = menu.getListView();

		// Row 7 of the eight menu rows signs out.
		rows.performItemClick(rows.getChildAt(7), 7, 7);
		shadowOf(home).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());

		assertEquals(8, rows.getAdapter().getCount());
		// Signing out leaves SavedPassword false even though sign-in asked to remember the
		// password.
		assertFalse(Globals.settingsFile.getBoolean("SavedPassword", true));
		assertTrue(follow(home) instanceof PublicActivity);
		assertTrue(home.isFinishing());
	}
}
