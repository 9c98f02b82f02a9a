package com.calvofen.puzzle.i.love.hue.blendoku.game.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyLevelGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public MyLevelGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    /**
     * While scrollEnabled is false, u() and v() both return false without consulting the
     * superclass.
     */
    @Override
    public boolean u() {
        return scrollEnabled && super.u();
    }

    @Override
    public boolean v() {
        return scrollEnabled && super.v();
    }
}
