/*
 * A Gallery that decides, from the first movement of each touch, whether the gesture belongs to it
 * or to its children: mostly-vertical drags are left to the child, and anything else is
 * intercepted as a horizontal swipe.
 */
package com.minovia.deckoflenses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CardGallery extends Gallery {

    private static final int SCROLL_LOCK_NONE = 0;
    private static final int SCROLL_LOCK_VERTICAL = 1;
    private static final int SCROLL_LOCK_HORIZONTAL = 2;

    private int mScrollLock = SCROLL_LOCK_NONE;
    private float mTouchStartX;
    private float mTouchStartY;

    public CardGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
     }
      
     @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchStartX = ev.getX();
            mTouchStartY = ev.getY();
            mScrollLock = SCROLL_LOCK_NONE;
            // Down, up and cancel are also fed to the gallery's own touch handling, so it sees the
            // start and end of each gesture even when it does not intercept.
            super.onTouchEvent(ev);
            return false;

        case MotionEvent.ACTION_MOVE:
            if (mScrollLock == SCROLL_LOCK_VERTICAL) {
                return false;
            } else if (mScrollLock == SCROLL_LOCK_HORIZONTAL) {
                return true;
            } else {
                float touchDistanceX = Math.abs(ev.getX() - mTouchStartX);
                float touchDistanceY = Math.abs(ev.getY() - mTouchStartY);
                // The lock is chosen once per gesture: a first move of 10 across and 30 down locks
                // vertical, while equal distances, including none, lock horizontal.
                if (touchDistanceY > touchDistanceX) {
                    mScrollLock = SCROLL_LOCK_VERTICAL;
                    return false;
                } else if (touchDistanceX >= touchDistanceY) {
                    mScrollLock = SCROLL_LOCK_HORIZONTAL;
                    return true;
                } else {
                    return false;
                }
            }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mScrollLock = SCROLL_LOCK_NONE;
            super.onTouchEvent(ev);
            return false;
        }

        return false;
    }


}
