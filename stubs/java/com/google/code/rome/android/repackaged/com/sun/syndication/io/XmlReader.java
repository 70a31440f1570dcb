package com.google.code.rome.android.repackaged.com.sun.syndication.io;

import java.io.IOException;
import java.net.URL;

/**
 * The Android repackaging of ROME's XmlReader, handing on to rome 1.0.
 */
public class XmlReader extends com.sun.syndication.io.XmlReader {

	/**
	 * Only ROME's URL constructor.
	 */
	public XmlReader(URL url) throws IOException {
		super(url);
	}
}
