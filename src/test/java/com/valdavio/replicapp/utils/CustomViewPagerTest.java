/*
 * Runs a Robolectric test that selects two pages on a CustomViewPager in turn and checks its
 * indicator row against the last selection.
 */
package com.valdavio.replicapp.utils;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomViewPagerTest {

    /** After a page change, only that page's indicator has an image. */
    @Test
    public void theSelectedPagesIndicatorAloneIsLit() {
        CustomViewPager pager = new CustomViewPager(RuntimeEnvironment.getApplication(), 100f);
        // Selecting page 1 first lets the test catch an indicator that stays lit after another
        // page is chosen.
        pager.onPageSelected(1);
        pager.onPageSelected(2);
        // The test treats the pager's second child as the indicator row, so the cast throws if
        // that child is not a ViewGroup.
        ViewGroup indicators = (ViewGroup) pager.getChildAt(1);
        for (int i = 0; i < indicators.getChildCount(); i++) {
            // An indicator counts as lit when its background is non-null, and the message names
            // the index that failed.
            assertEquals("indicator " + i, i == 2, indicators.getChildAt(i).getBackground() != null);
        }
    }
}
