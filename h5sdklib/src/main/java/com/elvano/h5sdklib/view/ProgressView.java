/*
 * Draws a horizontal progress bar from a background image, a foreground image cropped to the
 * progress fraction, a leaf-and-wheel indicator that slides to the end of the filled part, and a
 * percentage label. The two-argument constructor picks drawable names, then init and initLayout
 * build the children, with createIndicatorView grouping the leaf and the wheel. Each setProgress
 * call clamps the value, updates the label and calls setAnimation. setAnimation sizes the
 * foreground from the view's current width and moves the indicator on from the offset kept in
 * lastIndex.
 */
package com.elvano.h5sdklib.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvano.h5sdklib.imagepicker.Util;
import com.elvano.h5sdklib.utils.H5SDKLog;
import com.elvano.h5sdklib.utils.OtherUtils;

/**
 * 进度条
 */

public class ProgressView extends RelativeLayout {
    private ImageView bgIv, fgIv, leafIv, lunziIv;    // 背景 前景 树叶 轮子
    private TextView progressText; // 进度文字
    private float mProgress; // 进度
    private Context mContext;
    private RelativeLayout indicatorView; // 包裹着树叶和轮子的容器 指示器指向进度的最后
    /**
     * Holds the end offset of the last translation, because each new animation must start where
     * the previous fill-after left the indicator.
     */
    private float lastIndex = 0;  // 指示器移动开始的X轴坐标
    /**
     * Gives the leaf an id so the wheel can be placed RIGHT_OF it inside the indicator container.
     */
    private int LEAF_ID = 1001; // 树叶View的ID
    private String progressBgRes, progressFgRes;

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // When getOrientation returns true the "_l" drawable names are used, otherwise the "_p"
        // ones. The names are resolved later by getImgId.
        if (OtherUtils.getOrientation(mContext)) {
            progressBgRes = "h5sdk_progress_bg_l";
            progressFgRes = "h5sdk_progress_fg_l";
        } else {
            progressBgRes = "h5sdk_progress_bg_p";
            progressFgRes = "h5sdk_progress_fg_p";
        }

        init();
    }

    private void init() {
        LayoutParams progressParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The CENTER_VERTICAL rule only takes effect if the parent is a RelativeLayout.
        progressParam.addRule(CENTER_VERTICAL);
        this.setGravity(CENTER_VERTICAL);
        this.setLayoutParams(progressParam);

        initLayout();
    }

    private void initLayout() {
        // 1.背景
        bgIv = new ImageView(mContext);
        LayoutParams bgParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bgParam.topMargin = Util.dp2px(mContext, 20);
        bgIv.setLayoutParams(bgParam);
        // MATRIX draws the image at its own size from the top-left, so narrowing the foreground
        // view crops the image instead of scaling it.
        bgIv.setScaleType(ImageView.ScaleType.MATRIX);
        bgIv.setImageResource(getImgId(progressBgRes));

        // 2.前景
        fgIv = new ImageView(mContext);
        LayoutParams fgParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fgParam.topMargin = Util.dp2px(mContext, 20);
        fgIv.setLayoutParams(fgParam);
        fgIv.setScaleType(ImageView.ScaleType.MATRIX);
        fgIv.setImageResource(getImgId(progressFgRes));

        // 3.指示器
        indicatorView = createIndicatorView();

        // 4.添加 背景 前景 指示器
        this.addView(bgIv);
        // Children added later draw on top, so the foreground covers the background and the
        // indicator sits above both.
        this.addView(fgIv);
        this.addView(indicatorView);


        // 5.进度文字
        progressText = new TextView(mContext);
        LayoutParams textParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParam.topMargin = Util.dp2px(mContext, 40);
        textParam.addRule(CENTER_HORIZONTAL);
        progressText.setLayoutParams(textParam);
        progressText.setTextSize(18);
        progressText.setTextColor(Color.parseColor("#FD9952"));
        this.addView(progressText);
    }

    private RelativeLayout createIndicatorView() {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);

        // 1.树叶
        leafIv = new ImageView(mContext);
        LayoutParams leafParam = new LayoutParams(Util.dp2px(mContext, 47), Util.dp2px(mContext, 40));
        leafIv.setLayoutParams(leafParam);
        leafIv.setId(LEAF_ID);
        leafIv.setImageResource(getImgId("h5sdk_leaf"));

        // 2.轮子
        lunziIv = new ImageView(mContext);
        lunziIv.setImageResource(getImgId("h5sdk_wheel"));
        LayoutParams lunziParams = new LayoutParams(Util.dp2px(mContext, 25), Util.dp2px(mContext, 25));
        lunziParams.topMargin = Util.dp2px(mContext, 14);
        // The wheel sits to the right of the leaf and 14dp lower, so the whole indicator is leaf
        // width plus wheel width.
        lunziParams.addRule(RIGHT_OF, LEAF_ID);
        lunziIv.setLayoutParams(lunziParams);

        relativeLayout.addView(leafIv);
        relativeLayout.addView(lunziIv);

        return relativeLayout;
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        H5SDKLog.d("progress===" + progress);
        // Clamps input to 0..100. For example, -5 becomes 0 and 130 becomes 100.
        if (progress < 0) {
            mProgress = 0;
        } else if (progress > 100) {
            mProgress = 100;
        } else {
            mProgress = progress;
        }

        // Shows the clamped value, so 42 is displayed as "42%".
        progressText.setText(String.format("%d%%", (int) mProgress));
        setAnimation();
    }

    private void setAnimation() {
        // 前景图
        LayoutParams params = new LayoutParams((int) (mProgress / 100.f * getWidth()), LayoutParams.WRAP_CONTENT);
        params.topMargin = Util.dp2px(mContext, 20);
        // The foreground width is progress/100 of this view's width, so a 600px view at 25 gives
        // 150px. Before layout getWidth() is 0, and the width is then 0.
        fgIv.setLayoutParams(params);

        // 指示树叶图
        float xIndicator = (mProgress * getWidth() / 100) - indicatorView.getWidth();
        H5SDKLog.d("getWidth()==" + getWidth());
        H5SDKLog.d("xIndicator==" + xIndicator);
        // The target places the indicator's right edge at the fill end. With the numbers above and
        // a 72px indicator, it moves to 150-72=78.
        Animation translateAnimation = new TranslateAnimation(lastIndex, xIndicator, 0, 0);
        translateAnimation.setFillAfter(true);
        indicatorView.startAnimation(translateAnimation);
        lastIndex = xIndicator;

        // 轮子
        Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
        // Each call restarts a linear rotation about the wheel's centre, one turn per second,
        // repeating forever.
        anim.setFillAfter(true);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        lunziIv.startAnimation(anim);
        // At 100 the rotation started just above is cleared, so the wheel stops turning.
        if (mProgress == 100) {
            H5SDKLog.d("progress==100,停止动画");
            lunziIv.clearAnimation();
        }

    }

    /**
     * 获取资源文件id
     */
    private int getImgId(String path) {
        // Looks the drawable up by name in the app package. getIdentifier returns 0 when no
        // drawable has that name.
        return mContext.getResources().getIdentifier(path, "drawable", mContext.getPackageName());
    }
}
