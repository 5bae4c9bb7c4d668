package com.lorvodex.islamicbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.lorvodex.islamicbook.utils.ImageLoader;

import java.io.File;

import org.junit.Test;

public class ImageLoaderTest extends LaunchedApp {

	private static int resId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void coversLoadLazilyIntoRowsAndThenFromTheFileCache() throws Exception {
		ImageView cover = (ImageView) row(0).findViewById(R.id.thumbRadio);
		waitUntil(() -> resId(cover) == -1);
		File[] cached = new File(activity.getCacheDir(), "thumbs").listFiles();
		assertEquals(3, cached.length);

		server.stop();
		ImageView view = new ImageView(activity);
		new ImageLoader(activity, true).DisplayImage(book(1).getImage(), view);
		assertEquals(R.drawable.grid_placeholder_book, resId(view));
		waitUntil(() -> resId(view) == -1);
	}

	@Test
	public void aViewGivenAnotherUrlMeanwhileKeepsOnlyTheLatest() throws Exception {
		ImageView view = new ImageView(activity);
		ImageLoader loader = new ImageLoader(activity, false);
		loader.DisplayImage(book(0).getImage(), view);
		loader.DisplayImage("http://books.example/sp-apps/books/missing.png", view);
		// the first cover is in the file cache since the rows were shown
		Thread.sleep(500);
		idle();
		assertEquals(R.drawable.list_placeholder_book, resId(view));
	}
}
