/*
 * Binds a list of books to grid or list rows showing title, author, pages, size, thumbnail and
 * markers for new, downloaded, favourite and in-progress books, and deletes a stored PDF that is
 * smaller than its listed size while no download runs. Tapping a row's info view fills the right
 * sliding menu with that book and tags its mail, Facebook, download/remove and favourite entries
 * with it, so the shared contentClickListener acts on that book. Downloads run in
 * BookDownloadTask, which calls back onTaskCompleted to mark the finished row. Closing the menu
 * hides the overlay that opening it showed.
 */
package com.lorvodex.islamicbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lorvodex.islamicbook.R;
import com.lorvodex.islamicbook.SMFBShareActivity;
import com.lorvodex.islamicbook.SMIslamicBookListActivity;
import com.lorvodex.islamicbook.helper.BookDownloadTask;
import com.lorvodex.islamicbook.helper.DatabaseHandler;
import com.lorvodex.islamicbook.helper.OnTaskCompleted;
import com.lorvodex.islamicbook.model.Book;
import com.lorvodex.islamicbook.utils.Constant;
import com.lorvodex.islamicbook.utils.EBookPreferenceUtils;
import com.lorvodex.islamicbook.utils.ImageLoader;
import com.lorvodex.islamicbook.widget.ProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * Acts as the download task's completion callback and as the right menu's close listener, so one
 * adapter instance ties rows, menu and downloads together.
 */
public class BookAdapter extends ArrayAdapter<Book> implements
		OnTaskCompleted, SlidingMenu.OnCloseListener {

	SMIslamicBookListActivity activity;
	List<Book> items;
	GridView gridview;
	int bookPosition;
	/**
	 * Chooses both the row layout and the mode handed to the image loader.
	 */
	boolean isGridView = true;
	protected ImageLoader mImageLoader;
	SlidingMenu menuRight;
	/**
	 * Assigned only when the info menu is opened; the mail branch reads its bitmap, so mail works
	 * only after a book's menu has been shown.
	 */
	private ImageView bookIcon;
	/**
	 * Queried on every bind and menu open to decide the favourite marker and label.
	 */
	DatabaseHandler db;

	/**
	 * Caches the row's view lookups; book records which book the recycled row last showed so it
	 * can be detached on reuse.
	 */
	private class ViewHolder {
		TextView txtTitle;
		TextView txtBengTitle;
		TextView authorname;
		TextView txtPage;
		ImageView thumbImage;
		ImageView thumbNew;
		ImageView downloded;
		ImageView thumbFavorite;
		ProgressIndicator progressDownload;
		TextView bookInfo;
		Book book;
	}

	public BookAdapter(SMIslamicBookListActivity activity, int resourceId,
			List<Book> items, GridView gridview, boolean isGridView,
			SlidingMenu menuRight) {
		super(activity, resourceId, items);
		this.activity = activity;
		this.items = items;
		this.gridview = gridview;
		this.isGridView = isGridView;
		this.menuRight = menuRight;
		db = new DatabaseHandler(activity);
		mImageLoader = new ImageLoader(activity, isGridView);
		// Registering here means every menu close, whichever way it happens, runs onClose.
		this.menuRight.setOnCloseListener(this);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Book rowItem = getItem(position);
		Log.d("itemposition ", "" + position);
		LayoutInflater mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewHolder holder;
		// A null convertView means no recycled row, so the layout matching the current mode is
		// inflated and its views looked up once.
		if (convertView == null) {
			if (isGridView) {
				convertView = mInflater.inflate(R.layout.item_row_grid, null);
			} else {
				convertView = mInflater.inflate(R.layout.item_row_list, null);
			}
			holder = new ViewHolder();
			holder.authorname = (TextView) convertView
					.findViewById(R.id.authorname);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtBengTitle = (TextView) convertView
					.findViewById(R.id.bengaliTitle);
			holder.txtPage = (TextView) convertView.findViewById(R.id.pdfPages);
			holder.thumbImage = (ImageView) convertView
					.findViewById(R.id.thumbRadio);
			holder.downloded = (ImageView) convertView
					.findViewById(R.id.imageView_downloded);
			holder.thumbNew = (ImageView) convertView
					.findViewById(R.id.thumbNew);
			holder.thumbFavorite = (ImageView) convertView
					.findViewById(R.id.thumbFavorite);
			holder.progressDownload = (ProgressIndicator) convertView
					.findViewById(R.id.progressBar_Downloding);
			holder.bookInfo = (TextView) convertView
					.findViewById(R.id.textView_book_info);
			holder.book = rowItem;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still belongs to its previous book, so that book's reference to this
			// indicator is cleared before the new book takes it; otherwise both books would point
			// at the same indicator.
			holder.book.setProgressBar(null);
			holder.book = rowItem;
			holder.book.setProgressBar(holder.progressDownload);
		}
		// The same path under external storage is rebuilt in each method, so a book's file is
		// found by its title alone.
		File file = new File(Environment.getExternalStorageDirectory()
				.toString(), ".IslamicBook/" + rowItem.getTitle() + ".pdf");
		// expected size in MB; incomplete downloads are removed
		float fileSize = 0;
		// While downloading, the file is expected to be partial, so the size check is skipped.
		if (!rowItem.getDownloadState().equals(
				Book.DownloadState.DOWNLOADING)) {
			// The listed size must end in "MB" or "KB". "512KB" becomes 0.5 MB. Any other form
			// leaves fileSize at 0, so sizeMB < fileSize is never true and the file is kept.
			// The listed size is rounded, so fileSize is the least size that rounds to it.
			if (rowItem.getsize().contains("MB")) {
				// For "1.5MB", leastRoundingTo("1.5") gives 1.45, so any file of at least 1.45 MB
				// is kept.
				fileSize = leastRoundingTo(rowItem.getsize().replace("MB", ""));
			}
			if (rowItem.getsize().contains("KB")) {
				// For "512KB", 511.5 / 1024 gives about 0.4995 MB as the threshold.
				fileSize = leastRoundingTo(rowItem.getsize().replace("KB", "")) / 1024f;
			}
			// 1,572,864 bytes gives 1536 KB and 1.5 MB, which matches a listed size of "1.5MB".
			float sizeKB = file.length() / 1024f;
			float sizeMB = sizeKB / 1024f;
			Log.d("sizeKB", "" + sizeKB);
			Log.d("sizeMB", "" + sizeMB);
			Log.d(rowItem.getTitle(), "" + fileSize);
			// Only files whose resolved path lies inside the book folder are deleted.
			if (file.exists() && sizeMB < fileSize && isInBookFolder(file)) {
				boolean isDelete = file.delete();
				Log.d("isdelete", "" + isDelete);
			}
		}

		// The stored position lets onTaskCompleted find this row among the visible children later.
		holder.book.setPosition(position);
		holder.authorname.setText(rowItem.getAurthor());
		holder.txtTitle.setText(rowItem.getTitle());
		holder.txtBengTitle.setText(rowItem.getBengaliTitle());
		holder.txtPage.setText(rowItem.getPage() + " Pages" + " ("
				+ rowItem.getsize() + ")");
		String imageUrl = rowItem.getImage();
		// lazy loading for book thumb image
		if (!TextUtils.isEmpty(imageUrl)) {
			mImageLoader.DisplayImage(imageUrl, holder.thumbImage);
		}
		// if isNewBook is 1 than show "NEW" icon
		if (rowItem.getNewType().equals("1")) {
			holder.thumbNew.setVisibility(View.VISIBLE);
		} else {
			holder.thumbNew.setVisibility(View.GONE);
		}
		Log.d("get process ", "" + rowItem.getProgress());
		holder.progressDownload.setProgress(rowItem.getProgress());
		// The book holds this row's indicator and downloaded marker, so whatever updates the book
		// reaches the row currently showing it.
		rowItem.setProgressBar(holder.progressDownload);
		rowItem.setStopDownload(holder.downloded);

		if (rowItem.getDownloadState().equals(
				Book.DownloadState.DOWNLOADING)) {
			holder.progressDownload.setVisibility(View.VISIBLE);
		} else {
			holder.progressDownload.setVisibility(View.INVISIBLE);
			// After a finished download the marker depends only on whether the file exists.
			if (file.exists()) {
				holder.downloded.setVisibility(View.VISIBLE);
			} else {
				holder.downloded.setVisibility(View.INVISIBLE);
			}
		}
		if (db.isFavoriteBookExists(rowItem.getId())) {
			holder.thumbFavorite.setVisibility(View.VISIBLE);
		} else {
			holder.thumbFavorite.setVisibility(View.GONE);
		}
		// Book info click opens the right menu with this book's details
		holder.bookInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clicked row's position is stored for later reads.
				EBookPreferenceUtils.saveIntPref(
						activity.getApplicationContext(), Constant.PREF_NAME,
						Constant.EBOOK_POSITION, position);
				// The toggle either opens or closes the menu, so the overlay is shown only when it
				// ends up open; onClose hides it again.
				menuRight.toggle();
				if (menuRight.isMenuShowing()) {
					activity.findViewById(R.id.content_overlay).setVisibility(
							View.VISIBLE);
				}
				final TextView txtTitle = (TextView) menuRight
						.findViewById(R.id.text_book_info);
				String txtBook = "<b>" + rowItem.getTitle() + "</b><br>"
						+ rowItem.getAurthor() + "<br><small>"
						+ rowItem.getBengaliTitle() +"</small><br><small>"+rowItem.getPage() + " Pages" + " ("
						+ rowItem.getsize() + ")</small>";
				txtTitle.setText(Html.fromHtml(txtBook));
				// Filling the shared field here is what gives the mail branch its attachment
				// image.
				bookIcon = (ImageView) menuRight.findViewById(R.id.iv_zoom);
				mImageLoader.DisplayImage(rowItem.getImage(), bookIcon);
				LinearLayout mailContent = (LinearLayout) menuRight
						.findViewById(R.id.mail_content);
				LinearLayout facebookContent = (LinearLayout) menuRight
						.findViewById(R.id.facebook_content);
				LinearLayout favoriteContent = (LinearLayout) menuRight
						.findViewById(R.id.favroite_unfavorite_content);
				LinearLayout downloadContent = (LinearLayout) menuRight
						.findViewById(R.id.download_remove_content);
				mailContent.setOnClickListener(contentClickListener);
				facebookContent.setOnClickListener(contentClickListener);
				downloadContent.setOnClickListener(contentClickListener);
				favoriteContent.setOnClickListener(contentClickListener);
				// All four menu entries share one listener. The tag carries the book the menu was
				// opened for, and the listener branches on view id.
				mailContent.setTag(rowItem);
				facebookContent.setTag(rowItem);
				downloadContent.setTag(rowItem);
				favoriteContent.setTag(rowItem);

				// check book is downloded or not
				File file = new File(Environment.getExternalStorageDirectory()
						.toString(), ".IslamicBook/" + rowItem.getTitle()
						+ ".pdf");
				final TextView txtDownload = (TextView) menuRight
						.findViewById(R.id.text_download);
				final ImageView imgIcon = (ImageView) menuRight
						.findViewById(R.id.imageView_download);
				// An existing file turns the entry into Remove; otherwise it offers Download,
				// matching the branches in contentClickListener.
				if (file.exists()) {
					txtDownload.setText(activity.getString(R.string.remove));
					imgIcon.setImageResource(R.drawable.remove_icon2x);
				} else {
					txtDownload.setText(activity.getString(R.string.download));
					imgIcon.setImageResource(R.drawable.download_icon2x);
				}
				// check book is in favorite list or not
				final TextView txtFavorite = (TextView) menuRight
						.findViewById(R.id.text_favorite);
				final ImageView imgFavoriteIcon = (ImageView) menuRight
						.findViewById(R.id.imageView_favorite);
				if (db.isFavoriteBookExists(rowItem.getId())) {
					txtFavorite.setText(activity.getString(R.string.unfavourite));
					imgFavoriteIcon
							.setImageResource(R.drawable.unfavourite_icon2x);
				} else {
					txtFavorite.setText(activity.getString(R.string.favorite));
					imgFavoriteIcon
							.setImageResource(R.drawable.favourite_icon2x);
				}
			}
		});

		return convertView;
	}

	/**
	 * One listener serves all four menu entries; each branch reads the book from the clicked
	 * view's tag set when the menu was opened.
	 */
	View.OnClickListener contentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.mail_content) {
				Book book = (Book) v.getTag();
				String bodyMGS = "<b>"
						+ book.getTitle()
						+ "</b>"
						+ "<br><b>"
						+ book.getBengaliTitle()
						+ "</b><br><p>"
						+ book.getAurthor()
						+ "</p><a href=%@>Islamic eBook,Available on PlayStore</a>";
				// The cast needs the image loader to have put a bitmap drawable into bookIcon.
				Bitmap bitmap = ((BitmapDrawable) bookIcon.getDrawable())
						.getBitmap();

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("image/jpeg");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						activity.getString(R.string.mail_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(bodyMGS));
				// insertImage writes the bitmap into the media store and returns the string form
				// of its content URI, which is sent as the stream. It is null when the store takes
				// no image, and the mail then goes without the attachment.
				String pathofBmp = MediaStore.Images.Media.insertImage(
						activity.getContentResolver(), bitmap, "title", null);
				// The flag lets the chooser start as its own task.
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (pathofBmp != null) {
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathofBmp));
				}
				activity.startActivity(Intent.createChooser(emailIntent,
						"Send mail..."));
			} else if (v.getId() == R.id.download_remove_content) {
				Book book = (Book) v.getTag();
				File file = new File(Environment.getExternalStorageDirectory()
						.toString(), ".IslamicBook/" + book.getTitle() + ".pdf");
				// An existing file means the entry reads Remove; deleting it and calling
				// notifyDataSetChanged rebinds rows so the downloaded marker disappears.
				if (file.exists()) {
					if (isInBookFolder(file)) {
						Toast.makeText(activity.getApplicationContext(),
								file.getName() + " Removed", 1000).show();
						file.delete();
						notifyDataSetChanged();
					}
				} else if (isInBookFolder(file)) {
					book.setDownloadState(Book.DownloadState.QUEUED);
					BookDownloadTask task = new BookDownloadTask(
							activity.getApplicationContext(), book,
							BookAdapter.this);
					task.execute();
				}
				// Closes the menu after either action.
				menuRight.toggle();
			} else if (v.getId() == R.id.favroite_unfavorite_content) {
				Book book = (Book) v.getTag();
				// The same entry adds or removes depending on the current database state, matching
				// the label chosen when the menu opened.
				if (db.isFavoriteBookExists(book.getId())) {
					db.deleteFavoriteBook(book.getId());
					Toast.makeText(
							activity.getApplicationContext(),
							book.getTitle() + " "
									+ activity.getString(R.string.unfavourite),
							1000).show();

				} else {
					db.addFavorite(book.getId());
					Toast.makeText(
							activity.getApplicationContext(),
							book.getTitle() + " Add to "
									+ activity.getString(R.string.favorite),
							1000).show();
				}
				// Rebinding rows makes getView re-read the favourite marker.
				notifyDataSetChanged();
				menuRight.toggle();
			} else if (v.getId() == R.id.facebook_content) {
				Book book = (Book) v.getTag();
				menuRight.toggle();
				Intent intent = new Intent(activity, SMFBShareActivity.class);
				// Only the thumbnail URL is passed to the share screen.
				String ebookThumbImage = book.getImage();
				intent.putExtra("ebook_thumb_image_url", ebookThumbImage);
				activity.startActivity(intent);
			}
		}
	};

	@Override
	public void onTaskCompleted(Book book) {
		// Pull-to-refresh is set back to PULL_FROM_START once a download completes, outside My Books.
		activity.setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
		File file = new File(Environment.getExternalStorageDirectory()
				.toString(), ".IslamicBook/" + book.getTitle() + ".pdf");
		if (file.exists()) {
			// Child views hold only visible rows, so the adapter position is offset by the first
			// visible one; position 12 with 10 first visible gives child 2.
			View view = gridview.getChildAt(book.getPosition()
					- gridview.getFirstVisiblePosition());
			// A row scrolled off screen is null here and gets its marker from getView when it is
			// bound again.
			if (view != null) {
				ImageView downloadImage = (ImageView) view
						.findViewById(R.id.imageView_downloded);
				downloadImage.setImageResource(R.drawable.finished_icon);
				downloadImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClose() {
		// Undoes the overlay shown when the info click opened the menu.
		activity.findViewById(R.id.content_overlay).setVisibility(View.GONE);
	}

	/**
	 * Subtracting half the last decimal place gives the smallest value that rounds to the listed
	 * size: "1.5" has ulp 0.1, giving 1.45, and "2" has ulp 1, giving 1.5. Text that is not a
	 * number makes BigDecimal throw NumberFormatException.
	 */
	private static float leastRoundingTo(String listedSize) {
		BigDecimal listed = new BigDecimal(listedSize.trim());
		return listed.subtract(listed.ulp().divide(BigDecimal.valueOf(2))).floatValue();
	}

	/**
	 * Compares canonical paths so that ".." segments or links in a title are resolved first; a
	 * title of "../x" resolves outside the folder and gives false, as does any IOException. The
	 * appended separator keeps a sibling such as ".IslamicBookX" from matching.
	 */
	private static boolean isInBookFolder(File file) {
		try {
			String base = new File(Environment.getExternalStorageDirectory()
					.toString(), ".IslamicBook").getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
