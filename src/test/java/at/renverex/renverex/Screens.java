/*
 * Helpers that drive the app's screens under Robolectric as a user would. mainMenu builds
 * whichever activity the manifest's launch intent names. click presses a view and returns the
 * intent the press started, and open builds the activity that an explicit intent names. Tests
 * chain them as mainMenu, click, open, so each screen is reached through the app's own intents.
 * await pumps the main looper while background work finishes. serveWeb sets JVM-wide proxy
 * properties that later HTTP requests in the same JVM follow.
 */
package at.renverex.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import webstandin.WebStandIn;

/** Starts the app's screens the way a user reaches them. */
final class Screens {

	/** The launcher activity that the manifest names. */
	static Renverex mainMenu() throws ClassNotFoundException {
		// If the manifest declares no launcher activity, this intent is null and the next line
		// throws. If it names a class other than Renverex, the cast fails.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("at.renverex.renverex");
		Class<?> cls = Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views exist and can be clicked.
		return (Renverex) Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
	}

	/** Clicks the view showing the given text and returns the intent that it started. */
	static Intent click(Activity activity, int text) {
		return click(activity, byText(activity.getWindow().getDecorView(), activity.getString(text)));
	}

	/**
	 * Depth-first search in child-index order, returning the first TextView (subclasses such as
	 * Button included) whose text matches exactly. With no match it gives null, and click then
	 * throws a NullPointerException.
	 */
	private static View byText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = byText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * getNextStartedActivity takes an intent off the shadow's record of started activities, so a
	 * later call won't return it again. It gives null when the click started nothing.
	 */
	static Intent click(Activity activity, View view) {
		view.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// Only explicit intents work here; an implicit one, such as the menu's map link, has no
		// component and throws. A wrong T surfaces only as a ClassCastException where the caller
		// stores the result.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void assertStarts(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/** Runs the main looper until background work has posted what the condition waits for. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 10 s of wall-clock time. Each pass runs what is queued on
		// the main looper, so results posted from background threads become visible to done. The
		// assertion fails the test if time ran out.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the web stand-in on the given files and points this JVM's HTTP proxy at it. */
	static WebStandIn serveWeb(String root) throws IOException {
		// Port 0 lets the system choose a free port, read back through getPort. The caller owns
		// the server and must stop it.
		WebStandIn web = new WebStandIn(0, new File(root));
		// These properties stay set for the rest of the JVM, so later plain-http requests also go
		// to this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.getPort()));
		return web;
	}
}
