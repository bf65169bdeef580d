package calralia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the launcher activity under Robolectric with the replacement web service;
 * with -Dstart.user and -Dstart.password it signs in from the public grid. Prints the activity
 * reached and saves its screenshot to target/start.png. Not one of the tests (its name keeps it
 * out of their run).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("Web service: " + serviceUrl());
		String user = System.getProperty("start.user");
		// Without start.password the password is empty.
		Activity screen = user == null ? startApp() : signIn(user, System.getProperty("start.password", ""), false);
		System.out.println("Reached: " + screen.getClass().getName());

		View root = screen.getWindow().getDecorView();
		// The qualifiers give 360x640 dp at xhdpi, 720x1280 pixels for a full-screen decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Only NATIVE graphics mode draws real pixels into the bitmap.
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if target does not exist under the working directory.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
