/*
 * Two empty Robolectric shadow classes: by extending ShadowViewGroup, the TabHost shadow keeps
 * ViewGroup's shadowing and replaces none of TabHost's own methods.
 */
package com.torralor.expert;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec are fakes that look the TabWidget up on the Activity,
 * which a TabHost on a ViewPager page that isn't attached yet can't do; these empty shadows put
 * Android's real TabHost and TabSpec code back.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
