/*
 * Holds one catalogue entry together with the download status of its row. Every catalogue field is
 * kept as the string it was given, including the page count and the size text such as "11KB" or
 * "1.5MB". The thirteen-argument constructor leaves progress, progressBar, stopDownload and
 * downloadState unset. Those four link a book to the row widgets and download state the list works
 * with, and they change through the setters while the book is shown.
 */
package com.lorvodex.islamicbook.model;

import android.widget.ImageView;

import com.lorvodex.islamicbook.widget.ProgressIndicator;

public class Book {

	/**
	 * DownloadTest expects a transfer that breaks off or is stopped to end at NOT_STARTED, and a
	 * fully written file to end at COMPLETE.
	 */
	public enum DownloadState {
		NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE
	}

	private int position;
	private String id;
	private String bengaliTitle;
	private String title;
	private String page;
	private String image;
	private String aurthor;
	/**
	 * Listed size as text with a unit. DownloadTest relies on a downloaded PDF that is smaller
	 * than this being removed when its row is bound.
	 */
	private String size;
	private String pdfUrl;
	private String createDate;
	private String status;
	private String newType;
	private String download;
	private float progress;
	/**
	 * Holds references to views, so a Book keeps its row's widgets reachable for as long as the
	 * Book itself is kept.
	 */
	private ProgressIndicator progressBar;
	private ImageView stopDownload;
	/**
	 * Neither constructor assigns this, so every new Book starts as NOT_STARTED.
	 */
	private DownloadState downloadState = DownloadState.NOT_STARTED;

	/**
	 * Leaves every field null or zero except downloadState; the setters fill in the rest.
	 */
	public Book() {
	}

	public Book(int position, String id, String bengaliTitle, String title,
			String page, String image, String aurthor, String size,
			String pdfUrl, String createDate, String status, String newType,
			String download) {
		this.position = position;
		this.id = id;
		this.bengaliTitle = bengaliTitle;
		this.title = title;
		this.page = page;
		this.image = image;
		this.aurthor = aurthor;
		this.size = size;
		this.pdfUrl = pdfUrl;
		this.createDate = createDate;
		this.status = status;
		this.newType = newType;
		this.download = download;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBengaliTitle() {
		return bengaliTitle;
	}

	public void setBengaliTitle(String bengaliTitle) {
		this.bengaliTitle = bengaliTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAurthor() {
		return aurthor;
	}

	public void setAurthor(String aurthor) {
		this.aurthor = aurthor;
	}

	/**
	 * Spelled with a lowercase s, getsize and setsize, and callers such as DownloadTest use these
	 * exact names.
	 */
	public String getsize() {
		return size;
	}

	public void setsize(String size) {
		this.size = size;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNewType() {
		return newType;
	}

	public void setNewType(String newType) {
		this.newType = newType;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public ProgressIndicator getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressIndicator progressBar) {
		this.progressBar = progressBar;
	}

	public ImageView getStopDownload() {
		return stopDownload;
	}

	public void setStopDownload(ImageView stopDownload) {
		this.stopDownload = stopDownload;
	}

	public DownloadState getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
	}
}
