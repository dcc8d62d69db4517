/*
 * Robolectric tests for the navigator and the data shown in its tabs. Helpers open the main menu,
 * follow the navigator entry and read the intent behind a tab or a list row, so other test classes
 * reach the attractions list (tab 0), the restaurants list (tab 1) and the plan (tab 2) the same
 * way. The tests cover list rows and thumbnails, switching between list kinds, the detail screen
 * and its cached image, the JSON splitting in DataUtil, and the toast shown for broken JSON.
 */
package at.renverex.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import at.renverex.renverex.data.DataUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webstandin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

	private static Intent tab(TabHost tabs, int index) {
		// The tab is made current first because the shadow only reports the current tab's content
		// intent.
		tabs.setCurrentTab(index);
		return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
	}

	/** The screen that the navigator's tab at the given index opens. */
	static <T extends Activity> T navigatorTab(int index) throws Exception {
		RenverexTabActivity navigator = Screens.open(Screens.click(Screens.mainMenu(), R.string.menu_navigator));
		// The tab's content intent is then started as a screen of its own.
		return Screens.open(tab(navigator.getTabHost(), index));
	}

	/** A list as the navigator's attractions or restaurants tab opens it. */
	static RenverexList list(boolean gastro) throws Exception {
		return navigatorTab(gastro ? 1 : 0);
	}

	/** The intent that a tap on a list row starts. */
	static Intent rowIntent(boolean gastro, int row) throws Exception {
		RenverexList list = list(gastro);
		ListView view = list.getListView();
		// The row index is passed as both the position and the id.
		view.performItemClick(null, row, row);
		// The intent the row tap started, taken from the list's shadow; the caller opens it.
		return shadowOf(list).getNextStartedActivity();
	}

	private static void assertRows(ListView view, String... names) {
		ListAdapter adapter = view.getAdapter();
		assertEquals(names.length, adapter.getCount());
		for (int i = 0; i < names.length; i++) {
			View row = adapter.getView(i, null, view);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.placeName)).getText().toString());
			String foto = (String) ((HashMap<?, ?>) adapter.getItem(i)).get("Foto");
			// getIdentifier returns 0 for an unknown name, so the next check requires a drawable
			// named thumb_ plus the entry's Foto value.
			int thumb = view.getResources().getIdentifier("thumb_" + foto, "drawable", "at.renverex.renverex");
			assertTrue(thumb != 0);
			// The row's thumbnail has to be built from exactly that resource.
			assertEquals(thumb, shadowOf(((ImageView) row.findViewById(R.id.placeThumbnail)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void navigatorHasListRestaurantAndMapTabsAndOpensOnTheMap() throws Exception {
		RenverexTabActivity navigator = Screens.open(Screens.click(Screens.mainMenu(), R.string.menu_navigator));
		TabHost tabs = navigator.getTabHost();
		// The navigator opens on tab 2, the plan.
		assertEquals(2, tabs.getCurrentTab());
		// the tag that a recreated navigator restores finds the map tab
		Screens.assertStarts(RenverexMap.class, shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent());
		Intent map = tab(tabs, 2);
		Screens.assertStarts(RenverexMap.class, map);
		assertTrue(map.hasExtra("at.renverex.renverex.RenverexMap.cardstores"));
		// The plan tab asks for the ordinary plan and not for card stores; the default of true
		// makes sure the extra's own false value is what is read.
		assertFalse(map.getBooleanExtra("at.renverex.renverex.RenverexMap.cardstores", true));
		Screens.assertStarts(RenverexList.class, tab(tabs, 0));
		assertFalse(tab(tabs, 0).getBooleanExtra("at.renverex.renverex.Gastro", false));
		Screens.assertStarts(RenverexList.class, tab(tabs, 1));
		assertTrue(tab(tabs, 1).getBooleanExtra("at.renverex.renverex.Gastro", false));
	}

	@Test
	public void attractionsListSwitchesToRestaurantsAndBackAndOpensTheMap() throws Exception {
		RenverexList list = list(false);
		assertRows(list.getListView(), "Riesenrad", "Wilde Maus", "Praterturm", "Geisterschloss");
		// The list switches its rows in place when the restaurants and attractions buttons are
		// clicked.
		Screens.click(list, R.string.restaurants);
		assertRows(list.getListView(), "Schweizerhaus", "XXL Restaurant", "Pratergarten");
		Screens.click(list, R.string.attraktionen);
		assertRows(list.getListView(), "Riesenrad", "Wilde Maus", "Praterturm", "Geisterschloss");
		Screens.assertStarts(RenverexMap.class, Screens.click(list, R.string.karte));
	}

	@Test
	public void restaurantsTabListsTheGastroEntries() throws Exception {
		assertRows(list(true).getListView(), "Schweizerhaus", "XXL Restaurant", "Pratergarten");
	}

	private static String text(RenverexDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheEntryWithLinkVideoFetchedImageAndMapButton() throws Exception {
		WebStandIn web = Screens.serveWeb("stubs/web/files");
		try {
			Intent intent = rowIntent(false, 0);
			Screens.assertStarts(RenverexDetail.class, intent);
			final RenverexDetail detail = Screens.open(intent);
			assertEquals("Riesenrad", text(detail, R.id.praterdetail_name));
			assertTrue(text(detail, R.id.praterdetail_beschreibung).startsWith("Das Riesenrad"));
			assertEquals(View.VISIBLE, detail.findViewById(R.id.praterdetail_link_layout).getVisibility());
			assertEquals(View.GONE, detail.findViewById(R.id.praterdetail_video_layout).getVisibility());
			Intent link = Screens.click(detail, detail.findViewById(R.id.praterdetail_link));
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http://riesenrad.example/", link.getDataString());

			final ImageView image = (ImageView) detail.findViewById(R.id.praterdetail_imageview);
			final Drawable thumbnail = image.getDrawable();
			// At first the detail shows the bundled thumbnail; the test then waits until a fetched
			// image replaces it.
			assertEquals(R.drawable.thumb_090_riesenrad, shadowOf(thumbnail).getCreatedFromResId());
			Screens.await(() -> image.getDrawable() != thumbnail);
			Bitmap fetched = ((BitmapDrawable) image.getDrawable()).getBitmap();
			// The shown bitmap is the same object as the one in the local cache for that image's
			// URL.
			assertSame(fetched, DataUtil.getLocalBitmap(DataUtil.getBitmapUrl("090_riesenrad")));
			web.stop();
			RenverexDetail again = Screens.open(intent);
			assertSame(fetched, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.praterdetail_imageview)).getDrawable()).getBitmap());

			Intent map = Screens.click(detail, R.string.praterdetail_mapbutton);
			Screens.assertStarts(RenverexMap.class, map);
			assertTrue(map.getBooleanExtra("at.renverex.renverex.RenverexDetail.ShowAttraktion", false));
			// The map intent carries over the row's X and Y unchanged; the different defaults make
			// a missing extra fail.
			assertEquals(intent.getFloatExtra(RenverexDetail.X, -1), map.getFloatExtra(RenverexDetail.X, 0), 0);
			assertEquals(intent.getFloatExtra(RenverexDetail.Y, -1), map.getFloatExtra(RenverexDetail.Y, 0), 0);
		} finally {
			web.stop();
		}

		// Row 1 has a video link, and row 2 has neither a web link nor a video.
		RenverexDetail video = Screens.open(rowIntent(false, 1));
		assertEquals(View.VISIBLE, video.findViewById(R.id.praterdetail_video_layout).getVisibility());
		assertEquals(video.getString(R.string.youtube), text(video, R.id.praterdetail_video));
		assertEquals("http://www.youtube.com/watch?v=renverex01",
				Screens.click(video, video.findViewById(R.id.praterdetail_video)).getDataString());
		RenverexDetail plain = Screens.open(rowIntent(false, 2));
		assertEquals(View.GONE, plain.findViewById(R.id.praterdetail_link_layout).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.praterdetail_video_layout).getVisibility());
	}

	@Test
	public void dataUtilScalesAndSplitsEntries() throws Exception {
		String json = "[{\"X\":\"100\",\"Y\":\"100\",\"Bezeichnung\":\"A\",\"Gastro\":\"\",\"Pratercard\":\"X\"},"
				+ "{\"X\":\"8\",\"Bezeichnung\":\"G\",\"Gastro\":\"X\",\"Pratercard\":\"X\"},"
				+ "{\"Y\":\"4\",\"Bezeichnung\":\"B\",\"Gastro\":\"\",\"Pratercard\":\"\"}]";
		ArrayList<HashMap<String, Object>> attraktionen = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> gastro = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> cardStores = new ArrayList<HashMap<String, Object>>();
		DataUtil.fillListsFromJSON(new ByteArrayInputStream(json.getBytes("UTF-8")), attraktionen, gastro, cardStores);
		assertEquals(2, attraktionen.size());
		assertEquals(1, gastro.size());
		assertEquals(2, cardStores.size());
		HashMap<String, Object> a = attraktionen.get(0);
		// X 100 becomes 75 and Y 100 becomes 982.
		assertEquals(75f, (Float) a.get("X"), 0);
		assertEquals(982f, (Float) a.get("Y"), 0);
		// The tap box spans 20 either side of the scaled point: 75±20 and 982±20.
		assertEquals(new RectF(55, 962, 95, 1002), a.get("Rect"));
		// A gastro card store is the very same map object in both lists.
		assertSame(gastro.get(0), cardStores.get(1));
		// a missing coordinate gives 0 for the box, not the previous entry's value
		assertEquals(new RectF(-20, 1054 - 20, 20, 1054 + 20), attraktionen.get(1).get("Rect"));
		try {
			// Truncated JSON is passed on to the caller as a JSONException.
			DataUtil.fillListsFromJSON(new ByteArrayInputStream("[{".getBytes("UTF-8")), attraktionen, gastro, cardStores);
			throw new AssertionError("broken JSON was read");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void brokenJsonShowsTheErrorToast() throws Exception {
		Renverex menu = Screens.mainMenu();
		final Context app = menu.getApplicationContext();
		final Resources res = app.getResources();
		Field ctx = RenverexApp.class.getDeclaredField("ctx");
		ctx.setAccessible(true);
		// RenverexApp's static ctx is swapped through reflection for a wrapper whose resources
		// return a truncated JSON stream for any raw resource.
		ctx.set(null, new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new ByteArrayInputStream("[{\"X\":".getBytes());
					}
				};
			}
		});
		// The cached lists are cleared so that opening the list loads the data again and reaches
		// the broken stream.
		RenverexApp.getListattraktionen().clear();
		RenverexApp.getListgastro().clear();
		RenverexApp.getListcardstores().clear();
		try {
			RenverexList list = Screens.open(new Intent(menu, RenverexList.class));
			assertEquals(list.getString(R.string.error_json), ShadowToast.getTextOfLatestToast());
			assertEquals(0, list.getListView().getAdapter().getCount());
		} finally {
			// The real context is put back so code running later reads the real resources.
			ctx.set(null, app);
		}
	}
}
