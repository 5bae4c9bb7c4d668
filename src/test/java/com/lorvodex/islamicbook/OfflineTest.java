package com.lorvodex.islamicbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.lorvodex.islamicbook.helper.DatabaseHandler;
import com.lorvodex.islamicbook.utils.Constant;
import com.lorvodex.islamicbook.utils.JSONParser;

import java.util.Arrays;

import org.junit.Test;

public class OfflineTest extends LaunchedApp {

	@Test
	public void offlineOnAnEmptyDatabaseNothingIsFetched() throws Exception {
		new DatabaseHandler(activity).resetTables();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		SMIslamicBookListActivity second = (SMIslamicBookListActivity) AppStart.launch();
		idle();
		assertEquals(View.GONE, second.findViewById(R.id.progressBar).getVisibility());
		assertEquals(0, second.bookAdapter.getCount());
	}

	@Test
	public void aFailingServerKeepsTheList() throws Exception {
		assertEquals(0, new JSONParser().getJSONFromUrl(Constant.FEEDBACK_URL).length());
		server.stop();
		assertEquals(0, new JSONParser().getJSONFromUrl(Constant.BOOK_LIST_URL).length());
		BookListTest.pullDown(activity.pullRefreshGridView);
		waitUntil(() -> !activity.pullRefreshGridView.isRefreshing());
		assertEquals(Arrays.asList("Stories of the Prophets", "Book of Fasting",
				"Lessons of Hadith"), titles());
		assertFalse(activity.isFinishing());
	}
}
