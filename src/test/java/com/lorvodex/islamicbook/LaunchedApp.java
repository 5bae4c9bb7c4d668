package com.lorvodex.islamicbook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import bookserver.BookServer;

import com.lorvodex.islamicbook.model.Book;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts here: a copy of the sample books served, the app launched and its catalogue loaded. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected File books;
	protected BookServer server;
	protected SMIslamicBookListActivity activity;

	@Before
	public void launchApp() throws Exception {
		books = temp.newFolder("books");
		for (File file : new File("stubs/books").listFiles()) {
			Files.copy(file.toPath(), new File(books, file.getName()).toPath());
		}
		server = AppStart.startBookServer(books);
		activity = (SMIslamicBookListActivity) AppStart.launch();
		waitUntil(() -> activity.bookAdapter.getCount() > 0 && grid().getChildCount() > 0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void waitUntil(AppStart.Condition condition) throws InterruptedException {
		AppStart.waitUntil(condition);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	GridView grid() {
		return activity.bookGridView;
	}

	View row(int position) {
		return grid().getChildAt(position - grid().getFirstVisiblePosition());
	}

	Book book(int position) {
		return activity.bookAdapter.getItem(position);
	}

	List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < activity.bookAdapter.getCount(); i++) {
			titles.add(book(i).getTitle());
		}
		return titles;
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	void tapRow(int position) {
		grid().performItemClick(row(position), position, position);
		idle();
	}

	void openInfo(int position) {
		row(position).findViewById(R.id.textView_book_info).performClick();
		idle();
	}

	static File bookFile(Book book) {
		return new File(Environment.getExternalStorageDirectory(), ".IslamicBook/"
				+ book.getTitle() + ".pdf");
	}

	/** The served PDF of a book, as the server lists it. */
	File servedPdf(Book book) {
		String url = book.getPdfUrl();
		return new File(books, url.substring(url.lastIndexOf('/') + 1));
	}

	/** Puts the whole PDF where a finished download leaves it. */
	File downloaded(Book book) throws Exception {
		File file = bookFile(book);
		file.getParentFile().mkdirs();
		Files.copy(servedPdf(book).toPath(), file.toPath());
		return file;
	}
}
