/*
 * Tests downloading a book by tapping its row, against servers that answer in different ways.
 * These include the usual book server, one that sends no length, one that breaks off mid-transfer,
 * and a slow one that the test can hold back. serve() starts a local HttpServer and moves the
 * JVM's HTTP proxy port to it, so plain HTTP requests from the app reach that handler instead. The
 * assertions cover the download state, the file on disk against the served PDF, the row's progress
 * text and finished mark, opening the viewer, removal from the right menu, and the removal of PDFs
 * shorter than their listed size.
 */
package com.lorvodex.islamicbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lorvodex.islamicbook.model.Book;
import com.lorvodex.islamicbook.widget.ProgressIndicator;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class DownloadTest extends LaunchedApp {

	/**
	 * Looks the wheel up in the current row view each time rather than keeping a reference.
	 */
	private ProgressIndicator progress(int position) {
		return (ProgressIndicator) row(position).findViewById(R.id.progressBar_Downloding);
	}

	private void assertFinishedMark(int position) {
		ImageView mark = (ImageView) row(position).findViewById(R.id.imageView_downloded);
		assertEquals(View.VISIBLE, mark.getVisibility());
		// Identifies the mark by the resource it was created from, finished_icon.
		assertEquals(R.drawable.finished_icon, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	/** Serves every request with the given handler instead of the book server. */
	private HttpServer serve(HttpHandler handler) throws Exception {
		// Port 0 lets the system choose a free port, which is then read back for the proxy
		// setting.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		other.createContext("/", handler);
		other.start();
		// Only the port changes; the proxy host set by AppStart.startBookServer stays 127.0.0.1.
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
		return other;
	}

	@Test
	public void aDownloadWithoutAContentLengthCompletesWithoutPercentages() throws Exception {
		Book book = book(2);
		HttpServer chunked = serve(exchange -> {
			// A length of 0 makes HttpServer send the body chunked with no Content-Length, so the
			// app cannot compute a percentage.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream body = exchange.getResponseBody()) {
				Files.copy(servedPdf(book).toPath(), body);
			}
		});
		try {
			tapRow(2);
			waitUntil(() -> book.getDownloadState() == Book.DownloadState.COMPLETE);
			// No percentage text was ever set, so the content description is still null.
			assertNull(progress(2).getContentDescription());
			assertEquals(servedPdf(book).length(), bookFile(book).length());
			assertFinishedMark(2);
		} finally {
			chunked.stop(0);
		}
	}

	@Test
	public void aTransferThatBreaksOffIsNotMarkedFinishedAndLeavesNoFile() throws Exception {
		Book book = book(2);
		HttpServer breaking = serve(exchange -> {
			exchange.sendResponseHeaders(200, 0);
			// 4 KB arrive before the exception cuts the exchange off, so the app sees a stream
			// that ends early.
			exchange.getResponseBody().write(new byte[4096]);
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		try {
			tapRow(2);
			// Waiting for any state other than DOWNLOADING and then requiring NOT_STARTED means a
			// broken transfer wrongly counted as COMPLETE fails the test.
			waitUntil(() -> book.getDownloadState() != Book.DownloadState.DOWNLOADING);
			assertEquals(Book.DownloadState.NOT_STARTED, book.getDownloadState());
			assertFalse(bookFile(book).exists());
			assertEquals(View.INVISIBLE, progress(2).getVisibility());
		} finally {
			breaking.stop(0);
		}
	}

	@Test
	public void tappingARowDownloadsTheBookWithProgressThenTheFinishedMark() throws Exception {
		Book book = book(2);
		tapRow(2);
		waitUntil(() -> book.getDownloadState() == Book.DownloadState.COMPLETE
				&& progress(2).getVisibility() == View.GONE);
		// The progress text had reached 100% before the wheel was hidden.
		assertEquals("100%", progress(2).getContentDescription());
		assertEquals(servedPdf(book).length(), bookFile(book).length());
		assertFinishedMark(2);
	}

	@Test
	public void theStopIconEndsTheTransferAtOnceAndRemovesThePartialFile() throws Exception {
		// a server that sends the first KB, then the rest slowly once released
		CountDownLatch release = new CountDownLatch(1);
		AtomicInteger requests = new AtomicInteger();
		boolean[] sentAll = new boolean[2];
		HttpServer slow = serve(exchange -> {
			// The request index is capped at 1, so slot 0 records the first request and slot 1
			// records any later one.
			int request = Math.min(requests.getAndIncrement(), 1);
			// Declaring 200 KB lets the app show percentages, but only the first 1 KB is sent
			// until the latch is released.
			exchange.sendResponseHeaders(200, 200 * 1024);
			try (OutputStream body = exchange.getResponseBody()) {
				byte[] chunk = new byte[1024];
				body.write(chunk);
				body.flush();
				release.await(10, TimeUnit.SECONDS);
				for (int i = 1; i < 200; i++) {
					body.write(chunk);
					body.flush();
					Thread.sleep(10);
				}
				sentAll[request] = true;
			} catch (Exception stopped) {
			}
		});
		try {
			Book book = book(1);
			tapRow(1);
			// A shown percentage and an existing file mean the transfer is under way when the stop
			// icon is clicked.
			waitUntil(() -> progress(1).getContentDescription() != null && bookFile(book).exists());
			row(1).findViewById(R.id.imageView_downloded).performClick();
			idle();
			// the stop broadcast reaches the row as 100
			assertEquals("100%", progress(1).getContentDescription());
			release.countDown();
			waitUntil(() -> !bookFile(book).exists());
			// No request after the first may have sent all 200 KB, which shows the stop really
			// ended the transfer.
			assertFalse("the whole file was still fetched", sentAll[1]);
			assertEquals(Book.DownloadState.NOT_STARTED, book.getDownloadState());
		} finally {
			// Releasing again in finally keeps a failing test from leaving the handler thread
			// waiting up to 10 seconds.
			release.countDown();
			slow.stop(0);
		}
	}

	@Test
	public void tappingADownloadedBookOpensItInTheViewer() throws Exception {
		File file = downloaded(book(1));
		tapRow(1);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		// The viewer is named by class; the intent's data path is the downloaded file, and the
		// Bengali title travels as an extra.
		assertEquals("com.artifex.mupdfdemo.MuPDFActivity", viewer.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), viewer.getData().getPath());
		assertEquals("রোজার বই", viewer.getStringExtra("ebook_bengali_title"));
	}

	@Test
	public void theRightMenuRemovesADownloadedBook() throws Exception {
		File file = downloaded(book(1));
		// Rebinding row 1 makes it reflect the file just put in place.
		grid().getAdapter().getView(1, row(1), grid());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.imageView_downloded).getVisibility());
		openInfo(1);
		assertEquals("Remove", AppStart.text(activity.menuRight, R.id.text_download));
		activity.menuRight.findViewById(R.id.download_remove_content).performClick();
		idle();
		assertFalse(file.exists());
		assertFalse(activity.menuRight.isMenuShowing());
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.imageView_downloded).getVisibility());
	}

	@Test
	public void theFinishedMarkGoesOnTheBookThatFinishedWhateverInfoWasOpenedSince()
			throws Exception {
		Book book = book(1);
		openInfo(1);
		// the download's end is handled on the main looper, after the next info click
		activity.menuRight.findViewById(R.id.download_remove_content).performClick();
		openInfo(2);
		waitUntil(() -> book.getDownloadState() == Book.DownloadState.COMPLETE);
		assertTrue(bookFile(book).exists());
		assertFinishedMark(1);
	}

	@Test
	public void aPdfSmallerThanItsListedSizeIsRemovedWhenItsRowIsBound() throws Exception {
		File whole = downloaded(book(0));
		File truncated = downloaded(book(1));
		// Cuts the file down to 1 KB, well under its listed size.
		new RandomAccessFile(truncated, "rw").setLength(1024);
		File underMB = downloaded(book(2));
		// The sample file is about 10.56 KB, far under 1.5MB, so this copy counts as short as
		// well.
		book(2).setsize("1.5MB");
		for (int i = 0; i < 3; i++) {
			grid().getAdapter().getView(i, null, grid());
		}
		assertTrue(whole.exists());
		assertFalse(truncated.exists());
		assertFalse(underMB.exists());
		// 10.56 KB, listed as rounded to whole KB
		File roundedUp = downloaded(book(2));
		book(2).setsize("11KB");
		// A file only a fraction of a KB under the listed figure must survive binding.
		grid().getAdapter().getView(2, null, grid());
		assertTrue(roundedUp.exists());
	}
}
