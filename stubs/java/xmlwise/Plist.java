// Stand-in for the xmlwise library's Plist (not served by Maven Central), written from the
// app's callers: reads an Apple XML property list into plain Java objects.
// dict -> HashMap<String, Object>, array -> ArrayList<Object>, string -> String,
// integer -> Integer (Long when it does not fit), real -> Double, true/false -> Boolean,
// date -> java.util.Date, data -> byte[].
package xmlwise;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public final class Plist {

    private Plist() {
    }

    /**
     * Parses the XML text of a property list and returns the object its root holds.
     */
    public static Object objectFromXml(String xml) throws XmlParseException {
        if (xml == null) {
            throw new XmlParseException("No plist text");
        }
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The plist DOCTYPE names a DTD on the web: never fetch it.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            builder.setErrorHandler(new DefaultHandler() {
                @Override
                public void fatalError(SAXParseException e) throws SAXParseException {
                    throw e;
                }
            });
            document = builder.parse(new InputSource(new StringReader(xml.trim())));
        } catch (Exception e) {
            throw new XmlParseException("Unreadable XML: " + e.getMessage(), e);
        }
        Element root = document.getDocumentElement();
        if (root == null) {
            throw new XmlParseException("Empty document");
        }
        if (!"plist".equals(root.getTagName())) {
            return parseValue(root);
        }
        List<Element> children = childElements(root);
        if (children.isEmpty()) {
            return null;
        }
        if (children.size() > 1) {
            throw new XmlParseException("A plist holds one root object, found " + children.size());
        }
        return parseValue(children.get(0));
    }

    private static Object parseValue(Element element) throws XmlParseException {
        String tag = element.getTagName();
        String text = element.getTextContent();
        switch (tag) {
            case "dict":
                return parseDict(element);
            case "array":
                ArrayList<Object> list = new ArrayList<Object>();
                for (Element child : childElements(element)) {
                    list.add(parseValue(child));
                }
                return list;
            case "string":
                return text;
            case "integer":
                try {
                    long value = Long.parseLong(text.trim());
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                        return (int) value;
                    }
                    return value;
                } catch (NumberFormatException e) {
                    throw new XmlParseException("Bad integer: " + text, e);
                }
            case "real":
                try {
                    return Double.parseDouble(text.trim());
                } catch (NumberFormatException e) {
                    throw new XmlParseException("Bad real: " + text, e);
                }
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            case "date":
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return format.parse(text.trim());
                } catch (ParseException e) {
                    throw new XmlParseException("Bad date: " + text, e);
                }
            case "data":
                try {
                    return Base64.getMimeDecoder().decode(text.trim());
                } catch (IllegalArgumentException e) {
                    throw new XmlParseException("Bad data: " + text, e);
                }
            default:
                throw new XmlParseException("Unknown plist element <" + tag + ">");
        }
    }

    private static HashMap<String, Object> parseDict(Element dict) throws XmlParseException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        List<Element> children = childElements(dict);
        if (children.size() % 2 != 0) {
            throw new XmlParseException("A dict needs a value after each key");
        }
        for (int i = 0; i < children.size(); i += 2) {
            Element key = children.get(i);
            if (!"key".equals(key.getTagName())) {
                throw new XmlParseException("Expected <key> in dict, found <" + key.getTagName() + ">");
            }
            map.put(key.getTextContent(), parseValue(children.get(i + 1)));
        }
        return map;
    }

    private static List<Element> childElements(Element parent) {
        List<Element> elements = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) node);
            }
        }
        return elements;
    }
}
