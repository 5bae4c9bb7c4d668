/*
 * Callback through which BookDownloadTask hands back the book once its download finishes.
 */
package com.lorvodex.islamicbook.helper;

import com.lorvodex.islamicbook.model.Book;

public interface OnTaskCompleted {

    void onTaskCompleted(Book book);
}
