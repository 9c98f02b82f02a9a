/*
 * Makes a RelativeLayout square by replacing the height it is offered with an exact height equal
 * to the size in its width spec.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MySquareItemView extends RelativeLayout {
    public MySquareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //重新设置高度，使高度等于宽度
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is discarded; for example, a width spec of size 300 gives an
        // EXACTLY 300 height spec, whatever height was requested.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }
}
