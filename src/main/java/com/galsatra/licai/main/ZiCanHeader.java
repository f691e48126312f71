/*
 * Serves as the header of a pull-to-refresh layout. It builds a centred grey text view in code and
 * changes its text as the layout reports each refresh stage. Reset and prepare show "pull to
 * refresh", begin shows a loading text, and complete shows that the refresh is done. While the
 * user pulls, the text switches to "release to refresh" once the pull passes the refresh offset.
 */
package com.galsatra.licai.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsatra.licai.util.DensityUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The pull-to-refresh header: one line of text that follows the pull.
 */
public class ZiCanHeader extends FrameLayout implements PtrUIHandler {
    private TextView text;

    public ZiCanHeader(Context context) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(14);
        // The padding is given in dp and converted to pixels.
        text.setPadding(0, DensityUtil.dip2px(15), 0, DensityUtil.dip2px(15));
        text.setText("下拉刷新");
        addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        text.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        text.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        text.setText("加载中...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        text.setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
        // Only the prepare stage, while the user is still pulling, changes the text here; the
        // other stages keep the text set by the callbacks above.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            // The text switches back if the finger pulls back under the offset before releasing.
            text.setText(ptrIndicator.isOverOffsetToRefresh() ? "释放刷新" : "下拉刷新");
        }
    }
}
