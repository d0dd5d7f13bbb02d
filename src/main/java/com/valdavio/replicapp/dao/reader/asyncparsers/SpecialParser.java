/*
 * Reads one XML document and builds a single Special from the first NoticiaMusical element found
 * directly under the root, or returns null when there is none. parseSpecial places a pull parser
 * on the root and skips each non-matching child whole with skip. It hands the matching child to
 * readSpecial, which maps each known child element to a setter through readText. Every reader
 * leaves the parser on the end tag of the element it consumed, which lets the calling loop carry
 * on with the next sibling.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.special.Special;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpecialParser {

	private static final String ns = null;
	
	/**
	 * Names are compared exactly, case included, against getName(); with namespace processing off,
	 * a prefixed tag such as x:Nombre would not match.
	 */
	private static final String SPECIAL_ELEMENT_IDUNIQUECHARACTER = "IdPersonajeUnico";
	private static final String SPECIAL_ELEMENT_IDCHARACTER = "IdPersonaje";
	private static final String SPECIAL_ELEMENT_IDUNIQUENEWS = "IdNoticiaUnico";
	private static final String SPECIAL_ELEMENT_IDNEWS = "IdNoticia";
	private static final String SPECIAL_ELEMENT_NAME = "Nombre";
	private static final String SPECIAL_ELEMENT_ALIAS = "Alias";
	private static final String SPECIAL_ELEMENT_ROL = "Rol";
	private static final String SPECIAL_ELEMENT_TYPE = "Tipo";
	private static final String SPECIAL_ELEMENT_TYPE2 = "Tipo2";
	private static final String SPECIAL_ELEMENT_ISGROUP = "EsGrupo";
	private static final String SPECIAL_ELEMENT_TITLE = "Titulo";
	private static final String SPECIAL_ELEMENT_TEXT = "Texto";
	private static final String SPECIAL_ELEMENT_HTMLTEXT = "TextoHtml";
	private static final String SPECIAL_ELEMENT_INTRO = "Entradilla";
	private static final String SPECIAL_ELEMENT_DESCRIPTION = "Descripcion";
	private static final String SPECIAL_ELEMENT_SPECIAL_TYPE = "TipoNoticia";
	private static final String SPECIAL_ELEMENT_PRODUCT_ID = "IdProducto";
	private static final String SPECIAL_ELEMENT_PRODUCT_DESCRIPTION = "DescripcionProducto";
	private static final String SPECIAL_ELEMENT_DATE_PUBLISHED = "FechaPubli";
	private static final String SPECIAL_ELEMENT_DATE_UPDATED = "FechaActualiza";
	private static final String SPECIAL_ELEMENT_DATE_UTCUPDATED = "FechaUTCActualiza";
	private static final String SPECIAL_ELEMENT_SPREAD = "Difundir";
	private static final String SPECIAL_ELEMENT_LINK = "Link";
	private static final String SPECIAL_ELEMENT_LINK_IOS = "LinkIOs";
	private static final String SPECIAL_ELEMENT_LINK_ANDROID = "LinkAndroid";
	private static final String SPECIAL_ELEMENT_GUID = "Guid";
	private static final String SPECIAL_ELEMENT_ENCLOSURE_URL = "EnclosureURL";
	private static final String SPECIAL_ELEMENT_ENCLOSURE_LENGTH = "EnclosureLenght";
	private static final String SPECIAL_ELEMENT_MEDIA_THUMB_URL = "MediaThumbURL";
	private static final String SPECIAL_ELEMENT_MEDIA_THUMB_URLP = "MediaThumbURLP";
	private static final String SPECIAL_ELEMENT_MEDIA_THUMB_LENGTH = "MediaThumbLength";
	private static final String SPECIAL_ELEMENT_TAG = "NoticiaMusical";
	
	public SpecialParser(){
	}
	
	/**
	 * The caller gives up the stream: it is closed here on every path, including when the parser
	 * throws.
	 */
	public Special parseSpecial(InputStream in) throws XmlPullParserException, IOException {
		Special special = null;
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves past the XML declaration and whitespace onto the root start tag, so the loop
			// below starts inside the root and the root itself is never tested against
			// NoticiaMusical.
			parser.nextTag();
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Only direct children of the root reach this test, because skip consumes every
				// other child with all its descendants; a NoticiaMusical nested deeper is never
				// seen.
				if (name != null && name.equals(SPECIAL_ELEMENT_TAG)) {
					special = readSpecial(parser);
					// Stops at the first match, so any later NoticiaMusical elements and the rest
					// of the stream stay unread before the stream is closed.
					break;
				} else {
					skip(parser);
				}
			}
			return special;
		} finally {
			in.close();
		}
	}

	/**
	 * Called with the parser on the NoticiaMusical start tag. Each pass lands on a child start tag
	 * and consumes that child through its end tag, so the first END_TAG that nextTag() reports is
	 * the closing tag of NoticiaMusical itself. nextTag() accepts only whitespace between
	 * children; other text there raises XmlPullParserException.
	 */
	private Special readSpecial(XmlPullParser parser) throws XmlPullParserException, IOException {
		Special elem = new Special();
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			String name = parser.getName();
			// A repeated child calls its setter again, with the later value (Texto only while no
			// text is set).
			if (name != null && name.equals(SPECIAL_ELEMENT_IDUNIQUECHARACTER)) {
				elem.setUniqueCharacterId(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_IDCHARACTER)) {
				elem.setCharacterId(readText(parser));
			}
			else if (name != null && name.equals(SPECIAL_ELEMENT_IDUNIQUENEWS)) {
				elem.setUniqueNewsId(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_IDNEWS)) {
				elem.setNewsId(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_NAME)) {
				elem.setName(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_ALIAS)) {
				elem.setAlias(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_ISGROUP)) {
				elem.setIsGroup(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_ROL)) {
				elem.setRole(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_TITLE)) {
				elem.setTitle(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_HTMLTEXT)) {
				elem.setHtmlText(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_TEXT)) {
				// The page shows the HTML text; the plain text stands in for it only when none came before.
				String text = readText(parser);
				if (elem.getHtmlText().equals("")) {
					elem.setHtmlText(text);
				}
			} else if (name != null && name.equals(SPECIAL_ELEMENT_INTRO)) {
				elem.setIntro(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_TYPE)) {
				elem.setType(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_DESCRIPTION)) {
				elem.setDescription(readText(parser));
			} else 	if (name != null && name.equals(SPECIAL_ELEMENT_TYPE2)) {
				elem.setType2(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_SPECIAL_TYPE)) {
				elem.setNewsType(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_PRODUCT_ID)) {
				elem.setProductId(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_PRODUCT_DESCRIPTION)) {
				elem.setProductDescription(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_DATE_PUBLISHED)) {
				elem.setPublicationDate(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_DATE_UPDATED)) {
				elem.setUpdateDate(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_DATE_UTCUPDATED)) {
				elem.setUtcUpdateDate(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_SPREAD)) {
				elem.setSpread(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_LINK)) {
				elem.setLink(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_LINK_IOS)) {
				elem.setLinkIos(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_LINK_ANDROID)) {
				elem.setLinkAndroid(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_GUID)) {
				elem.setGuid(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_ENCLOSURE_URL)) {
				elem.setEnclosureUrl(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_ENCLOSURE_LENGTH)) {
				elem.setEnclosureLenght(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_MEDIA_THUMB_URL)) {
				elem.setMediaThumbUrl(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_MEDIA_THUMB_URLP)) {
				elem.setMediaThumbUrlp(readText(parser));
			} else if (name != null && name.equals(SPECIAL_ELEMENT_MEDIA_THUMB_LENGTH)) {
				elem.setMediaThumbLength(readText(parser));
			} else {
				// Unknown children, nested structure included, are consumed whole so the loop
				// stays aligned on sibling boundaries.
				skip(parser);
			}
		}
		return elem;
	}
	
	/**
	 * Expects the parser on a start tag. If the next event is text, that text is taken and
	 * nextTag() then moves to the matching end tag. For an empty element such as <Alias/>, next()
	 * already returns END_TAG and the result stays "". Either way the parser ends on the end tag.
	 */
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			// A real CDATA section already arrives from next() as plain text without markers. This
			// only removes markers that appear as literal characters wrapping the whole value:
			// "<![CDATA[Hola]]>" becomes "Hola", while " <![CDATA[Hola]]>" with a leading space
			// keeps its markers.
			if(result.startsWith("<![CDATA[")&&result.endsWith("]]>")) {
				result = result.replace("<![CDATA[", "").replace("]]>", "");
			}
			parser.nextTag();
		}
		// Trimming drops surrounding spaces and line breaks, so "\n\tHola\n" comes back as "Hola".
		return result.trim();
	}

	/**
	 * Only "true" in any letter case, after newlines and tabs are removed, gives true: "\tTRUE\n"
	 * gives true, but " true" with a space gives false, as does an empty element.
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
	 * Newlines and tabs are removed before parsing, so "\n42\t" gives 42. Anything still
	 * unparsable, such as " 42" or "4.2", falls back to 0 through the swallowed exception, and so
	 * does an empty element.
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
	 * Consumes the current element and everything inside it by counting nesting depth: for
	 * <a><b/></a> the depth goes 1, then 2 at <b>, 1 at </b> and 0 at </a>. It returns with the
	 * parser on that final end tag, and throws IllegalStateException unless it is called on a
	 * start tag.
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
