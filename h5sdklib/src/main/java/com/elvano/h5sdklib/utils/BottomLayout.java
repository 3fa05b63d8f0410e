/*
 * Builds the horizontal button row at the bottom of DialogUtil's dialog from a JSON array of
 * labels. Each label becomes an equal-width button, with one-pixel gray lines between buttons, and
 * a click passes that label to the listener given at construction. Heights, text sizes and padding
 * scale with OtherUtils.getLayoutWidth against a 600-unit design width.
 */
package com.elvano.h5sdklib.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description: 对话框中的下半部分，按钮栏
 */
public class BottomLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Labels are read with getString; an entry that throws JSONException is printed and skipped,
     * and the remaining buttons are still built.
     */
    private JSONArray buttonsConfig;

    private OtherUtils.onButtonClickListener clickListener;
    private int mLayoutWidth;

    public BottomLayout(Context context, JSONArray buttonsConfig, OtherUtils.onButtonClickListener clickListener) {
        super(context);
        //方向设置为横向
        setOrientation(LinearLayout.HORIZONTAL);
        this.buttonsConfig = buttonsConfig;

        H5SDKLog.d( "BottomLayout:BottomLayout|" + buttonsConfig.toString());
        this.clickListener = clickListener;
        init(context);
    }

    private void init(Context context) {
        //获取真实的分辨率
        mLayoutWidth = OtherUtils.getLayoutWidth(context);

        LinearLayout left_right = new LinearLayout(context);
        // The row height is 94/600 of the layout width; for example, a width of 600 px gives 94
        // px, and 1200 px gives 188 px.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (94 * mLayoutWidth) / 600);
        setLayoutParams(layoutParams);
        H5SDKLog.d( "BottomLayout:init");
        for (int i = 0; i < buttonsConfig.length(); i++) {
            try {
                String text = buttonsConfig.getString(i);
                H5SDKLog.d( "BottomLayout:for:" + text);
                Button button = createButton(
                        context,
                        OtherUtils.getSelector(context),
                        0);
                button.setText(text);
                button.setTag(text);
                button.setOnClickListener(this);
                // A divider goes before every button except the first, so n buttons get n-1 lines.
                if (i > 0) {
                    View view = createLine(context);
                    this.addView(view);
                }

                this.addView(button);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty LinearLayout is added last, after all buttons.
        this.addView(left_right);
    }

    private Button createButton(Context context, Drawable selector, int margin) {
        Button button = new Button(context);
        button.setTextColor(Color.BLACK);
        // Text size is 38/600 of the width in raw pixels. The vertical padding below is 10/300 of
        // the width; for example, a width of 600 gives 38 px text and 20 px padding.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (38 * mLayoutWidth) / 600);
        button.setBackgroundDrawable(selector);
        button.setGravity(Gravity.CENTER);

        int plr = (10 * mLayoutWidth) / 300;
        button.setPadding(0, plr, 0, plr);
        // Zero width with the same weight on every button makes the row split its width evenly,
        // whatever the number of buttons.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 100);
        button.setLayoutParams(params);
        return button;
    }

    private View createLine(Context context) {
        LayoutParams textParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        View textView = new View(context);
        textView.setBackgroundColor(Color.GRAY);
        textView.setLayoutParams(textParams);
        return textView;
    }

    /**
     * A full-width, one-pixel gray rule. DialogUtil places it directly above this row.
     */
    public TextView createH(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.GRAY);
        textView.setLayoutParams(params);
        return textView;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the label set at creation, so the listener receives exactly the text the
        // button shows.
        String proccessText = (String) v.getTag();
        clickListener.onClick(proccessText);
    }

}
