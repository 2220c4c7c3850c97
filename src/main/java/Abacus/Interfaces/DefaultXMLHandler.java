/*
 * Callbacks for pull-parsing XML: document start and end, tags, text and attribute text, with
 * boolean tag results.
 */
package Abacus.Interfaces;

import org.xmlpull.v1.XmlPullParser;

public interface DefaultXMLHandler {
	public void startDocument();
	public void endDocument();
	public boolean startTag(String tagName, XmlPullParser data);
	public boolean endTag(String name);
	public void getText(String tagName);
	public void getAttributeText(String name, String tagName);
}
