package calralia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import calralia.Globals.Globals;
import calralia.PublicActivities.Splash;
import calralia.android.R;
import stub.CouncilService;

/**
 * Runs the app as its launcher does, against the replacement web service of stubs/, which starts
 * once per test JVM on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void pointAtService() throws Exception {
		// Each test points the app at the stub before any screen starts a call.
		Globals.WebServiceURL = serviceUrl();
		// background work runs where it is started, so none of it outlives its test
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void noPasswordInUrls() {
		// The queries are copied out and cleared before the asserts, so a failing assert leaves
		// nothing behind for the next test.
		String[] queries = CouncilService.URL_QUERIES.toArray(new String[0]);
		CouncilService.URL_QUERIES.clear();
		for (String query : queries)
			assertFalse("a password stands in a URL: " + query, query.contains("Password"));
	}

	static String serviceUrl() throws Exception {
		// Locked on a class that every test class shares, so one JVM starts the service once; the
		// port is kept in a system property for the same reason.
		synchronized (System.class) {
			if (System.getProperty("council.port") == null)
				System.setProperty("council.port", String.valueOf(CouncilService
						.start("stubs/service/council-data.json", 0).getAddress().getPort()));
		}
		return "http://localhost:" + System.getProperty("council.port") + CouncilService.PATH;
	}

	/** Starts the launcher activity and lets its 2-second hand-over run; gives the next screen. */
	protected Activity startApp() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("calralia.android");
		Activity splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		// The splash hands over after 2 seconds, so idling that long lets it start the next
		// screen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return follow(splash);
	}

	/** The activity that follow opened last, for recreating it as a rotation does. */
	protected ActivityController<? extends Activity> followed;

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected Activity follow(Activity from) {
		// Null when the activity started nothing, which fails the assert below.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started by " + from, next);
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			// setup runs the screen through create, start and resume. The controller is kept so
			// that recreate can be called on it later.
			followed = Robolectric.buildActivity(type, next).setup();
			return followed.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, as the web service's answers arrive. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Up to 500 rounds of 20 ms, about 10 seconds, before failing.
		for (int i = 0; i < 500; i++) {
			// Idling first lets results already posted run before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Signs in from the public grid's sign-in tile; gives the screen that the sign-in opens. */
	protected Activity signIn(String user, String password, boolean remember) {
		// Tile 8 of the public grid is sign-in.
		Activity login = follow(tap(startApp(), 8));
		((TextView) login.findViewById(R.id.UserNameEditText)).setText(user);
		((TextView) login.findViewById(R.id.PasswordEditText)).setText(password);
		if (remember)
			login.findViewById(R.id.checkBox1).performClick();
		login.findViewById(R.id.button1).performClick();
		// Sign-in calls the service, so the test waits until the next screen has been started.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login);
	}

	/** Taps the grid tile at the position on the public grid. */
	protected static Activity tap(Activity grid, int position) {
		android.widget.GridView view = grid.findViewById(R.id.publicActivityGridView);
		// The position is passed as both position and id.
		view.performItemClick(view.getChildAt(position), position, position);
		return grid;
	}

	/** Signs the member in and taps the home grid's tile at the position. */
	protected Activity openService(String user, String password, int tile) {
		Activity home = signIn(user, password, false);
		android.widget.GridView grid = home.findViewById(R.id.gridview);
		// The position is passed as both position and id.
		grid.performItemClick(grid.getChildAt(tile), tile, tile);
		return follow(home);
	}

	/** Shows the service screen's page at the position; gives the view of its fragment. */
	protected static View page(Activity screen, int position) {
		// Selecting a tab moves the pager. Idling one second lets the page's fragment be created.
		screen.getActionBar().setSelectedNavigationItem(position);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Finds the page by the tag that FragmentPagerAdapter gives it; a page that was never
		// created gives null here.
		return ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/**
	 * Waits for the rows of the list on the service page, recreates the screen as a rotation does
	 * and gives how many rows the list holds then.
	 */
	protected int rowsAfterRecreation(int tile, int position, int rows) {
		android.widget.ListView list = page(openService("ahmad", "Pass1234", tile), position).findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		// Destroys and rebuilds the screen from its saved state, as a rotation does.
		followed.recreate();
		android.widget.ListView again = page(followed.get(), position).findViewById(android.R.id.list);
		waitUntil(() -> again.getAdapter() != null);
		return again.getAdapter().getCount();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
