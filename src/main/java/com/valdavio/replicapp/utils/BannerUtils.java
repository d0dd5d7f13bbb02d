/*
 * Picks a star-rating drawable for a numeric rating. keyType selects one of three image sets:
 * "adNoticiasPortada" picks the _list set, "adPortada" the _home set, and any other value, null
 * included, the _detail set. Within each set the rating falls into one of ten half-point buckets,
 * from stars1 up to stars10. The three branches use identical thresholds, so any change to the
 * bucketing has to be made in all three.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.valdavio.replicapp.R;

public class BannerUtils {

    public static Drawable getStarsRatingDrawable(Context mContext, double decimalRate, String keyType) {
        Drawable drawableRate = null;
        // The constant is the receiver of equals, so a null keyType is not an error and simply
        // reaches the final _detail branch.
        if ("adNoticiasPortada".equals(keyType)) {
            // Each bound is inclusive and checked in rising order, so the first bound not below
            // the rating wins. A rating of 0.5 or less, including zero and negative ratings, gives
            // stars1; 1.0 gives stars2 and 1.01 gives stars3. A rating of 3.2 passes the bound of
            // 3 and stops at 3.5, giving stars7.
            if (decimalRate <= 0.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars1_list);
            } else if (decimalRate <= 1.0) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars2_list);
            } else if (decimalRate <= 1.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars3_list);
            } else if (decimalRate <= 2.0) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars4_list);
            } else if (decimalRate <= 2.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars5_list);
            } else if (decimalRate <= 3) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars6_list);
            } else if (decimalRate <= 3.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars7_list);
            } else if (decimalRate <= 4) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars8_list);
            } else if (decimalRate <= 4.5) {
                // Ratings above 4.5 fall through to stars10. A NaN rating fails every comparison
                // and lands there too.
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars9_list);
            } else
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars10_list);
        } else if ("adPortada".equals(keyType)) {
            // Uses the same ten buckets as the list branch, drawn from the _home images.
            if (decimalRate <= 0.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars1_home);
            } else if (decimalRate <= 1.0) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars2_home);
            } else if (decimalRate <= 1.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars3_home);
            } else if (decimalRate <= 2.0) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars4_home);
            } else if (decimalRate <= 2.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars5_home);
            } else if (decimalRate <= 3) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars6_home);
            } else if (decimalRate <= 3.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars7_home);
            } else if (decimalRate <= 4) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars8_home);
            } else if (decimalRate <= 4.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars9_home);
            } else
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars10_home);
        } else {
            // Fallback for every other keyType, with the same buckets but the _detail images.
            if (decimalRate <= 0.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars1_detail);
            } else if (decimalRate <= 1.0) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars2_detail);
            } else if (decimalRate <= 1.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars3_detail);
            } else if (decimalRate <= 2.0) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars4_detail);
            } else if (decimalRate <= 2.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars5_detail);
            } else if (decimalRate <= 3) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars6_detail);
            } else if (decimalRate <= 3.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars7_detail);
            } else if (decimalRate <= 4) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars8_detail);
            } else if (decimalRate <= 4.5) {
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars9_detail);
            } else
                drawableRate = mContext.getResources().getDrawable(
                        R.drawable.stars10_detail);
        }
        return drawableRate;
    }

}
