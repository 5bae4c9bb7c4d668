/*
 * Shows a list of books in a pull-to-refresh grid that switches between one column and three, with
 * a left sliding menu for sort order and app links and a right sliding menu passed to the adapter.
 * Books are read from a local database. When the database is empty and the device is online, or
 * when the user pulls to refresh, a background task fetches a JSON list from a URL, stores each
 * entry, reloads and sorts the list, and builds a new adapter. Tapping a book opens its PDF from
 * external storage in MuPDFActivity if the file exists, and otherwise starts a BookDownloadTask.
 * Download progress arrives as "islamic.book.download" broadcasts, and the end of a download
 * arrives through onTaskCompleted. Both look up rows through whichever bookAdapter is current, and
 * that adapter is replaced on every re-sort, segment switch, list-type change and fetch.
 */
package com.lorvodex.islamicbook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lorvodex.islamicbook.adapter.BookAdapter;
import com.lorvodex.islamicbook.helper.BookDownloadTask;
import com.lorvodex.islamicbook.helper.DatabaseHandler;
import com.lorvodex.islamicbook.helper.OnTaskCompleted;
import com.lorvodex.islamicbook.model.Book;
import com.lorvodex.islamicbook.utils.Constant;
import com.lorvodex.islamicbook.utils.EBookPreferenceUtils;
import com.lorvodex.islamicbook.utils.JSONParser;
import com.lorvodex.islamicbook.utils.Util;
import com.lorvodex.islamicbook.widget.ProgressIndicator;
import com.lorvodex.islamicbook.widget.ProgressWheel;
import com.lorvodex.islamicbook.widget.PullToZoomScrollViewEx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMIslamicBookListActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnTaskCompleted {
	/**
	 * Its mode is switched between PULL_FROM_START and DISABLED depending on the segment shown and
	 * whether a download is running.
	 */
	public PullToRefreshGridView pullRefreshGridView;
	private PullToZoomScrollViewEx scrollView;
	private PullToZoomScrollViewEx scrollViewright;
	GridView bookGridView;
	/**
	 * Every catalogue in the database. onCreate, both fetch tasks and the All Books button replace
	 * this reference rather than filling it, so an adapter built earlier keeps holding the old
	 * list.
	 */
	private List<Book> bookList = new ArrayList<Book>();
	/**
	 * The books in bookList whose PDF exists on disk. It keeps the same instance and is cleared
	 * and refilled on each My Books click.
	 */
	private List<Book> myBookList = new ArrayList<Book>();
	BookAdapter bookAdapter;
	SlidingMenu menu;
	SlidingMenu menuRight;
	private CheckedTextView sortByAurthore;
	private CheckedTextView sortByTitle;
	private CheckedTextView sortByDate;
	private ToggleButton buttonListType;
	/**
	 * Made visible while the left menu is open and hidden when it closes.
	 */
	RelativeLayout contentOverLay;
	private DatabaseHandler db;
	/**
	 * True while the My Books segment is shown. It decides which list the sort and list-type
	 * controls act on, and setPullToRefreshMode reads it to keep pull-to-refresh off.
	 */
	private boolean isMyBook = false;
	private EasyTracker easyTracker = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The catch absorbs a failed unregister. The field is set to null afterwards so a second
		// pass skips the call.
		if (messageReceiver != null) {
			try {
				unregisterReceiver(messageReceiver);
				messageReceiver = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Created at field initialisation so the instance already exists when onCreate registers it.
	 */
	private MessageReceiver messageReceiver = new MessageReceiver();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_list_view);
		db = new DatabaseHandler(this);
		easyTracker = EasyTracker.getInstance(this);
		// The action string here must match the one MessageReceiver checks, or progress broadcasts
		// are never delivered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("islamic.book.download");
		registerReceiver(messageReceiver, filter);

		contentOverLay = (RelativeLayout) findViewById(R.id.content_overlay);

		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(1);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.left_container_menu);
		sortByAurthore = (CheckedTextView) menu
				.findViewById(R.id.text_by_aurthor);
		sortByTitle = (CheckedTextView) menu.findViewById(R.id.text_by_title);
		sortByDate = (CheckedTextView) menu.findViewById(R.id.text_by_date);
		// Each sort label is built as HTML: a bold heading, a line break, then the second string
		// in small type.
		sortByAurthore
				.setText(Html
						.fromHtml("<b>"
								+ getString(R.string.by_Author_Title)
								+ "</b><br /><small>"
								+ getString(R.string.by_Author_Title_bangla)
								+ "</small>"));
		sortByTitle.setText(Html.fromHtml("<b>"
				+ getString(R.string.by_Book_Title)
				+ "</b><br /><small>"
				+ getString(R.string.by_Book_Title_bangla) + "</small>"));
		sortByDate.setText(Html.fromHtml("<b>"
				+ getString(R.string.by_Date)
				+ "</b><br /><small>"
				+ getString(R.string.by_Date_bangla) + "</small>"));
		sortByAurthore.setOnClickListener(this);
		sortByTitle.setOnClickListener(this);
		sortByDate.setOnClickListener(this);

		// configure the SlidingMenu
		menuRight = new SlidingMenu(this);
		menuRight.setMode(SlidingMenu.RIGHT);
		menuRight.setTouchModeAbove(2);
		menuRight.setShadowWidthRes(R.dimen.shadow_width);
		menuRight.setShadowDrawable(R.drawable.shadow);
		menuRight.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menuRight.setFadeDegree(0.35f);
		menuRight.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menuRight.setMenu(R.layout.right_container_menu);

		// Only the left menu drives the overlay. Opening the right menu leaves it unchanged.
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				contentOverLay.setVisibility(View.VISIBLE);
			}
		});

		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				contentOverLay.setVisibility(View.GONE);
			}
		});

		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		// The header height is 9/25 of the screen width, so a 1080-pixel-wide screen gives 388.8,
		// truncated to 388 pixels. Both scroll views receive this same LayoutParams object.
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(screenWidth,
				(int) (9.0F * (screenWidth / 25.0F)));
		scrollView
				.setHeaderLayoutParams(headerLayoutParams);

		scrollViewright = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view_right);
		scrollViewright
				.setHeaderLayoutParams(headerLayoutParams);

		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollViewright.setHorizontalScrollBarEnabled(false);
		scrollViewright.setVerticalScrollBarEnabled(false);

		pullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridView_book_list);
		pullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		bookGridView = pullRefreshGridView.getRefreshableView();

		bookGridView.setOnItemClickListener(this);

		pullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The label is set before the fetch starts, so the header shows it while
						// GetDataTask runs.
						String label = "Checking New Book";

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// GetDataTask calls onRefreshComplete when it finishes, which is what
						// clears the pull header.
						new GetDataTask().execute();
					}
				});
		buttonListType = (ToggleButton) findViewById(R.id.toggleButton_list_type);

		// Holds the saved list type. It defaults to false, which means one column.
		boolean listType = EBookPreferenceUtils.getBoolPref(
				getApplicationContext(), Constant.PREF_NAME,
				Constant.EBOOK_LIST_TYPE, false);
		buttonListType.setChecked(listType);
		buttonListType.setOnClickListener(this);

		findViewById(R.id.button_setting).setOnClickListener(this);
		findViewById(R.id.button_drawer_holder_left).setOnClickListener(this);
		findViewById(R.id.button_drawer_holder_right).setOnClickListener(this);

		bookList = db.getAllBooks();
		// Sort codes: 1 is author (also the default), 2 is title, 3 is date. Any other stored
		// value leaves the database order and checks no sort item.
		int sortType = EBookPreferenceUtils.getIntPref(getApplicationContext(),
				Constant.PREF_NAME,
				Constant.EBOOK_SORT_LIST_TYPE, 1);
		if (sortType == 1) {
			Collections.sort(bookList, new Util.AurthoreNameComparator());
			sortByAurthore.setChecked(true);
			sortByTitle.setChecked(false);
			sortByDate.setChecked(false);
		} else if (sortType == 2) {
			Collections.sort(bookList, new Util.TitleComparator());
			sortByAurthore.setChecked(false);
			sortByTitle.setChecked(true);
			sortByDate.setChecked(false);
		} else if (sortType == 3) {
			Collections.sort(bookList, new Util.DateComparator());
			sortByAurthore.setChecked(false);
			sortByTitle.setChecked(false);
			sortByDate.setChecked(true);
		}

		// A checked toggle means a three-column grid and an unchecked one a single column.
		// setAdapter and both fetch tasks use the same mapping.
		if (buttonListType.isChecked()) {
			bookGridView.setNumColumns(3);
		} else {
			bookGridView.setNumColumns(1);
		}

		bookAdapter = new BookAdapter(this, R.layout.item_row_list, bookList,
				bookGridView, buttonListType.isChecked(), menuRight);
		bookGridView.setAdapter(bookAdapter);
		bookAdapter.notifyDataSetChanged();

		// The list is fetched automatically only when the database gave no books and the device is
		// online. An offline first launch therefore shows an empty grid until the user pulls or
		// taps All Books.
		if (bookList.size() < 1 && Util.isOnline(getApplicationContext())) {
			new SM_AsyncTaskForEBook().execute();
		}

		findViewById(R.id.allbook_segmented_btn).setOnClickListener(this);
		findViewById(R.id.mybook_segmented_btn).setOnClickListener(this);
		findViewById(R.id.text_copyright).setOnClickListener(this);
		findViewById(R.id.text_book_request).setOnClickListener(this);
	}

	/**
	 * Every caller goes through this method, so a finished download cannot re-enable pulling while
	 * My Books is shown.
	 */
	public void setPullToRefreshMode(PullToRefreshBase.Mode mode) {
		// My Books has no pull-to-refresh, whatever a finished download asks for
		pullRefreshGridView.setMode(isMyBook ? PullToRefreshBase.Mode.DISABLED : mode);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toggleButton_list_type) {
			// The new toggle state is saved before the adapter is rebuilt, so the next onCreate
			// restores the same layout.
			EBookPreferenceUtils.saveBoolPref(getApplicationContext(),
					Constant.PREF_NAME,
					Constant.EBOOK_LIST_TYPE,
					buttonListType.isChecked());
			if (isMyBook) {
				setAdapter(myBookList, buttonListType.isChecked());
			} else {
				setAdapter(bookList, buttonListType.isChecked());
			}
		} else if (v.getId() == R.id.button_setting) {
			easyTracker.send(MapBuilder.createEvent("Drawer", "open", "Left",
					null).build());
			menu.toggle();
		} else if (v.getId() == R.id.button_drawer_holder_left) {
			menu.toggle();
		} else if (v.getId() == R.id.button_drawer_holder_right) {
			menuRight.toggle();
		} else if (v.getId() == R.id.allbook_segmented_btn) {
			easyTracker.send(MapBuilder.createEvent("BookList", "open",
					"AllBooks", null).build());
			// Returning to All Books turns pulling back on. The database is queried again only
			// when the list is empty, and a fetch starts only if it is still empty and the device
			// is online.
			pullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			isMyBook = false;
			if (bookList.size() < 1) {
				bookList = db.getAllBooks();
			}
			setAdapter(bookList, buttonListType.isChecked());
			if (bookList.size() < 1 && Util.isOnline(getApplicationContext())) {
				new SM_AsyncTaskForEBook().execute();
			}
		} else if (v.getId() == R.id.mybook_segmented_btn) {
			easyTracker.send(MapBuilder.createEvent("BookList", "open",
					"MyBooks", null).build());
			pullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
			isMyBook = true;
			// The list is rebuilt from bookList in its current order, so My Books inherits the
			// current sort. A book counts as owned only if getBookFile returns a path that exists.
			myBookList.clear();
			for (Book book : bookList) {
				File file = getBookFile(book);
				if (file != null && file.exists()) {
					myBookList.add(book);
				}
			}
			setAdapter(myBookList, buttonListType.isChecked());
		} else if (v.getId() == R.id.text_by_aurthor) {
			// The choice is saved, but only the list on screen is re-sorted. The other list keeps
			// its order until it is sorted or reloaded.
			EBookPreferenceUtils.saveIntPref(getApplicationContext(),
					Constant.PREF_NAME,
					Constant.EBOOK_SORT_LIST_TYPE, 1);
			if (isMyBook) {
				Collections.sort(myBookList, new Util.AurthoreNameComparator());
				setAdapter(myBookList, buttonListType.isChecked());
			} else {
				Collections.sort(bookList, new Util.AurthoreNameComparator());
				setAdapter(bookList, buttonListType.isChecked());
			}

			sortByAurthore.setChecked(true);
			sortByTitle.setChecked(false);
			sortByDate.setChecked(false);
			// These sort items live in the left menu, so toggling here closes it after the choice.
			menu.toggle();
		} else if (v.getId() == R.id.text_by_title) {
			EBookPreferenceUtils.saveIntPref(getApplicationContext(),
					Constant.PREF_NAME,
					Constant.EBOOK_SORT_LIST_TYPE, 2);
			if (isMyBook) {
				Collections.sort(myBookList, new Util.TitleComparator());
				setAdapter(myBookList, buttonListType.isChecked());
			} else {
				Collections.sort(bookList, new Util.TitleComparator());
				setAdapter(bookList, buttonListType.isChecked());
			}

			sortByAurthore.setChecked(false);
			sortByTitle.setChecked(true);
			sortByDate.setChecked(false);
			menu.toggle();
		} else if (v.getId() == R.id.text_by_date) {
			EBookPreferenceUtils.saveIntPref(getApplicationContext(),
					Constant.PREF_NAME,
					Constant.EBOOK_SORT_LIST_TYPE, 3);
			if (isMyBook) {
				Collections.sort(myBookList, new Util.DateComparator());
				setAdapter(myBookList, buttonListType.isChecked());
			} else {
				Collections.sort(bookList, new Util.DateComparator());
				setAdapter(bookList, buttonListType.isChecked());
			}

			sortByAurthore.setChecked(false);
			sortByTitle.setChecked(false);
			sortByDate.setChecked(true);
			menu.toggle();
		} else if (v.getId() == R.id.text_copyright) {
			menu.toggle();
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_copyright);
			TextView txtCopyRight = (TextView) dialog
					.findViewById(R.id.textView_agreement_text);
			// A scrolling movement method lets long agreement text scroll inside the TextView
			// without a ScrollView.
			txtCopyRight.setMovementMethod(new ScrollingMovementMethod());
			Button dialogButton = (Button) dialog
					.findViewById(R.id.button_dialog_ok);
			// if button is clicked, close the custom dialog
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// A transparent window background lets the dialog layout's own shape show instead of
			// the default frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		} else if (v.getId() == R.id.text_book_request) {
			menu.toggle();
			Intent intent = new Intent(this, SMBookRequestActivity.class);
			startActivity(intent);
			// overridePendingTransition has to follow startActivity directly for the push-up
			// animation to apply to this transition.
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	/**
	 * The parameter hides the bookList field. A new adapter is always built, and the column count
	 * is set before it is attached so rows are created for the right layout.
	 */
	private void setAdapter(List<Book> bookList, boolean isGridView) {
		if (isGridView) {
			bookGridView.setNumColumns(3);
		} else {
			bookGridView.setNumColumns(1);
		}
		bookAdapter = new BookAdapter(this, R.layout.item_row_list, bookList,
				bookGridView, isGridView, menuRight);
		bookGridView.setAdapter(bookAdapter);
		bookAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the path <external storage>/.IslamicBook/<title>.pdf. It returns null when the
	 * canonical path falls outside that directory, for example for a title of "../x", or when
	 * canonicalisation throws. Callers treat null as "no file".
	 */
	private File getBookFile(Book book) {
		File baseDir = new File(
				Environment.getExternalStorageDirectory().toString(),
				".IslamicBook");
		File file = new File(baseDir, book.getTitle() + ".pdf");
		try {
			// The trailing separator stops a sibling directory whose name merely starts with
			// ".IslamicBook" from passing the prefix test.
			String basePath = baseDir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onTaskCompleted(Book book) {
		// Turns pulling back on after the pull was disabled in onItemClick (unless My Books is
		// shown), then marks the row finished if the file is now present.
		setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
		File file = getBookFile(book);
		if (file != null && file.exists()) {
			// The child index is the adapter position minus the first visible position. Position
			// 12 with row 10 at the top gives child 2. A row scrolled off screen gives null and is
			// skipped.
			View view = bookGridView.getChildAt(book.getPosition()
					- bookGridView.getFirstVisiblePosition());
			if (view != null) {
				ImageView downloadImage = (ImageView) view
						.findViewById(R.id.imageView_downloded);
				downloadImage.setImageResource(R.drawable.finished_icon);
				downloadImage.setVisibility(View.VISIBLE);
				ProgressIndicator downloadProgress = (ProgressIndicator) view
						.findViewById(R.id.progressBar_Downloding);
				downloadProgress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Book book = bookAdapter.getItem(position);
		File file = getBookFile(book);
		// A book whose path is rejected by getBookFile cannot be opened or downloaded, so the tap
		// is ignored.
		if (file == null) {
			return;
		}
		if (file.exists()) {
			// The Uri is parsed from a bare absolute path with no scheme. It is passed as data
			// together with ACTION_VIEW and the Bengali title extra.
			Uri uri = Uri.parse(file.getAbsolutePath());
			Intent intent = new Intent(this, MuPDFActivity.class);
			intent.putExtra("ebook_bengali_title", book.getBengaliTitle());
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		} else {
			// Pull-to-refresh is disabled while the download runs, since a refresh would replace
			// the adapter that the progress broadcasts index into. onTaskCompleted turns it back
			// on.
			setPullToRefreshMode(PullToRefreshBase.Mode.DISABLED);
			book.setDownloadState(Book.DownloadState.QUEUED);
			// The activity is passed both as the context and as the OnTaskCompleted listener.
			BookDownloadTask task = new BookDownloadTask(this, book, this);
			task.execute();
		}
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("intent.getAction()", intent.getAction());
			if ((intent != null)
					&& intent.getAction().equals("islamic.book.download")) {

				// "position" indexes into the adapter current when the broadcast arrives, and
				// "process" is the percentage shown on the row's indicator.
				int pos = intent.getExtras().getInt("position");
				float process = intent.getExtras().getFloat("process");
				Log.d("cast position", "" + pos);
				Log.d("cast process", "" + process);
				Book book = bookAdapter.getItem(pos);
				book.setProgress(process);
				ProgressIndicator progressDownload = book.getProgressBar();
				if (progressDownload != null) {
					progressDownload.setProgress(book.getProgress());
					// The label shows the whole-number part of the percentage, so 57.9 shows as
					// "57%".
					progressDownload.setText(((int) process) + "%");
				}
				// Only an exact value of 100 marks the book COMPLETE and hides its indicator.
				if (process == 100) {
					book.setDownloadState(Book.DownloadState.COMPLETE);
					if (progressDownload != null) {
						progressDownload.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Open http connection for Book
	 */
	private class SM_AsyncTaskForEBook extends
			AsyncTask<String, String, JSONObject> {

		/**
		 * Spinner shown from onPreExecute until onPostExecute finishes the first fetch.
		 */
		ProgressWheel progressBar;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar = (ProgressWheel) findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.spin();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// The params are ignored, and the URL always comes from Constant.BOOK_LIST_URL.
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser
					.getJSONFromUrl(Constant.BOOK_LIST_URL);
			return json;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			progressBar.setProgress(Integer.parseInt(values[0]));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			try {
				// Each entry must contain every key, or getString throws. The loop then stops at
				// that entry, books stored before it stay in the database, and the grid keeps its
				// previous list.
				JSONArray books = result.getJSONArray(Constant.TAG_RESPONSE);
				for (int i = 0; i < books.length(); i++) {

					JSONObject c = books.getJSONObject(i);
					String ebookID = c.getString(Constant.TAG_ID);
					String bengaliTitle = c.getString(Constant.TAG_BTITLE);
					String title = c.getString(Constant.TAG_ETITLE);
					String image = c.getString(Constant.TAG_THUMBURL);
					String pdfUrl = c.getString(Constant.TAG_PDFURL);
					String pdfPage = c.getString(Constant.TAG_PAGES);
					String pdfAuthor = c.getString(Constant.TAG_AUTHOR);
					String pdfSize = c.getString(Constant.TAG_SIZE);
					String bookStatus = c.getString(Constant.TAG_STATUS);
					String bookCreatedDate = c.getString(Constant.TAG_CREATED);
					String bookType = c.getString(Constant.TAG_NEW);

					// The first argument is the entry's index in the response, and the last one is
					// the literal "0".
					Book item = new Book(i, ebookID, bengaliTitle, title,
							pdfPage, image, pdfAuthor, pdfSize, pdfUrl,
							bookCreatedDate, bookStatus, bookType, "0");
					db.addBook(item);
				}

				// The list is re-read from the database rather than taken from the parsed items.
				// It is always sorted by author here, whatever sort preference is saved.
				bookList = db.getAllBooks();
				Collections.sort(bookList, new Util.AurthoreNameComparator());

				sortByAurthore.setChecked(true);
				sortByTitle.setChecked(false);
				sortByDate.setChecked(false);

				if (buttonListType.isChecked()) {
					bookGridView.setNumColumns(3);
				} else {
					bookGridView.setNumColumns(1);
				}

				bookAdapter = new BookAdapter(SMIslamicBookListActivity.this,
						R.layout.item_row_list, bookList, bookGridView,
						buttonListType.isChecked(), menuRight);
				bookGridView.setAdapter(bookAdapter);
				bookAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The pull-to-refresh counterpart of the first-load task: it shows no spinner and re-applies
	 * the saved sort preference instead of forcing author order.
	 */
	private class GetDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser
					.getJSONFromUrl(Constant.BOOK_LIST_URL);
			// Logs the whole response body under the tag "json response".
			Log.d("json response", json.toString());
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			try {
				JSONArray books = result.getJSONArray(Constant.TAG_RESPONSE);
				for (int i = 0; i < books.length(); i++) {

					JSONObject c = books.getJSONObject(i);
					String ebookID = c.getString(Constant.TAG_ID);
					String bengaliTitle = c.getString(Constant.TAG_BTITLE);
					String title = c.getString(Constant.TAG_ETITLE);
					String image = c.getString(Constant.TAG_THUMBURL);
					String pdfUrl = c.getString(Constant.TAG_PDFURL);
					String pdfPage = c.getString(Constant.TAG_PAGES);
					String pdfAuthor = c.getString(Constant.TAG_AUTHOR);
					String pdfSize = c.getString(Constant.TAG_SIZE);
					String bookStatus = c.getString(Constant.TAG_STATUS);
					String bookCreatedDate = c.getString(Constant.TAG_CREATED);
					String bookType = c.getString(Constant.TAG_NEW);

					Book item = new Book(i, ebookID, bengaliTitle, title,
							pdfPage, image, pdfAuthor, pdfSize, pdfUrl,
							bookCreatedDate, bookStatus, bookType, "0");
					db.addBook(item);
				}

				bookList = db.getAllBooks();
				int sortType = EBookPreferenceUtils.getIntPref(
						getApplicationContext(), Constant.PREF_NAME,
						Constant.EBOOK_SORT_LIST_TYPE, 1);
				if (sortType == 1) {
					Collections.sort(bookList, new Util.AurthoreNameComparator());
					sortByAurthore.setChecked(true);
					sortByTitle.setChecked(false);
					sortByDate.setChecked(false);
				} else if (sortType == 2) {
					Collections.sort(bookList, new Util.TitleComparator());
					sortByAurthore.setChecked(false);
					sortByTitle.setChecked(true);
					sortByDate.setChecked(false);
				} else if (sortType == 3) {
					Collections.sort(bookList, new Util.DateComparator());
					sortByAurthore.setChecked(false);
					sortByTitle.setChecked(false);
					sortByDate.setChecked(true);
				}

				if (buttonListType.isChecked()) {
					bookGridView.setNumColumns(3);
				} else {
					bookGridView.setNumColumns(1);
				}

				bookAdapter = new BookAdapter(SMIslamicBookListActivity.this,
						R.layout.item_row_list, bookList, bookGridView,
						buttonListType.isChecked(), menuRight);
				bookGridView.setAdapter(bookAdapter);
				bookAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Call onRefreshComplete when the list has been refreshed.
			pullRefreshGridView.onRefreshComplete();

		}
	}

	/**
	 * activityStart here and activityStop in onStop must be called in pairs for the analytics
	 * session to cover this activity's visible lifetime.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts &uncaught exceptions
		// etc.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

}
