/*
 * Collects, from a SAX-parsed XML stream, one map per html_text element, keyed by the local names
 * of its textfield, textarea, date, image and url children and holding their text. startDocument
 * resets the results, startElement opens a fresh text buffer and, on html_text, a fresh map,
 * characters fills the buffer, and endElement files the buffer under the element name and appends
 * the finished map. Results are read through getList and getThumbList after parsing.
 */
package at.renverex.renverex.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TamtHandler extends DefaultHandler {
	
	/* Tamt node names */
	private static final String kHtml_text = "html_text";
	private static final String kTextfield = "textfield";
	private static final String kTextarea = "textarea";
	private static final String kDate = "date";
	private static final String kImage = "image";
	private static final String kUrl = "url";
	
	private ArrayList<HashMap<String, Object>> list = null;
	private ArrayList<String> thumbList = null;
	/**
	 * Replaced at every element start, so it holds only the text that follows the most recent
	 * opening tag.
	 */
	private StringBuffer buffer;
	private String curElement;
	private HashMap<String, Object> curMap;
		
	/*
	 * Init the handler with a list that will be reused and filled
	 * if it is null,a new list is created.
	 */
	public TamtHandler(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
	}
	
	@Override
	public void startDocument () throws SAXException {
		// A caller-supplied list is emptied, not copied, so its earlier entries are lost on each
		// parse.
		if (this.list == null) {
			this.list = new ArrayList<HashMap<String, Object>>();
		} else {
			this.list.clear();
		}
		this.thumbList = new ArrayList<String>();
	}
	
	@Override
	public void startElement (String uri, String localName,
	              String qName, Attributes attributes) throws SAXException {
		this.curElement = localName;
		this.buffer = new StringBuffer();
		if (kHtml_text.equals(localName)) {
			this.curMap = new HashMap<String, Object>();
		}
	}
	
	@Override
	public void endElement (String uri, String localName, String qName)
	            throws SAXException {
		if (kHtml_text.equals(localName)) {
			if (this.curMap != null) {
				this.list.add(this.curMap);
			}
		} else if (kTextfield.equals(localName) ||
				kTextarea.equals(localName) ||
				kDate.equals(localName) ||
				kImage.equals(localName) ||
				kUrl.equals(localName)) {
			// A repeated field name inside one html_text overwrites the earlier value, while each
			// image text is also appended to thumbList.
			this.curMap.put(localName, this.buffer.toString());
			if (kImage.equals(localName)) {
				this.thumbList.add(this.buffer.toString());
			}
		}
	}
	
	@Override
	public void characters (char[] ch, int start, int length)
	       throws SAXException {
		this.buffer.append(ch, start, length);
	}
	
	/**
	 * Returns the constructor's list itself when one was given.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		return this.list;
	}
	
	/**
	 *
	 * @return return a list of images parsed through the tamt stream
	 */
	public ArrayList<String> getThumbList() {
		return this.thumbList;
	}
	
}
