package com.valdavio.replicapp.activities.general;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the app's screens with side menus: a FragmentActivity holding the SlidingMenu
 * (setBehindContentView, getSlidingMenu, toggle, showSecondaryMenu come from
 * SlidingFragmentActivity).
 */
public class GeneralLoadingSlidingActivity extends SlidingFragmentActivity {
}
