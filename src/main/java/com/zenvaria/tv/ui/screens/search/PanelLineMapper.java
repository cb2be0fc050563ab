/*
 * Adapts toDisplayLine to a Function1; an argument that is not a PanelLine fails the cast.
 */
package com.zenvaria.tv.ui.screens.search;

public final class PanelLineMapper implements kotlin.jvm.functions.Function1 {
    @Override public final Object invoke(Object arg0) { return com.zenvaria.tv.ui.screens.search.DiscoverFilterPanelKt.toDisplayLine((com.zenvaria.tv.ui.screens.search.PanelLine) arg0); }
}
