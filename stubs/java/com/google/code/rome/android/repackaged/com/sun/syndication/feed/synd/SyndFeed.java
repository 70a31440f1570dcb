package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.List;

/**
 * The Android repackaging of ROME's SyndFeed, handing on to rome 1.0.
 */
public class SyndFeed {

	private final com.sun.syndication.feed.synd.SyndFeed feed;

	public SyndFeed(com.sun.syndication.feed.synd.SyndFeed feed) {
		this.feed = feed;
	}

	public List<SyndEntry> getEntries() {
		// Builds a new list of wrappers on each call, where ROME returns the feed's own list.
		List<SyndEntry> entries = new ArrayList<SyndEntry>();
		for (Object entry : feed.getEntries()) {
			entries.add(new SyndEntry((com.sun.syndication.feed.synd.SyndEntry) entry));
		}
		return entries;
	}

	public String getLink() {
		return feed.getLink();
	}
}
