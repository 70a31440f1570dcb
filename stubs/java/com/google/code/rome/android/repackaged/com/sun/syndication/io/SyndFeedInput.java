package com.google.code.rome.android.repackaged.com.sun.syndication.io;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;

/**
 * The Android repackaging of ROME's SyndFeedInput, handing on to rome 1.0.
 */
public class SyndFeedInput {

	/**
	 * Builds only from an XmlReader; ROME also builds from other sources.
	 */
	public SyndFeed build(XmlReader reader) throws IllegalArgumentException, FeedException {
		return new SyndFeed(new com.sun.syndication.io.SyndFeedInput().build(reader));
	}
}
