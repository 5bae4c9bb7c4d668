package com.lorvodex.islamicbook;

import static org.junit.Assert.assertEquals;

import com.lorvodex.islamicbook.model.Book;
import com.lorvodex.islamicbook.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class UtilTest {

	private static Book book(String title, String author) {
		Book book = new Book();
		book.setTitle(title);
		book.setAurthor(author);
		return book;
	}

	private static List<String> titles(List<Book> books) {
		List<String> titles = new ArrayList<String>();
		for (Book book : books) {
			titles.add(book.getTitle());
		}
		return titles;
	}

	@Test
	public void comparatorsSortMissingAuthorsAndTitlesLast() {
		List<Book> books = new ArrayList<Book>(Arrays.asList(book("b", null), book(null, "Z"),
				book("a", "Y")));
		Collections.sort(books, new Util.AurthoreNameComparator());
		assertEquals(Arrays.asList("a", null, "b"), titles(books));
		Collections.sort(books, new Util.TitleComparator());
		assertEquals(Arrays.asList("a", "b", null), titles(books));
	}

	@Test
	public void dateComparatorPutsNewestFirstEqualDatesTogetherAndMissingDatesLast() {
		Util.DateComparator byDate = new Util.DateComparator();
		Book newer = book("new", null), older = book("old", null), same = book("same", null),
				missing = book("missing", null);
		newer.setCreateDate("2014-07-21 12:05:30");
		older.setCreateDate("2013-11-02 18:40:00");
		same.setCreateDate("2013-11-02 18:40:00");
		missing.setCreateDate("null");
		assertEquals(0, byDate.compare(older, same));
		assertEquals(0, byDate.compare(same, older));
		List<Book> books = new ArrayList<Book>(Arrays.asList(newer, missing, older));
		Collections.sort(books, byDate);
		assertEquals(Arrays.asList("new", "old", "missing"), titles(books));
	}
}
