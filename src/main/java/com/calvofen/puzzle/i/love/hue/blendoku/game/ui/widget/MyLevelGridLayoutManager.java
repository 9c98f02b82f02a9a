/*
 * Extends GridLayoutManager with a runtime switch for scrolling: a flag is ANDed with the
 * superclass answer on both axes, so clearing it stops scrolling whatever the orientation.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyLevelGridLayoutManager extends GridLayoutManager {

    /**
     * Starts as true, so a new manager scrolls like a plain GridLayoutManager until
     * setScrollEnabled(false) is called.
     */
    private boolean scrollEnabled = true;

    public MyLevelGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        // Takes effect the next time either canScroll method is queried.
        this.scrollEnabled = flag;
    }

    /**
     * While scrollEnabled is false, canScrollHorizontally() and canScrollVertically() both return false without consulting the
     * superclass.
     */
    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
