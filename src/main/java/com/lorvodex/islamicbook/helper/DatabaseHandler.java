/*
 * Keeps the book catalogue and the favourites list in a local SQLite database with two tables made
 * in onCreate. addBook inserts or updates a book keyed by its ebook_id, getAllBooks turns every
 * row back into a Book, and updateBook rewrites only the download flag. Favourites are separate
 * rows that hold just the book id, with no link to the ebook table.
 */
package com.lorvodex.islamicbook.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvodex.islamicbook.model.Book;
import com.lorvodex.islamicbook.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper runs onCreate only when no database file exists yet; onUpgrade does
	 * nothing, so a raised version leaves existing tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "islamiBook";
	private static final String TABLE_EBOOK = "ebook";
	private static final String TABLE_FAVOURITE = "favourite_ebook";

	// Favourite Table Columns names
	private static final String KEY_ID = "id";
	/**
	 * Column holding the favourite book's id as text.
	 */
	private static final String KEY_BOOKID = "song_id";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// ebook_id is the INTEGER PRIMARY KEY, and the rest are TEXT columns named by Constant
		// plus a literal newType column. TAG_ISDOWNLOAD equals TAG_NEW, so the last column is
		// named new.
		String CREATE_BOOK_TABLE = "CREATE TABLE " + TABLE_EBOOK + "("
				+ Constant.TAG_ID + " INTEGER PRIMARY KEY,"
				+ Constant.TAG_BTITLE + " TEXT," + Constant.TAG_ETITLE + " TEXT,"
				+ Constant.TAG_THUMBURL + " TEXT," + Constant.TAG_PDFURL
				+ " TEXT," + Constant.TAG_PAGES + " TEXT,"
				+ Constant.TAG_AUTHOR + " TEXT," + Constant.TAG_SIZE + " TEXT,"
				+ Constant.TAG_STATUS + " TEXT," + Constant.TAG_CREATED+ " TEXT,"+ "newType"+ " TEXT,"+Constant.TAG_ISDOWNLOAD+" TEXT" + ")";


		// There is no unique constraint on the book id, so the same id can be stored more than
		// once.
		String CREATE_FAVOURITE_TABLE = "CREATE TABLE " + TABLE_FAVOURITE + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_BOOKID + " TEXT" + ")";
		db.execSQL(CREATE_BOOK_TABLE);	
		db.execSQL(CREATE_FAVOURITE_TABLE);

	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	 
	}

	// ..............................update..Book..list..............//


	
	public int updateBook(String id,String download) {
		// Writes the value into the new column of the row with this ebook_id and returns the
		// number of rows changed, 0 when the id is unknown.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Constant.TAG_NEW, download);
		return db.update(TABLE_EBOOK, values, Constant.TAG_ID + " = ?", new String[] { id });
	}

	// ..............................update..Book..list..............//

	// ..............................Book..Favourite..list..............//
	public void addFavorite(String bookID) {
		// Inserts without looking for an existing row; isFavoriteBookExists is the separate check.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKID, bookID);
		db.insert(TABLE_FAVOURITE, null, values);
		db.close(); // Closing database connection
	}


	public boolean isFavoriteBookExists(String bookID) {
		SQLiteDatabase db = this.getWritableDatabase();
		// SELECT 1 fetches no columns; moveToFirst is true when at least one row matches.
		Cursor cursor = db.rawQuery("SELECT 1 FROM " + TABLE_FAVOURITE
				+ " WHERE " + KEY_BOOKID + "=?", new String[] { bookID });
		boolean exists = (cursor.moveToFirst());
		cursor.close();
		return exists;
	}

	public boolean deleteFavoriteBook(String bookID) {
		SQLiteDatabase db = this.getWritableDatabase();
		// True when at least one row was removed; every row with that id is removed at once.
		return db.delete(TABLE_FAVOURITE, KEY_BOOKID + "=?",
				new String[] { bookID }) > 0;
	}

	// ..............................Book..Favourite..list..............//

	// ..............AddBook..........//
	public int addBook(Book book) {
		// Returns 1 when a new row was inserted and 2 when an existing row with the same ebook_id
		// was updated.
		int value = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String Query = "Select * from " + TABLE_EBOOK + " where "
				+  "ebook_id" + "=?";
		// The id is bound as a string; the INTEGER affinity of ebook_id converts it for the
		// comparison.
		Cursor cursor = db.rawQuery(Query, new String[] { String.valueOf(book.getId()) });
		int found = cursor.getCount();
		cursor.close();
		if (found < 1) {
			ContentValues values = new ContentValues();
			values.put(Constant.TAG_ID, book.getId());
			values.put(Constant.TAG_BTITLE, book.getBengaliTitle());
			values.put(Constant.TAG_ETITLE, book.getTitle());
			values.put(Constant.TAG_THUMBURL, book.getImage());
			values.put(Constant.TAG_PDFURL, book.getPdfUrl());
			values.put(Constant.TAG_PAGES, book.getPage());
			values.put(Constant.TAG_AUTHOR, book.getAurthor());
			values.put(Constant.TAG_SIZE, book.getsize());
			values.put(Constant.TAG_STATUS, book.getStatus());
			values.put(Constant.TAG_CREATED, book.getCreateDate());
			values.put("newType", book.getNewType());	
			// TAG_ISDOWNLOAD names the new column, so this stores the book's download value in the
			// field that updateBook later rewrites.
			values.put(Constant.TAG_ISDOWNLOAD, book.getDownload());	

			// Inserting Row
			db.insert(TABLE_EBOOK, null, values);						
			db.close(); // Closing database connection
			value = 1;

		} else {			
			// Same fields as the insert except the key, so every stored value is replaced by the
			// book's current one while ebook_id stays.
			ContentValues values = new ContentValues();
			values.put(Constant.TAG_BTITLE, book.getBengaliTitle());
			values.put(Constant.TAG_ETITLE, book.getTitle());
			values.put(Constant.TAG_THUMBURL, book.getImage());
			values.put(Constant.TAG_PDFURL, book.getPdfUrl());
			values.put(Constant.TAG_PAGES, book.getPage());
			values.put(Constant.TAG_AUTHOR, book.getAurthor());
			values.put(Constant.TAG_SIZE, book.getsize());
			values.put(Constant.TAG_STATUS, book.getStatus());
			values.put(Constant.TAG_CREATED, book.getCreateDate());
			values.put("newType", book.getNewType());	
			values.put(Constant.TAG_ISDOWNLOAD, book.getDownload());	
			    


			db.update(TABLE_EBOOK, values, "ebook_id" + " = ?", new String[] { String.valueOf(book.getId()) });
			db.close(); // Closing database			
			value = 2;
		}		
		return value;
	}

	// ................Book Exists function..........//
	public boolean isBookExists(String bookID) {
		// Same SELECT 1 check as for favourites, keyed on ebook_id.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT 1 FROM " + TABLE_EBOOK + " WHERE "
				+ Constant.TAG_ID + "=?", new String[] { bookID });
		boolean exists = (cursor.moveToFirst());
		cursor.close();
		return exists;
	}

	// Getting All Books
	public List<Book> getAllBooks() {
		// Rows come back in whatever order SQLite returns, as no ORDER BY is given; an empty table
		// gives an empty list.
		List<Book> bookList = new ArrayList<Book>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_EBOOK;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Book book = new Book();
				// Columns are read by name, so their order in the CREATE statement doesn't matter
				// here.
				book.setId(cursor.getString(cursor.getColumnIndex(Constant.TAG_ID)));
				book.setBengaliTitle(cursor.getString(cursor.getColumnIndex(Constant.TAG_BTITLE)));
				book.setTitle(cursor.getString(cursor.getColumnIndex(Constant.TAG_ETITLE)));
				book.setImage(cursor.getString(cursor.getColumnIndex(Constant.TAG_THUMBURL)));	
				book.setPdfUrl(cursor.getString(cursor.getColumnIndex(Constant.TAG_PDFURL)));
				book.setPage(cursor.getString(cursor.getColumnIndex(Constant.TAG_PAGES)));
				book.setAurthor(cursor.getString(cursor.getColumnIndex(Constant.TAG_AUTHOR)));
				book.setsize(cursor.getString(cursor.getColumnIndex(Constant.TAG_SIZE)));
				book.setStatus(cursor.getString(cursor.getColumnIndex(Constant.TAG_STATUS)));
				book.setCreateDate(cursor.getString(cursor.getColumnIndex(Constant.TAG_CREATED)));
				book.setNewType(cursor.getString(cursor.getColumnIndex("newType")));
				book.setDownload(cursor.getString(cursor.getColumnIndex(Constant.TAG_ISDOWNLOAD)));				
				bookList.add(book);
			} while (cursor.moveToNext());
		}	
		cursor.close();
		db.close();
		return bookList;
	}


	/**
	 * True when a row with this ebook_id was removed.
	 */
	public boolean deleteBook(String bookID) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_EBOOK, "ebook_id" + "=?", new String[] { bookID }) > 0;

	}

	public int getRowCount() {
		// Counts by loading every row into a cursor and reading its size.
		String countQuery = "SELECT  * FROM " + TABLE_EBOOK;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int rowCount = cursor.getCount();
		db.close();
		cursor.close();
		return rowCount;
	}


	// Delete All data
	public void resetTables() {
		// Clears only the ebook table; favourites stay.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_EBOOK, null, null);
		db.close(); // Closing database connection
	}




}
