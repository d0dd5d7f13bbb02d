/*
 * Reads an appconfig XML stream into a map from each country attribute value to its account text.
 * parse opens a pull parser without namespace processing, moves to the root and calls
 * readTwitterAccounts. That method finds twitterAccount elements and collects every countryAccount
 * child inside them; all other elements are skipped.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.utils.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TwitterAccountsParser {

    private static final String MAIN_TAG = "appconfig";
    private static final String TWITTER_ACCOUNT_TAG = "twitterAccount";
    private static final String COUNTRY_ACCOUNT_TAG = "countryAccount";
    private static final String COUNTRY_TAG = "country";

    // We use no namespace
    private static final String ns = null;

    /**
     * The stream is closed whether or not parsing succeeds; nextTag positions the parser on the
     * root for the require check.
     */
    public HashMap<String, String> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readTwitterAccounts(parser);
        } finally {
            in.close();
        }
    }

    private HashMap<String, String> readTwitterAccounts(XmlPullParser parser) throws XmlPullParserException, IOException {
        HashMap<String, String> twitterAccounts = new HashMap<String, String>();

        // Fails with XmlPullParserException unless the root is appconfig.
        parser.require(XmlPullParser.START_TAG, ns, MAIN_TAG);

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the twitterAccount tag
            if (name != null && name.equals(TWITTER_ACCOUNT_TAG)) {
                // Reads children until the end tag of this twitterAccount element; children other
                // than countryAccount are skipped.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    name = parser.getName();
                    if (name != null && name.equals(COUNTRY_ACCOUNT_TAG)) {
                        // The attribute must be read before readGenericContentText moves the
                        // parser past the start tag. A missing country attribute gives a null key,
                        // and for a repeated country only the last account is kept.
                        String country = parser.getAttributeValue(null, COUNTRY_TAG);
                        String countryAccount = XMLUtils.readGenericContentText(parser, COUNTRY_ACCOUNT_TAG);
                        twitterAccounts.put(country, countryAccount);
                    } else {
                        XMLUtils.skip(parser);
                    }
                }
            } else {
                XMLUtils.skip(parser);
            }
        }

        return twitterAccounts;
    }
}
