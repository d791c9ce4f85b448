// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener (android-pdf-viewer,
// not served by Maven Central), written from this app's callers.
package com.github.barteksc.pdfviewer.listener;

/**
 * Told the current page whenever it changes; page is its index, from 0.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
