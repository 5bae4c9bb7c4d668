/*
 * Small shared helpers: a stream copier, a network check, and three comparators that sort books by
 * creation date, author or title. The comparators read only Book getters and can be passed to any
 * list sort.
 */
package com.lorvodex.islamicbook.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lorvodex.islamicbook.model.Book;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class Util {

	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			// Copies in 1024-byte chunks until read returns -1; neither stream is closed here, and
			// any exception ends the copy without being reported.
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1) {
					break;
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	// Connection Check
	public static boolean isOnline(Context _ctx) {
		// Stays false if anything throws, including when getActiveNetworkInfo returns null because
		// no network is active.
		boolean online = false;
		try {
			ConnectivityManager conMgr = (ConnectivityManager) _ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			online = conMgr.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception e) {
		}
		return online;

	}

	/**
	 * Sorts newest first: it returns -1 when book1's date is later, so later dates come before
	 * earlier ones.
	 */
	public static class DateComparator implements Comparator<Book> {

		@Override
		public int compare(Book book1, Book book2) {

			Date date1 = null, date2 = null;
			int result = 0;
			String datestring1 = book1.getCreateDate();
			String datestring2 = book2.getCreateDate();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {

				// a missing date counts as the oldest
				if (datestring1.equals("null")) {

					// The literal text "null" is matched here, not a null reference.
					datestring1 = "1970-01-01 00:00:00";
				}
				if (datestring2.equals("null")) {
					datestring2 = "1970-01-01 00:00:00";

				}

				// If a string doesn't fit the pattern, parsing stops there and a date stays null,
				// so compare returns 0 and treats the pair as equal.
				date1 = simpleDateFormat.parse(datestring1);
				date2 = simpleDateFormat.parse(datestring2);

			} catch (ParseException e) {

				e.printStackTrace();
			}

			if (date1 != null && date2 != null) {
				if (date1.getTime() > date2.getTime()) {
					result = -1;
				} else if (date1.getTime() < date2.getTime())
					result = 1;
			}
			return result;
		}
	}

	/**
	 * Non-null names sort ascending by String.compareTo, which compares character codes, so case
	 * matters.
	 */
	public static class AurthoreNameComparator implements Comparator<Book> {

		public static final int ASC = 1;

		public static final int DESC = -1;

		@Override
		public int compare(Book book1, Book book2) {

			String firstAurthore = book1.getAurthor();

			String secondAurthore = book2.getAurthor();

			// null authors are sorted last
			return firstAurthore == null && secondAurthore == null ? 0 : firstAurthore == null ? ASC
					: secondAurthore == null ? DESC : firstAurthore.compareTo(secondAurthore);
		}
	}

	/**
	 * Same ordering rule as the author comparator, applied to getTitle.
	 */
	public static class TitleComparator implements Comparator<Book> {

		public static final int ASC = 1;

		public static final int DESC = -1;

		@Override
		public int compare(Book book1, Book book2) {

			String firstTitle = book1.getTitle();

			String secondTitle = book2.getTitle();

			// null titles are sorted last
			return firstTitle == null && secondTitle == null ? 0 : firstTitle == null ? ASC
					: secondTitle == null ? DESC : firstTitle.compareTo(secondTitle);
		}
	}




}
