/*
 * Checks that HtmlTagHandler turns an ordered list with a nested unordered list into numbered and
 * bulleted lines. The test calls handleTag directly, with a null XMLReader, in the order a parser
 * would meet the tags, and appends the text in between itself.
 */
package com.valdavio.replicapp.utils;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HtmlTagHandlerTest {

    @Test
    public void listItemsBecomeNumberedAndBulletedLines() {
        HtmlTagHandler handler = new HtmlTagHandler();
        SpannableStringBuilder out = new SpannableStringBuilder("Intro");
        handler.handleTag(true, "ol", out, null);
        item(handler, out, "one");
        handler.handleTag(true, "ul", out, null);
        item(handler, out, "inner");
        handler.handleTag(false, "ul", out, null);
        item(handler, out, "two");
        handler.handleTag(false, "ol", out, null);
        out.append("End");

        // Expected trace: "1." starts a new line after "Intro". The nested item gets one tab and a
        // bullet. Numbering goes on at 2 after the inner list closes, so items of the ul must not
        // count toward the ol.
        assertEquals("Intro\n1. one\n\t\u2022 inner\n2. two\nEnd", out.toString());
    }

    /**
     * Stands for markup <li>text</li>: an opening li, the text appended, then a closing li.
     */
    private static void item(HtmlTagHandler handler, SpannableStringBuilder out, String text) {
        handler.handleTag(true, "li", out, null);
        out.append(text);
        handler.handleTag(false, "li", out, null);
    }
}
