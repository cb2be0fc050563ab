/*
 * Accepts a file in a listing only when isCachedFrameFile returns true for it.
 */
package com.zenvaria.tv.ui.screens.player.preview;

import java.io.File;

public final class VideoFileFilter implements java.io.FileFilter {
    @Override public final boolean accept(File arg0) { return com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrameProvider$1.isCachedFrameFile(arg0); }
}
