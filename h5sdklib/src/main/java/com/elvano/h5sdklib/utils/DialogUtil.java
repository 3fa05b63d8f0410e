/*
 * Shows a message dialog by adding this ScrollView straight to the WindowManager, without using a
 * Dialog. show parses a JSON string with title, message and buttons. With no buttons it shows a
 * Toast instead; otherwise it builds a white vertical card of title, message, a gray rule and a
 * BottomLayout, puts the card in this view and adds this view to the window. remove takes the view
 * away again and depends on show having added it first.
 */
package com.elvano.h5sdklib.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 对话框的Util类
 */
public class DialogUtil extends ScrollView {

    private WindowManager mWindow;
    /**
     * 标题
     */
    private TextView mTitleLayout;
    private BottomLayout mBottom;
    private TextView mTipText;
    /**
     * 设置屏幕的宽度
     */
    private int mLayoutWidth;

    /**
     * A self-reference; it is the view passed to addView and removeView on the WindowManager.
     */
    private DialogUtil mDialog = this;

    public DialogUtil(Context context) {
        super(context);
    }

    public void show(Context context, String msg, OtherUtils.onButtonClickListener clickListener) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String message = jsonObject.optString("message", "");
            String title = jsonObject.optString("title", "");
            // buttons is read as text. If the JSON holds a real array, optString returns that
            // array's text, so an empty array becomes "[]". A missing key also defaults to "[]".
            String buttons = jsonObject.optString("buttons", "[]");

            JSONArray buttonsConfig = new JSONArray(buttons);
            // Only the exact text "[]" takes the Toast path. Malformed button text has already
            // thrown at the JSONArray parse above, which skips both the Toast and the window.
            if (buttons.equals("[]")) {
                Toast.makeText(context, title + "\n" + message, Toast.LENGTH_SHORT).show();
                return;
            }
            addView(createLinearLayout(
                    context,
                    title,
                    message,
                    buttonsConfig,
                    clickListener));

            mWindow = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWindow.addView(mDialog, mDialog.getParams());
        }
        catch (JSONException e) {
            // With malformed JSON nothing is shown and the listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * 移除对话框
     */
    public void remove() {
        // Requires an earlier show that added the window; the Toast path and a parse failure both
        // leave mWindow unset.
        mWindow.removeView(mDialog);
    }

    private View createLinearLayout(Context context, String titleName, String tipName, JSONArray buttonsConfig, OtherUtils.onButtonClickListener clickListener) {
        // The width must be read before the child views are built, because their text sizes and
        // padding are computed from it.
        mLayoutWidth = OtherUtils.getLayoutWidth(context);
        mTitleLayout = createTitleView(context, titleName);//标题的view

        mTipText = createTextView(context, tipName);
        mBottom = new BottomLayout(
                context,
                buttonsConfig,
                clickListener);

        LinearLayout layout = createParentLayout(context);
        layout.addView(mTitleLayout);
        layout.addView(mTipText);
        // Order sets the vertical layout: title, message, the one-pixel rule from BottomLayout,
        // then the button row.
        layout.addView(mBottom.createH(context));
        layout.addView(mBottom);
        return layout;
    }

    private TextView createTitleView(Context context, String titleName) {
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView mTitleLayout = new TextView(context);
        mTitleLayout.setGravity(Gravity.CENTER);
        //标题独特的颜色
        mTitleLayout.setTextColor(Color.GRAY);
        mTitleLayout.setText(titleName);
        // Title text is 40/600 of the width, with 15/600 as top and bottom padding; for example, a
        // width of 600 gives 40 px text and 15 px padding.
        mTitleLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40 * mLayoutWidth) / 600);
        mTitleLayout.setLayoutParams(titleParams);
        mTitleLayout.setPadding(0, (15 * mLayoutWidth) / 600, 0, (15 * mLayoutWidth) / 600);
        return mTitleLayout;
    }

    private TextView createTextView(Context context, String tipName) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        // Message text is 30/600 of the width, and the same amount is used as bottom padding to
        // separate it from the rule below.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (30 * mLayoutWidth) / 600);
        textView.setLayoutParams(flp);
        textView.setPadding(0, 0, 0, (30 * mLayoutWidth) / 600);
        textView.setText(tipName);
        return textView;
    }

    private LinearLayout createParentLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundDrawable(OtherUtils.getDrawable(context, Color.WHITE));
        //设置为纵向
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //设置居中的位置
        LayoutParams dialogParams = new ScrollView.LayoutParams(mLayoutWidth, LayoutParams.WRAP_CONTENT);
        // The card is exactly mLayoutWidth wide and centered inside this ScrollView.
        dialogParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(dialogParams);

        return  linearLayout;
    }

    /**
     * 对话框窗口的布局参数
     *
     * @return
     */
    private WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // WRAP_CONTENT in both directions sizes the window to the card, and gravity CENTER places
        // it mid-screen.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        //设置透明
        params.format = PixelFormat.TRANSLUCENT;
        //设置屏幕中间
        params.gravity = Gravity.CENTER;
        return params;
    }

}
