package com.facebook;

/*
 * Stand-in for the Facebook SDK 3.x Request, not rebuilt: a photo upload completes at once
 * without contacting anything, and keeps the last uploaded photo and caption so a run can show
 * them. Without an open session it fails as the real service would.
 */

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private static Bitmap lastPhoto;
	private static String lastCaption;

	private final Session session;
	private final Bitmap image;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, Bitmap image, Callback callback) {
		this.session = session;
		this.image = image;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image,
			Callback callback) {
		return new Request(session, image, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FacebookRequestError error = null;
				if (session == null || !session.isOpened()) {
					error = new FacebookRequestError("Log in to Facebook first");
				} else {
					lastPhoto = image;
					lastCaption = parameters.getString("message");
				}
				callback.onCompleted(new Response(error));
			}
		});
	}

	public static Bitmap getLastPhoto() {
		return lastPhoto;
	}

	public static String getLastCaption() {
		return lastCaption;
	}
}
