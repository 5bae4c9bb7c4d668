/*
 * Shared string keys: the preference file name, list and extra keys, the server endpoints, and
 * JSON field names. DatabaseHandler also uses the JSON field names as the ebook table's column
 * names.
 */
package com.lorvodex.islamicbook.utils;

public class Constant {

	public static final String PREF_NAME = "islamic_book";

	public static final String EBOOK_LIST_TYPE = "list_type";
	public static final String EBOOK_SORT_LIST_TYPE = "list_sort_type";
	public static final String EBOOK_POSITION = "book_position";
	public static final String PDFACTIVITY_EXTRA = "pdfactivity_extra";

	public static final String BOOK_LIST_URL = "http://books.example/sp-apps/admin/getContentJson.php?contentType=islamicebook";
	public static final String FEEDBACK_URL = "http://books.example/sp-apps/request_islamic_ebook.php";


	// JSON Node names
	public static final String TAG_RESPONSE = "response";

	/**
	 * Renaming any of these keys also renames a database column, since onCreate builds the ebook
	 * table from them.
	 */
	public static final String TAG_ID = "ebook_id";
	public static final String TAG_BTITLE = "ebook_bengali_title";
	public static final String TAG_ETITLE = "ebook_english_title";
	public static final String TAG_THUMBURL = "ebook_thumb_image_url";
	public static final String TAG_PDFURL = "ebook_pdf_url";

	public static final String TAG_PAGES = "ebook_number_of_pages";
	public static final String TAG_AUTHOR = "ebook_author_name";
	public static final String TAG_SIZE = "ebook_data_size";

	public static final String TAG_STATUS = "ebook_status";
	public static final String TAG_CREATED = "created";
	public static final String TAG_NEW = "new";
	/**
	 * Same string as TAG_NEW, so both refer to one JSON field and one column.
	 */
	public static final String TAG_ISDOWNLOAD = "new";
	





}
