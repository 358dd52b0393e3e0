/*
 * Opens the file at the given path, walks it with an XML pull parser and wraps the trimmed text of
 * a category element in a ConfigXml; every read or parse failure is logged and turned into null.
 */
package com.sylavel.app.home.shake.theme_00006;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;

/**
 * Reads the category of an unpacked config.xml.
 */
public class ParseXml {

	/**
	 * Returns a ConfigXml holding the text of the file's category element, or null when the file
	 * can't be read or parsed or names no category.
	 */
	public ConfigXml parseConfigXml(String path) {
		ConfigXml config = null;
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				// All events are visited, so the last non-empty category wins, and an exception
				// thrown after a match still yields null.
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && parser.getName().equals("category")) {
						String category = parser.nextText().trim();
						if (category.length() > 0) {
							config = new ConfigXml();
							config.setCategory(category);
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("ParseXml", "parseConfigXml", e);
			return null;
		}
		return config;
	}
}
