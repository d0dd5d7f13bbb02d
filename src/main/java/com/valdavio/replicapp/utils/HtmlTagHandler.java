/*
 * Turns the ul, ol and li tags that reach Html.fromHtml's tag handler into plain text lines in the
 * Editable being built. A stack of open lists makes the nesting decide the indent and lets each
 * ordered list count its own items. Every list boundary and item boundary first ends the current
 * line.
 */
package com.valdavio.replicapp.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Html.fromHtml hands the tags it doesn't know to this handler. Lists become lines: each item of
 * an ordered list starts with its number ("1. "), each other item with a bullet ("• "), one tab
 * per enclosing list.
 */
public class HtmlTagHandler implements Html.TagHandler {

    // One entry per open list: the number of items seen so far, or -1 for an unordered list.
    private final Deque<Integer> lists = new ArrayDeque<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                // Ordered lists start counting at 0 so that their first item becomes 1.
                lists.push(tag.equalsIgnoreCase("ol") ? 0 : -1);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            // Both opening and closing a list break the line, so text before or after the list
            // never runs into an item.
            endLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            endLine(output);
            if (!opening) {
                return;
            }
            // The loop starts at 1, so a top-level item gets no tab and an item two lists deep
            // gets one.
            for (int i = 1; i < lists.size(); i++) {
                output.append('\t');
            }
            if (lists.isEmpty() || lists.peek() < 0) {
                output.append("\u2022 ");
            } else {
                // The count is popped and pushed again because a Deque can't replace its head in
                // place: a count of 2 becomes 3 and the item reads "3. ".
                int number = lists.pop() + 1;
                lists.push(number);
                output.append(String.valueOf(number)).append(". ");
            }
        }
    }

    /**
     * A newline is appended only when the text so far doesn't already end with one, so adjacent
     * boundaries never leave blank lines, and empty output gets none.
     */
    private static void endLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
