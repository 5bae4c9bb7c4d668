/*
 * Displays the page at Constant.FEEDBACK_URL in the WebView of the feedback layout. BookListTest
 * starts this activity from the left menu's book-request entry and checks that this URL was the
 * one loaded.
 */
package com.lorvodex.islamicbook;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvodex.islamicbook.utils.Constant;

public class SMBookRequestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		WebView webView = (WebView) findViewById(R.id.webView_feedback);
		// links open in this WebView, not in a browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constant.FEEDBACK_URL);
	}
}
