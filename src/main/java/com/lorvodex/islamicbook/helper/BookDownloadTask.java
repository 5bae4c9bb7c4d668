/*
 * Downloads one book's PDF in the background into a hidden .IslamicBook folder on external storage
 * and reports progress as broadcasts. onPreExecute shows the book's spinner and stop button and
 * marks the book as downloading. doInBackground streams the bytes and publishes percentages, and
 * onProgressUpdate sends each one as a broadcast carrying the book's position. A stop click, a
 * failure or any other cancel leads to onCancelled, which resets the state and deletes the partial
 * file. A normal finish leads to onPostExecute, which marks the book complete and calls the
 * listener.
 */
package com.lorvodex.islamicbook.helper;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorvodex.islamicbook.R;
import com.lorvodex.islamicbook.model.Book;
import com.lorvodex.islamicbook.widget.ProgressIndicator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BookDownloadTask extends AsyncTask<String, String, String> {

	/**
	 * Used only to send the progress broadcasts.
	 */
	private Context context;
    private Book book;		
	/**
	 * Both views come from the book in onPreExecute and may be null, so each use is guarded.
	 */
	private ProgressIndicator progressDownload;
	private ImageView stopDownload;

	private OnTaskCompleted listener;
	public BookDownloadTask(Context context, Book book, OnTaskCompleted listener) {
		this.book = book;
		this.listener = listener;
		this.context =context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		stopDownload = book.getStopDownload();
		progressDownload = book.getProgressBar();
		if (progressDownload != null) {
			progressDownload.setVisibility(View.VISIBLE);
			progressDownload.spin();
		}
		if (stopDownload != null) {       
			stopDownload.setVisibility(View.VISIBLE);
			stopDownload.setImageResource(R.drawable.stop);
			// Broadcasts a process of 100 for this position before cancelling; cancel(true) also
			// interrupts the worker thread.
			stopDownload.setOnClickListener(new View.OnClickListener() {           
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							"islamic.book.download");
					intent.putExtra("position", book.getPosition());
					intent.putExtra("process", 100f);
					context.sendBroadcast(intent);
					cancel(true);
				}
			});
		}
		book.setDownloadState(Book.DownloadState.DOWNLOADING);
	}


	@Override
	protected void onCancelled() {
		book.setDownloadState(Book.DownloadState.NOT_STARTED);
		// Rebuilds the path getSaveFilePath produces, without creating the folder, and deletes the
		// file only if it resolves inside that folder.
		File rootPath = new File(Environment.getExternalStorageDirectory()
				.toString(), ".IslamicBook");
		File file = new File(rootPath, book.getTitle() + ".pdf");
		if (isInsideFolder(rootPath, file) && file.exists()) {
			file.delete();
		}	
		if (progressDownload != null) {
			progressDownload.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected String doInBackground(String... params) {

		book.setDownloadState(Book.DownloadState.DOWNLOADING);

		try {
			String fileName = book.getTitle() + ".pdf";
			// This connection is opened only to read the length; the bytes come from a second
			// connection through url.openStream.
			URL url = new URL(book.getPdfUrl());
			URLConnection conexion = url.openConnection();
			conexion.connect();

			// getContentLength gives -1 when the server sends no length.
			int lenghtOfFile = conexion.getContentLength();
			Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

			// getSaveFilePath throws for a title that resolves outside the folder, and that
			// exception also ends in the catch below.
			try (InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(getSaveFilePath(fileName))) {

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// the transfer stops as soon as the task is cancelled
				if (!isCancelled()) {
					while (!isCancelled() && (count = input.read(data)) != -1) {
						total += count;
						// without a known length no percentage is reported
						if (lenghtOfFile > 0) {
							// Integer percentage, e.g. 512 of 2048 bytes gives 512*100/2048 = 25;
							// total is a long, so the product does not overflow for large files.
							publishProgress("" + (int) ((total * 100) / lenghtOfFile));
						}
						output.write(data, 0, count);
					}
					output.flush();
				}
			}
		} catch (Exception e) {
			// a failed transfer ends as a cancelled one: the partial file is removed
			cancel(false);
		}
		// Always null; onPostExecute ignores the result.
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		Intent intent = new Intent("islamic.book.download");
		intent.putExtra("position", book.getPosition());
		// The percentage string from doInBackground is sent as a float, e.g. "25" becomes 25.0.
		intent.putExtra("process", Float.parseFloat(values[0]));
		context.sendBroadcast(intent);	
	}

	/**
	 * AsyncTask runs this only when the task was not cancelled, and listener must be non-null by
	 * then.
	 */
	@Override
	protected void onPostExecute(String unused) {
		super.onPostExecute(unused);
		book.setDownloadState(Book.DownloadState.COMPLETE);		
		if (progressDownload != null) {
			progressDownload.stopSpinning();
			progressDownload.setVisibility(View.INVISIBLE);
		}
		listener.onTaskCompleted(book);
	}

	/**
	 * Creates the folder if needed and rejects names that escape it, e.g. a title of "../x"
	 * resolves to the parent folder and throws IllegalArgumentException.
	 */
	public static File getSaveFilePath(String fileName) {
		File rootPath = new File(Environment.getExternalStorageDirectory(), ".IslamicBook");
		rootPath.mkdirs();
		File file = new File(rootPath, fileName);
		if (!isInsideFolder(rootPath, file)) {
			throw new IllegalArgumentException("Invalid file name: " + fileName);
		}
		return file;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator keeps a sibling folder such as .IslamicBookX from matching
			// the prefix; a path that cannot be resolved counts as outside.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
