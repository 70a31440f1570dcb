package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import com.sun.syndication.feed.synd.SyndContent;

import java.util.Date;

/**
 * The Android repackaging of ROME's SyndEntry, handing on to rome 1.0.
 */
public class SyndEntry {

	/**
	 * A wrapping class where ROME has an interface, with only four of its getters.
	 */
	private final com.sun.syndication.feed.synd.SyndEntry entry;

	public SyndEntry(com.sun.syndication.feed.synd.SyndEntry entry) {
		this.entry = entry;
	}

	public String getTitle() {
		return entry.getTitle();
	}

	public String getLink() {
		return entry.getLink();
	}

	public SyndContent getDescription() {
		return entry.getDescription();
	}

	public Date getPublishedDate() {
		return entry.getPublishedDate();
	}
}
