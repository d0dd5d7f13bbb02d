/*
 * Reads an XML list of specials into SpecialListItem objects, one for each Especial inside an
 * Elementos element directly under the root. parse walks the root's children, descends only into
 * Elementos, and hands each Especial to readSpecialListItem, which fills its fields through
 * readText. Every other element goes to XMLUtils.skip. Several Elementos blocks all add to the
 * same list, the list is empty when none is present, and the stream is closed on every path.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.special.SpecialListItem;
import com.valdavio.replicapp.utils.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpecialsListParser {

	private static final String ns = null;
	
	private static final String ELEMENTS_TAG = "Elementos";
	private static final String ELEMENT_TAG = "Especial";
	private static final String URL_XML_TAG = "UrlXML";
	private static final String NAME_TAG = "Nombre";
	private static final String TITLE_TAG = "Titulo";
	private static final String SUBTITLE_TAG = "Subtitulo";
	private static final String EFFECTIVE_START_DATE_TAG = "FechaVigenciaIni";
	private static final String EFFECTIVE_END_DATE_TAG = "FechaVigenciaFin";
	private static final String URL_TAG = "Url";
	private static final String URL_IOS_TAG = "UrlIOs";
	private static final String URL_ANDROID_TAG = "UrlAndroid";
	private static final String SPECIAL_TYPE_TAG = "TipoEspecial";
	private static final String URL_PICTURE_TAG = "UrlFoto";

	public SpecialsListParser(){
	}

	public ArrayList<SpecialListItem> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<SpecialListItem> elements;
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			elements = new ArrayList<>();
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name != null && name.equals(ELEMENTS_TAG)) {
					// This loop ends on the END_TAG of Elementos, provided each child has been
					// consumed through its own end tag.
					while (parser.next() != XmlPullParser.END_TAG) {
						if (parser.getEventType() != XmlPullParser.START_TAG) {
							continue;
						}
						name = parser.getName();
						if (name != null && name.equals(ELEMENT_TAG)) {
							// A failed item comes back as null and is still added, so the returned
							// list can hold null entries.
							SpecialListItem element = readSpecialListItem(parser);
							elements.add(element);
						} else {
							XMLUtils.skip(parser);
						}
					}
				} else {
					XMLUtils.skip(parser);
				}
			}
		}
		finally {
			in.close();
		}
		return elements;
	}

	/**
	 * Parsing errors inside one Especial are printed and turn the result into null instead of
	 * propagating. Unlike SpecialParser, the loop uses next() and ignores non-start events, so
	 * stray text between children is accepted. The first END_TAG reached is the one that closes
	 * Especial, since each child is read through its end tag.
	 */
	private SpecialListItem readSpecialListItem(XmlPullParser parser) {
		SpecialListItem specialListItem = new SpecialListItem();
		try {
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name != null && name.equals(URL_XML_TAG)) {
					specialListItem.setUrlXml(readText(parser));
				} else if (name != null && name.equals(NAME_TAG)) {
					specialListItem.setName(readText(parser));
				} else if (name != null && name.equals(TITLE_TAG)) {
					specialListItem.setTitle(readText(parser));
				} else if (name != null && name.equals(SUBTITLE_TAG)) {
					specialListItem.setSubtitle(readText(parser));
				} else if (name != null && name.equals(EFFECTIVE_START_DATE_TAG)) {
					specialListItem.setEffectiveStartDate(readText(parser));
				} else if (name != null && name.equals(EFFECTIVE_END_DATE_TAG)) {
					specialListItem.setEffectiveEndDate(readText(parser));
				} else if (name != null && name.equals(URL_TAG)) {
					specialListItem.setUrl(readText(parser));
				} else if (name != null && name.equals(URL_IOS_TAG)) {
					specialListItem.setUrlIos(readText(parser));
				} else if (name != null && name.equals(URL_ANDROID_TAG)) {
					specialListItem.setUrlAndroid(readText(parser));
				} else if (name != null && name.equals(SPECIAL_TYPE_TAG)) {
					specialListItem.setSpecialType(readText(parser));
				} else if (name != null && name.equals(URL_PICTURE_TAG)) {
					specialListItem.setUrlPicture(readText(parser));
				} else {
					XMLUtils.skip(parser);
				}
			}
		} catch (XmlPullParserException ex) {
			if (ex != null) {
				ex.printStackTrace();
			}
			specialListItem = null;
		} catch (IOException ex) {
			if (ex != null) {
				ex.printStackTrace();
			}
			specialListItem = null;
		}
		return specialListItem;
	}

	/**
	 * Takes the element's text and leaves the parser on its end tag; an empty element gives "".
	 * Unlike SpecialParser.readText, the value is not trimmed, so surrounding spaces and line
	 * breaks are kept.
	 */
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			if(result.startsWith("<![CDATA[")&&result.endsWith("]]>")) {
				result = result.replace("<![CDATA[", "").replace("]]>", "");
			}
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Only "true" in any letter case, after newlines and tabs are removed, gives true: "\ntrue"
	 * does, "true " does not.
	 */
	private Boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
		Boolean result = false;
		if (parser.next() == XmlPullParser.TEXT) {
			String boolString = parser.getText().replace("\n", "").replace("\t", "");
			if(boolString.equalsIgnoreCase("true")) {
				result = true;
			}
			parser.nextTag();
		}
		return result;
	}

	/**
	 * After newlines and tabs are removed, "7\n" parses to 7; text that still fails, such as "7 ",
	 * yields 0.
	 */
	private int readInteger(XmlPullParser parser) throws IOException, XmlPullParserException {
		int result = 0;
		if (parser.next() == XmlPullParser.TEXT) {
			String integerString = parser.getText().replace("\n", "").replace("\t", "");
			try{
				result = Integer.parseInt(integerString);
			}
			catch(Exception ex){
			}
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Counts depth from 1 at the current start tag down to 0 at its matching end tag, where the
	 * parser is left; calling it anywhere else throws IllegalStateException.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}
}
