package com.lorvodex.islamicbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import bookserver.BookServer;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the host here. Starts the book server stand-in with the sample books,
 * points the JVM's HTTP proxy at it, launches the launcher activity the manifest names, waits
 * for the first catalogue load and prints each row. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BookServer server = startBookServer(new File("stubs/books"));
		try {
			Activity activity = launch();
			waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
			GridView grid = ((PullToRefreshGridView) activity
					.findViewById(R.id.gridView_book_list)).getRefreshableView();
			ListAdapter adapter = grid.getAdapter();
			System.out.println(adapter.getCount() + " books");
			for (int i = 0; i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, grid);
				System.out.println(text(row, R.id.title) + " | " + text(row, R.id.authorname)
						+ " | " + text(row, R.id.pdfPages));
			}
		} finally {
			server.stop();
		}
	}

	static BookServer startBookServer(File books) {
		BookServer server = new BookServer(books, 0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Launches the manifest's launcher activity as Android would. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitUntil(Condition condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
