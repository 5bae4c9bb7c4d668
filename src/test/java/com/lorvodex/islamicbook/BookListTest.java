/*
 * Checks the behaviour of the launched book list activity with Robolectric against the three
 * sample books. Each test starts from the activity LaunchedApp has already set up, acts on views
 * by id, and then checks the displayed titles in order, the state of views and the database, or
 * what a second launch restores. Persistence across starts is tested by launching the manifest's
 * launcher activity again through AppStart.launch and reading that new instance.
 */
package com.lorvodex.islamicbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ToggleButton;

import com.lorvodex.islamicbook.helper.DatabaseHandler;
import com.lorvodex.islamicbook.utils.Constant;
import com.lorvodex.islamicbook.widget.ProgressWheel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class BookListTest extends LaunchedApp {

	/**
	 * The expected order when sorting by author, which is the default on a first start.
	 */
	private static final String[] BY_AUTHOR = { "Stories of the Prophets", "Book of Fasting",
			"Lessons of Hadith" };

	@Test
	public void firstStartFetchesStoresAndShowsCatalogueByAuthor() throws Exception {
		assertEquals(Arrays.asList(BY_AUTHOR), titles());
		// Three stored rows show that the fetched catalogue was written to the database, not only
		// displayed.
		assertEquals(3, new DatabaseHandler(activity).getAllBooks().size());
		assertEquals("Abdul Karim", AppStart.text(row(0), R.id.authorname));
		// The row text joins the page count with the listed size, here 2 pages and 6KB.
		assertEquals("2 Pages (6KB)", AppStart.text(row(0), R.id.pdfPages));
		assertTrue(((CheckedTextView) activity.findViewById(R.id.text_by_aurthor)).isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void wheelShowsWhileTheCatalogueIsFetched() throws Exception {
		// Empty tables make the next activity fetch again, so its wheel stays visible until that
		// fetch ends.
		new DatabaseHandler(activity).resetTables();
		SMIslamicBookListActivity second = Robolectric.buildActivity(
				SMIslamicBookListActivity.class).create().get();
		ProgressWheel wheel = (ProgressWheel) second.findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, wheel.getVisibility());
		waitUntil(() -> wheel.getVisibility() == View.GONE);
		assertEquals(3, second.bookAdapter.getCount());
	}

	@Test
	public void pullToRefreshAddsNewBooksUpdatesChangedOnesAndKeepsTheSort() throws Exception {
		// Switching to title order first means the new book and the renamed book must be sorted
		// into place after the refresh.
		activity.menu.toggle();
		click(R.id.text_by_title);
		Path catalogue = books.toPath().resolve("catalogue.tsv");
		// Renames one book and appends a fourth line in the catalogue's tab-separated layout, so
		// the next load sees both changes.
		String lines = new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8)
				.replace("Lessons of Hadith", "Hadith Lessons")
				+ "4\tনতুন\tA New Book\tZakir Ali\t1\t2015-01-01 10:00:00\t1\tbook_of_fasting.pdf\tbook_of_fasting.png\n";
		Files.write(catalogue, lines.getBytes(StandardCharsets.UTF_8));
		pullDown(activity.pullRefreshGridView);
		waitUntil(() -> activity.bookAdapter.getCount() == 4);
		assertFalse(activity.pullRefreshGridView.isRefreshing());
		assertEquals(Arrays.asList("A New Book", "Book of Fasting", "Hadith Lessons",
				"Stories of the Prophets"), titles());
		// Still four stored rows: the renamed book was updated in place, not added a second time.
		assertEquals(4, new DatabaseHandler(activity).getRowCount());
	}

	static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
	}

	static void pullDown(View view) {
		// Moves in several steps from y 10 down to 600 and then releases; the final idle lets the
		// refresh that the pull started be processed.
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 30);
		touch(view, MotionEvent.ACTION_MOVE, 120);
		touch(view, MotionEvent.ACTION_MOVE, 600);
		touch(view, MotionEvent.ACTION_UP, 600);
		idle();
	}

	@Test
	public void listOrGridIsRememberedAcrossStarts() throws Exception {
		assertEquals(1, grid().getNumColumns());
		// Dividing by density makes the check hold on any screen; list rows use a 60 dp thumbnail.
		assertEquals(60, row(0).findViewById(R.id.thumbRadio).getLayoutParams().width
				/ (int) activity.getResources().getDisplayMetrics().density);
		activity.findViewById(R.id.toggleButton_list_type).performClick();
		idle();
		assertEquals(3, grid().getNumColumns());
		// -1 is MATCH_PARENT, so in grid mode the thumbnail fills its cell.
		assertEquals(-1, activity.bookAdapter.getView(0, null, grid())
				.findViewById(R.id.thumbRadio).getLayoutParams().width);

		// A fresh launch must read the saved choice back, restoring both the checked toggle and
		// the three columns.
		SMIslamicBookListActivity second = (SMIslamicBookListActivity) AppStart.launch();
		assertTrue(((ToggleButton) second.findViewById(R.id.toggleButton_list_type)).isChecked());
		assertEquals(3, second.bookGridView.getNumColumns());
	}

	@Test
	public void sortFromTheLeftMenuIsRememberedAndClosesTheMenu() throws Exception {
		click(R.id.button_setting);
		assertTrue(activity.menu.isMenuShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.content_overlay).getVisibility());
		click(R.id.text_by_date);
		assertEquals(Arrays.asList("Book of Fasting", "Stories of the Prophets",
				"Lessons of Hadith"), titles());
		// Choosing a sort also closes the menu and hides the content overlay.
		assertFalse(activity.menu.isMenuShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.content_overlay).getVisibility());
		click(R.id.text_by_title);
		assertEquals(Arrays.asList("Book of Fasting", "Lessons of Hadith",
				"Stories of the Prophets"), titles());

		SMIslamicBookListActivity second = (SMIslamicBookListActivity) AppStart.launch();
		assertEquals("Book of Fasting", second.bookAdapter.getItem(0).getTitle());
		assertTrue(((CheckedTextView) second.findViewById(R.id.text_by_title)).isChecked());
	}

	@Test
	public void pulledAtTheTopTheMenuHeaderGrowsAndSpringsBack() {
		View scroll = activity.findViewById(R.id.scroll_view);
		// Child 0 of child 0 is the header FrameLayout that PullToZoomScrollViewEx builds first.
		View header = ((ViewGroup) ((ViewGroup) scroll).getChildAt(0)).getChildAt(0);
		int height = header.getLayoutParams().height;
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		// This first move at the top fixes the start at 12; the move to 112 then pulls 100 pixels,
		// which grows the header by 50.
		touch(scroll, MotionEvent.ACTION_MOVE, 12);
		touch(scroll, MotionEvent.ACTION_MOVE, 112);
		assertEquals(height + 50, header.getLayoutParams().height);
		touch(scroll, MotionEvent.ACTION_UP, 112);
		// One second of looper time lets the spring-back animation run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(height, header.getLayoutParams().height);
	}

	@Test
	public void myBooksShowsOnlyDownloadedBooks() throws Exception {
		downloaded(book(1));
		click(R.id.mybook_segmented_btn);
		// Only the book just made downloaded, Book of Fasting, remains in My Books; switching back
		// to all books restores the author order.
		assertEquals(Arrays.asList("Book of Fasting"), titles());
		click(R.id.allbook_segmented_btn);
		assertEquals(Arrays.asList(BY_AUTHOR), titles());
	}

	@Test
	public void copyrightDialogOpensAndCloses() {
		activity.menu.toggle();
		click(R.id.text_copyright);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(AppStart.text(dialog.findViewById(android.R.id.content),
				R.id.textView_agreement_text).contains("copyright"));
		dialog.findViewById(R.id.button_dialog_ok).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void bookRequestPageShowsTheFeedbackUrl() {
		activity.menu.toggle();
		click(R.id.text_book_request);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMBookRequestActivity.class.getName(), next.getComponent().getClassName());
		// The recorded intent is started so the WebView actually loads its URL.
		SMBookRequestActivity request = Robolectric.buildActivity(SMBookRequestActivity.class, next)
				.setup().get();
		ShadowWebView webView = shadowOf((android.webkit.WebView) request
				.findViewById(R.id.webView_feedback));
		assertEquals(Constant.FEEDBACK_URL, webView.getLastLoadedUrl());
	}

	@Test
	public void usageEventsGoToAnalytics() {
		click(R.id.button_setting);
		click(R.id.mybook_segmented_btn);
		// Tracker hits are checked through what is logged under the EasyTracker tag: the screen
		// start, plus one event each for opening the drawer and opening My Books.
		String hits = ShadowLog.getLogsForTag("EasyTracker").toString();
		assertTrue(hits, hits.contains("&cd=SMIslamicBookListActivity, &t=activityStart"));
		assertTrue(hits, hits.contains("&ea=open, &ec=Drawer, &el=Left"));
		assertTrue(hits, hits.contains("&ea=open, &ec=BookList, &el=MyBooks"));
	}
}
