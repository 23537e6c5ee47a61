/*
 * Callback receiving a ScrollViewExt's new and previous scroll offsets.
 */
package com.minovia.deckoflenses;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView,
            int x, int y, int oldx, int oldy);
}
