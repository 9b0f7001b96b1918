/*
 * Only the height spec changes, and only while expanded; the width spec and everything else go to
 * GridView as given.
 */
package com.zennevia.slowmotionvideo20.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, is as tall as all its rows, so it shows whole inside a
 * ScrollView.
 */
public class ExpandableHeightGridView extends GridView {
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // MEASURED_SIZE_MASK is the largest size a spec can carry. Under AT_MOST, GridView
            // adds up the heights of all its rows. Under the UNSPECIFIED spec a ScrollView gives,
            // it would size itself to a single row.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
