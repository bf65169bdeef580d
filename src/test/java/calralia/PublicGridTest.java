/*
 * Checks the public side from a first launch: the stored defaults, the ten-tile public grid, tile
 * navigation, the empty sign-in check and switching language. startApp returns the launched
 * screen, and tap and follow move from a tile to the screen it opens. The locale stored in
 * Globals.settingsFile decides the strings and layout direction on the next startApp.
 */
package calralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import calralia.Globals.Globals;
import calralia.PublicActivities.Login;
import calralia.PublicActivities.PublicActivity;
import calralia.PublicActivities.PublicNewsActivity2;
import calralia.PublicActivities.Splash;
import calralia.android.R;

public class PublicGridTest extends AppTest {

	@Test
	public void firstLaunchStoresDefaultsAndOpensThePublicGrid() {
		Activity grid = startApp();

		assertTrue(grid instanceof PublicActivity);
		SharedPreferences settings = grid.getSharedPreferences("settingsFile", Activity.MODE_PRIVATE);
		// Both flags are read with true as the default, so reading false proves each was written.
		assertFalse(settings.getBoolean("FirstLaunch", true));
		assertFalse(settings.getBoolean("SavedPassword", true));
		// Only the length of premitDate is compared with the MM/dd/yyyy pattern (10 characters),
		// so the stored date has that form whatever its day.
		assertEquals("MM/dd/yyyy".length(), settings.getString("premitDate", "").length());
		assertEquals(10, ((GridView) grid.findViewById(R.id.publicActivityGridView)).getAdapter().getCount());
		// Arabic is the language before any choice, so the first public title is the Arabic news
		// string.
		assertEquals("الأخبار", grid.getResources().getStringArray(R.array.public_services_titles)[0]);
	}

	@Test
	public void gridTilesOpenTheirScreens() {
		Activity grid = startApp();

		assertTrue(follow(tap(grid, 0)) instanceof PublicNewsActivity2);
		assertTrue(follow(tap(grid, 8)) instanceof Login);
		// After the news tile and then the sign-in tile, the grid activity is finishing.
		assertTrue(grid.isFinishing());
	}

	@Test
	public void signInWithAnEmptyFieldShowsTheEmptyFieldMessage() {
		Activity login = follow(tap(startApp(), 8));

		// With both fields left empty, the sign-in button only shows the empty-field toast and the
		// screen stays open.
		login.findViewById(R.id.button1).performClick();

		assertEquals(login.getString(R.string.empty_input_field_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void languagePopupSavesTheChoiceAndRestartsFromTheLauncher() {
		Activity grid = startApp();
		assertEquals(View.LAYOUT_DIRECTION_RTL, grid.findViewById(android.R.id.content).getLayoutDirection());
		((ViewGroup) grid.findViewById(R.id.footer)).getChildAt(0).performClick();
		Activity popup = follow(grid);

		popup.findViewById(R.id.english).performClick();
		popup.findViewById(R.id.save).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming applies the choice. Idling the looper lets posted work finish before the
		// checks that "en" was stored and that Splash was started.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("en", Globals.settingsFile.getString("CurrentLocale", "ar"));
		assertEquals(Splash.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		// A fresh start reads the stored "en", giving English titles and a left-to-right layout.
		Activity english = startApp();
		assertEquals("News", english.getResources().getStringArray(R.array.public_services_titles)[0]);
		assertEquals(View.LAYOUT_DIRECTION_LTR, english.findViewById(android.R.id.content).getLayoutDirection());
	}
}
