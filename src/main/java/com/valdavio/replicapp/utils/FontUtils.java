/*
 * Applies bundled TrueType fonts from the assets fonts folder to every TextView inside a view
 * tree. Callers pass one of the FontTypes keys. fontMap turns the key into the asset base name,
 * and typefaceCache keeps each loaded Typeface so an asset is read once per key for the life of
 * the process.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {
    private static Map<String, String> fontMap = new HashMap<String, String>();
    private static Map<String, Typeface> typefaceCache;

    public interface FontTypes {
        public static final String ROBOTOREGULAR = "RobotoRegular";
        public static final String ROBOTOLIGHT = "RobotoLight";
        public static final String ROBOTOBOLD = "RobotoBold";
    }

    static {
        fontMap.put(FontTypes.ROBOTOREGULAR, "robotoregular");
        fontMap.put(FontTypes.ROBOTOBOLD, "robotobold");
        fontMap.put(FontTypes.ROBOTOLIGHT, "robotolight");

        typefaceCache = new HashMap<String, Typeface>();
    }

    private static Typeface getTypeface(Context context, String fontType) {
        String rawFontName = fontMap.get(fontType);

        // A failed load is not cached, so each later call for that key tries the asset again; an
        // unknown key gives the path fonts/null.ttf.
        if (!typefaceCache.containsKey(fontType)) {

            try {
                typefaceCache.put(fontType, getTypefaceFromFileStream(context, rawFontName));

            } catch (Exception e) {
                Log.e("TAG", "Could not get typeface '" + rawFontName + "' because " + e.getMessage());
                return null;
            }
        }
        return typefaceCache.get(fontType);
    }

    public static void setCustomfont(Context context, View view, String typeFont) {

        // Recurses depth-first through every child of a ViewGroup; TextView leaves, including
        // subclasses such as Button, get the typeface and other views are left alone.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setCustomfont(context, ((ViewGroup) view).getChildAt(i), typeFont);
            }

        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(context, typeFont));
        }
    }

    public static Typeface getTypefaceFromFileStream(Context context, String typeFont) {
        String fontPath = "fonts/" + typeFont + ".ttf";
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }

}
