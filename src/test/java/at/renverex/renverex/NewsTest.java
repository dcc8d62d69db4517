package at.renverex.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import at.renverex.renverex.data.TamtHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import webstandin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private static boolean feedDone(RenverexNews news) throws Exception {
		// The screen's feed download task is read through reflection; its FINISHED status marks
		// the end of the download.
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) TamtListActivity.class.getDeclaredField("feedDownloader").get(news);
		return task.getStatus() == AsyncTask.Status.FINISHED;
	}

	private static boolean thumbnailsShown(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A null adapter means the feed is not shown yet, so the method returns false.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (((ImageView) adapter.getView(i, null, list).findViewById(R.id.tamtThumbnail)).getDrawable() == null) {
				return false;
			}
		}
		return adapter != null;
	}

	@Test
	public void newsListsTheFeedAndOpensAnItem() throws Exception {
		Renverex menu = Screens.mainMenu();
		WebStandIn web = Screens.serveWeb("stubs/web/files");
		RenverexNews news;
		try {
			news = Screens.open(Screens.click(menu, R.string.menu_news));
			final ListView list = news.getListView();
			Screens.await(() -> thumbnailsShown(list));
		} finally {
			web.stop();
		}
		ListView list = news.getListView();
		String[] titles = { "Saisonstart im Park", "Neue Achterbahn", "Feuerwerk" };
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tamtName)).getText().toString());
		}
		assertEquals("Die Wilde Maus fährt jetzt mit neuen Wagen.",
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tamtText)).getText().toString());
		// a recycled row whose image is not fetched yet shows no earlier image
		HashMap<String, Object> unfetched = new HashMap<String, Object>();
		unfetched.put("image", "http://news.example/thumbs/none.png");
		RenverexApp.getTamtList().add(unfetched);
		// Row 0's view is passed back as convertView for the added fourth entry.
		View recycled = list.getAdapter().getView(3, list.getAdapter().getView(0, null, list), list);
		assertNull(((ImageView) recycled.findViewById(R.id.tamtThumbnail)).getDrawable());
		// The extra entry is removed so the kept list again matches the feed.
		RenverexApp.getTamtList().remove(unfetched);

		list.performItemClick(null, 2, 2);
		Intent info = shadowOf(news).getNextStartedActivity();
		Screens.assertStarts(RenverexInfo.class, info);
		// Tapping row 2 opens the info screen with that item's URL and the news title.
		assertEquals("http://news.example/en/news/feuerwerk.html", info.getStringExtra("at.renverex.renverex.URL"));
		assertEquals(news.getString(R.string.news), info.getStringExtra("at.renverex.renverex.TITLE"));

		Intent home = Screens.click(news, news.findViewById(R.id.titlebar_logo));
		Screens.assertStarts(Renverex.class, home);
		// The logo returns to the main menu with CLEAR_TOP set.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// the stand-in is gone: the kept list shows without a download
		RenverexNews again = Screens.open(Screens.click(menu, R.string.menu_news));
		assertEquals(3, again.getListView().getAdapter().getCount());
		assertNull(TamtListActivity.class.getDeclaredField("feedDownloader").get(again));
	}

	@Test
	public void feedShowsWhenThumbnailsReportFirstOrTheUserLeftWhileItWaited() throws Exception {
		RenverexApp.getTamtList().clear();
		Intent open = Screens.click(Screens.mainMenu(), R.string.menu_news);
		WebStandIn web = Screens.serveWeb("stubs/web/files");
		try {
			// each task runs at once, so thumbnails report before the feed's result is shown
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			assertEquals(3, Screens.<RenverexNews>open(open).getListView().getAdapter().getCount());

			RenverexApp.getTamtList().clear();
			// This executor only collects tasks and never runs them, so nothing starts while the
			// screen is set up and then paused.
			ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
			ActivityController<RenverexNews> news = Robolectric.buildActivity(RenverexNews.class, open).setup();
			news.pause();
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			// After resume, with tasks running at once again, the list shows three rows even
			// though the tasks queued earlier never ran.
			news.resume();
			ShadowLooper.idleMainLooper();
			assertEquals(3, news.get().getListView().getAdapter().getCount());
		} finally {
			web.stop();
		}
	}

	@Test
	public void missingFeedLeavesTheListEmpty() throws Exception {
		RenverexApp.getTamtList().clear();
		// Only a subfolder of the stubs is served, so the feed request finds nothing there.
		WebStandIn web = Screens.serveWeb("stubs/web/files/media.example");
		try {
			final RenverexNews news = Screens.open(Screens.click(Screens.mainMenu(), R.string.menu_news));
			Screens.await(() -> {
				try {
					return feedDone(news);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			// After the task has finished, no adapter is set and the shared list stays empty.
			assertNull(news.getListView().getAdapter());
			assertTrue(RenverexApp.getTamtList().isEmpty());
		} finally {
			web.stop();
		}
	}

	@Test
	public void tamtHandlerReadsEveryItemIntoTheGivenList() throws Exception {
		String feed = "<tamt><html_text><textfield>A</textfield><textarea>a</textarea><date>1</date>"
				+ "<image>http://x/a.png</image><url>http://x/a</url></html_text>"
				+ "<html_text><textfield>B</textfield><image>http://x/b.png</image></html_text></tamt>";
		ArrayList<HashMap<String, Object>> given = new ArrayList<HashMap<String, Object>>();
		// The given list starts with one empty entry; the loop then runs once with this list and
		// once with null.
		given.add(new HashMap<String, Object>());
		for (ArrayList<HashMap<String, Object>> start : Arrays.asList(given, null)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			TamtHandler handler = new TamtHandler(start);
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(feed)));
			ArrayList<HashMap<String, Object>> items = handler.getList();
			assertNotNull(items);
			if (start != null) {
				// A given list comes back as the same object, yet the size check below shows that
				// only the two parsed items remain in it.
				assertSame(given, items);
			}
			assertEquals(2, items.size());
			HashMap<String, Object> first = items.get(0);
			assertEquals("A", first.get("textfield"));
			assertEquals("a", first.get("textarea"));
			assertEquals("1", first.get("date"));
			assertEquals("http://x/a", first.get("url"));
			assertEquals("B", items.get(1).get("textfield"));
			// A tag missing from an item leaves no key in its map.
			assertNull(items.get(1).get("url"));
			// The image URLs are also collected in document order into a separate thumbnail list.
			assertEquals(Arrays.asList("http://x/a.png", "http://x/b.png"), handler.getThumbList());
		}
	}
}
