/*
 * Lets the user log in to Facebook and upload a book's thumbnail as a photo with a share caption.
 * The thumbnail URL comes from the intent extra "ebook_thumb_image_url" and is drawn into the
 * preview through ImageLoader. The login button opens the active session. Both onCreate and the
 * session's status callback run updateView, which keeps the post button enabled only while a
 * session is open. The post button reads the bitmap back out of the preview, sends it
 * asynchronously and reports the result in a toast.
 */
package com.lorvodex.islamicbook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.lorvodex.islamicbook.utils.ImageLoader;

public class SMFBShareActivity extends Activity implements View.OnClickListener {

	private ImageView imagePreview;
	private Button buttonLogin;
	private Button buttonPost;

	/**
	 * Runs on every session state change, including one that carries an exception, so the buttons
	 * always follow the current session.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			updateView(session);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb_login_new);
		imagePreview = (ImageView) findViewById(R.id.img_facebook_preview1);
		new ImageLoader(this, true).DisplayImage(getIntent().getStringExtra(
				"ebook_thumb_image_url"), imagePreview);
		buttonLogin = (Button) findViewById(R.id.login_button);
		buttonPost = (Button) findViewById(R.id.btn_post);
		buttonLogin.setOnClickListener(this);
		buttonPost.setOnClickListener(this);
		updateView(Session.getActiveSession());
	}

	/**
	 * A null session counts as closed, which disables posting and shows the log-in text.
	 */
	private void updateView(Session session) {
		boolean opened = session != null && session.isOpened();
		buttonPost.setEnabled(opened);
		buttonLogin.setText(opened ? R.string.com_facebook_loginview_logged_in_as
				: R.string.com_facebook_loginview_log_in_button);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_button) {
			Session.openActiveSession(this, true, statusCallback);
		} else if (v.getId() == R.id.btn_post) {
			Bitmap image = ((BitmapDrawable) imagePreview.getDrawable())
					.getBitmap();
			Request request = Request.newUploadPhotoRequest(
					Session.getActiveSession(), image, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							String message = response.getError() == null ? "Posted to Facebook"
									: response.getError().getErrorMessage();
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_LONG).show();
						}
					});
			// Adds the caption to the parameters the upload request already holds rather than
			// replacing them, so what newUploadPhotoRequest put there is kept.
			Bundle params = request.getParameters();
			params.putString("message", getString(R.string.share));
			request.setParameters(params);
			request.executeAsync();
		}
	}
}
