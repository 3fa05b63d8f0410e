/*
 * Builds the cells of a share panel shown in a list-type view from a JSON array of share type
 * codes, and keeps only codes 1 through 5 as defined in ShareName. Each cell is built in code as a
 * RelativeLayout with an icon and a label, sized by SharePageSize, and a tag holder lets a
 * recycled cell be reused. A click on either view passes the type's display label, not its code,
 * to the listener from setOnItemClickListener. The listener is read at click time, so it can be
 * set after the adapter is built.
 */
package com.elvano.h5sdklib.share;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareAdapter extends BaseAdapter {

    private Activity activity;
    private List<Integer> shareTypes;
    private OnItemClickListener onItemClickListener;


    /**
     * Filters the array once and keeps its order and any duplicates: out-of-range codes are
     * dropped, and an entry that getInt can't read is logged and skipped, so [1, 7, "x", 3]
     * becomes [1, 3].
     */
    public ShareAdapter(Activity activity, JSONArray types) {
        this.activity = activity;
        this.shareTypes = new ArrayList<Integer>();
        for (int i = 0; i < types.length(); i++) {
            try {
                if (types.getInt(i) >= ShareName.WECHAT_TYEP && types.getInt(i) <= ShareName.SINA_TYEP) {
                    shareTypes.add(types.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return shareTypes.size();
    }

    @Override
    public Integer getItem(int position) {
        return shareTypes.get(position);
    }

    /**
     * The position serves as the item id, so ids are not stable across data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        // A new cell is built only when there is no recycled view; AbsListView.LayoutParams is
        // used because the parent is a list-type view.
        if (convertView == null) {
            AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(SharePageSize.getShareItemSize(activity).x, SharePageSize.getShareItemSize(activity).y);

            RelativeLayout relativeLayout = new RelativeLayout(activity);
            relativeLayout.setLayoutParams(itemParams);

            ImageView iconAdd = new ImageView(activity);
            RelativeLayout.LayoutParams iconAddParams = new RelativeLayout.LayoutParams(SharePageSize.getShareImageSize(activity).x, SharePageSize.getShareImageSize(activity).y);
            // Icon and label both sit at the cell's top-left and are placed only by their left and
            // top margins, because no RelativeLayout rules are added.
            iconAddParams.setMargins(SharePageSize.getShareItemImageMargin(activity).x, SharePageSize.getShareItemImageMargin(activity).y, 0, 0);
            iconAdd.setLayoutParams(iconAddParams);
            relativeLayout.addView(iconAdd);

            TextView textView = new TextView(activity);
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(SharePageSize.getShareTextViewSize(activity).x, SharePageSize.getShareTextViewSize(activity).y);
            textViewParams.setMargins(SharePageSize.getShareTextViewMargin(activity).x, SharePageSize.getShareTextViewMargin(activity).y, 0, 0);
            textView.setLayoutParams(textViewParams);
            textView.setTextColor(Color.BLACK);
            // With no unit given, setTextSize takes scaled pixels, so the label follows the user's
            // font scale.
            textView.setTextSize(8);
            textView.setGravity(Gravity.CENTER);
            relativeLayout.addView(textView);

            convertView = relativeLayout;

            viewTag = new ItemViewTag(iconAdd, textView);
            convertView.setTag(viewTag);
        } else {
            // A recycled view's tag is the holder made above, which assumes the view was built by
            // this adapter.
            viewTag = (ItemViewTag) convertView.getTag();
        }

        // Listeners are set again on every bind because a recycled cell may have shown another
        // position; the captured final position makes each click report this cell's type.
        viewTag.iconAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(ShareName.getTypeName(shareTypes.get(position)));
                }
            }
        });

        viewTag.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(ShareName.getTypeName(shareTypes.get(position)));
                }
            }
        });

        // The icon name is the prefix plus the type code, so type 3 looks up h5sdk_shareicon_3; if
        // it is absent the id is 0, and setBackgroundResource(0) removes the background.
        int iconId = activity.getResources().getIdentifier(ShareName.DRAWABLE_PREFIX + shareTypes.get(position), "drawable", activity.getPackageName());
        viewTag.iconAdd.setBackgroundResource(iconId);
        viewTag.textView.setText(ShareName.getTypeName(shareTypes.get(position)));
        return convertView;
    }

    //定义接口
    public interface OnItemClickListener {
        void onItemClick(String shareName);
    }

    /**
     * Holds the two child views so that rebinding needs no view lookup.
     */
    class ItemViewTag {
        private ImageView iconAdd;
        private TextView textView;

        public ItemViewTag(ImageView iconAdd, TextView textView) {
            this.iconAdd = iconAdd;
            this.textView = textView;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops click reporting, because onClick checks
     * for null.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
