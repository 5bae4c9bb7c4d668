package com.lorvodex.islamicbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Request;
import com.lorvodex.islamicbook.helper.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RightMenuTest extends LaunchedApp {

	private void clickEntry(int id) {
		activity.menuRight.findViewById(id).performClick();
		idle();
	}

	private String menuText(int id) {
		return AppStart.text(activity.menuRight, id);
	}

	@Test
	public void infoShowsTheBookWithMatchingLabelsAndItsCover() throws Exception {
		openInfo(1);
		assertTrue(activity.menuRight.isMenuShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.content_overlay).getVisibility());
		assertEquals("Book of Fasting\nImam Hasan\nরোজার বই\n1 Pages (3KB)",
				menuText(R.id.text_book_info).trim());
		assertEquals("Download", menuText(R.id.text_download));
		assertEquals("Favourite", menuText(R.id.text_favorite));
		ImageView cover = (ImageView) activity.menuRight.findViewById(R.id.iv_zoom);
		waitUntil(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() == -1);
		assertEquals(120, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		activity.findViewById(R.id.button_drawer_holder_right).performClick();
		assertFalse(activity.menuRight.isMenuShowing());
		assertFalse(activity.menu.isMenuShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.content_overlay).getVisibility());
	}

	@Test
	public void favouriteAndUnfavouriteMarkTheRow() {
		String id = book(0).getId();
		openInfo(0);
		clickEntry(R.id.favroite_unfavorite_content);
		assertTrue(new DatabaseHandler(activity).isFavoriteBookExists(id));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.thumbFavorite).getVisibility());
		openInfo(0);
		assertEquals("Unfavourite", menuText(R.id.text_favorite));
		clickEntry(R.id.favroite_unfavorite_content);
		assertFalse(new DatabaseHandler(activity).isFavoriteBookExists(id));
		assertEquals(View.GONE, row(0).findViewById(R.id.thumbFavorite).getVisibility());
	}

	@Test
	public void mailShareAttachesTheCover() {
		openInfo(0);
		clickEntry(R.id.mail_content);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/jpeg", mail.getType());
		assertEquals("Islamic eBook", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.contains("Stories of the Prophets"));
		Uri cover = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", cover.getScheme());
		// a media store that takes no image: the mail goes without the attachment
		Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
		openInfo(0);
		clickEntry(R.id.mail_content);
		mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	public static class RefusingMediaStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void facebookShareSignsInAndPostsTheCover() throws Exception {
		openInfo(0);
		clickEntry(R.id.facebook_content);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(book(0).getImage(), share.getStringExtra("ebook_thumb_image_url"));
		SMFBShareActivity screen = Robolectric.buildActivity(SMFBShareActivity.class, share)
				.setup().get();
		ImageView preview = (ImageView) screen.findViewById(R.id.img_facebook_preview1);
		waitUntil(() -> shadowOf(preview.getDrawable()).getCreatedFromResId() == -1);
		assertFalse(screen.findViewById(R.id.btn_post).isEnabled());
		screen.findViewById(R.id.login_button).performClick();
		assertTrue(screen.findViewById(R.id.btn_post).isEnabled());
		screen.findViewById(R.id.btn_post).performClick();
		idle();
		assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());
		assertNotNull(Request.getLastPhoto());
		assertEquals("Read Islamic books in the Islamic eBook app.", Request.getLastCaption());
	}
}
