package com.artifex.mupdfdemo;

/*
 * Stand-in for MuPDF's viewer activity, a renderer that is not rebuilt: it shows the book's title
 * and the PDF's file name and size, built in code.
 */

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getIntent().getData().getPath());
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(getIntent().getStringExtra("ebook_bengali_title") + "\n"
				+ file.getName() + "\n" + file.length() + " bytes");
		setContentView(text);
	}
}
