// Stand-in for the xmlwise library's XmlParseException (not served by Maven Central):
// raised by Plist.objectFromXml when the text is not a readable XML property list.
package xmlwise;

public class XmlParseException extends Exception {

    public XmlParseException(String message) {
        super(message);
    }

    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
