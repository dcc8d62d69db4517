/*
 * Robolectric tests that start each time from the launcher's main menu through Screens. They click
 * menu entries by their label strings and check either the intent started or the screen it opens.
 * Together they cover every menu target, the weather image, the info page's URL and title, and the
 * title-bar logo's way home. Each click's intent is read right after the click, so every result
 * belongs to that click.
 */
package at.renverex.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher entry; run alone, this is how the app is started here. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainMenuWhoseButtonsStartTheirScreens() throws Exception {
		Renverex menu = Screens.mainMenu();
		// Robolectric creates the manifest's application before the first activity. This checks
		// that it is RenverexApp and that its static preferences exist once the menu is up.
		assertTrue(RuntimeEnvironment.getApplication() instanceof RenverexApp);
		assertNotNull(RenverexApp.getPreferences());
		// Labels are looked up through string resources, so changing a label's text keeps these
		// lines valid. If two views show the same text, byText picks the first in view order.
		Screens.assertStarts(RenverexTabActivity.class, Screens.click(menu, R.string.menu_navigator));
		Screens.assertStarts(RenverexMap.class, Screens.click(menu, R.string.menu_card_stores));
		Screens.assertStarts(RenverexNews.class, Screens.click(menu, R.string.menu_news));
		Screens.assertStarts(RenverexWetter.class, Screens.click(menu, R.string.menu_wetter));
		Screens.assertStarts(RenverexInfo.class, Screens.click(menu, R.string.menu_kontakt));
		Screens.assertStarts(RenverexParking.class, Screens.click(menu, R.string.menu_parking));
		// The card-stores button opens the same map screen, marked by this boolean extra. The
		// false default makes a missing extra fail the test.
		assertTrue(Screens.click(menu, R.string.menu_card_stores).getBooleanExtra("at.renverex.renverex.RenverexMap.cardstores", false));
		// The directions button sends an implicit ACTION_VIEW intent with no component, so it is
		// checked by action and data rather than by assertStarts. The address stays unencoded in
		// the expected string.
		Intent maps = Screens.click(menu, R.string.menu_anfahrtsplan);
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("http://maps.google.com/maps?daddr=Beispielstra\u00dfe, 1020 Wien", maps.getDataString());
	}

	@Test
	public void weatherShowsItsImage() throws Exception {
		RenverexWetter wetter = Screens.open(Screens.click(Screens.mainMenu(), R.string.menu_wetter));
		// A non-null drawable shows that the image was set during setup, before any user action.
		assertNotNull(((ImageView) wetter.findViewById(R.id.praterwetter_imageview)).getDrawable());
	}

	@Test
	public void infoLoadsItsAddressUnderTheGivenOrDefaultTitle() throws Exception {
		Intent intent = Screens.click(Screens.mainMenu(), R.string.menu_kontakt);
		RenverexInfo info = Screens.open(intent);
		assertEquals("http://mobile-web.example/app/info.html",
				shadowOf((android.webkit.WebView) info.findViewById(R.id.praterinfo_webview)).getLastLoadedUrl());
		TextView title = (TextView) info.findViewById(R.id.textView1);
		// Without a TITLE extra, the screen falls back to the info string resource.
		assertEquals(info.getString(R.string.info), title.getText().toString());

		intent.putExtra("at.renverex.renverex.TITLE", "Kontakt");
		// The same intent, now with the extra, builds a second and separate activity instance.
		info = Screens.open(intent);
		assertEquals("Kontakt", ((TextView) info.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void homeButtonReturnsToMainMenu() throws Exception {
		Renverex menu = Screens.mainMenu();
		// Two screens stand in for every screen whose title bar carries the logo.
		for (int button : new int[] { R.string.menu_wetter, R.string.menu_parking }) {
			android.app.Activity screen = Screens.open(Screens.click(menu, button));
			Intent home = Screens.click(screen, screen.findViewById(R.id.titlebar_logo));
			Screens.assertStarts(Renverex.class, home);
			// CLEAR_TOP makes Android close the screens above the main menu in the back stack
			// instead of stacking another menu on them.
			assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}
}
