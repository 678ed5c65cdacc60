package com.melratra.principal;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost and TabSpec fake the tabs, so no indicator view exists and
 * the screens' walk over the tab views finds nothing. These shadows, with no methods, let the real
 * TabHost run.
 */
@Implements(TabHost.class)
public class SombraTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class SombraTabSpec {
    }
}
