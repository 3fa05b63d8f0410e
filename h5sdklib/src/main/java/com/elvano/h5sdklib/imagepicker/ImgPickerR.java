/*
 * Resolves the image picker's layouts, view ids, strings, dimensions, styles and animations by
 * name at runtime rather than through compiled R fields. The nested classes hold resource entry
 * names grouped by resource type. Each getter pairs one such name with a matching type constant
 * and asks Resources.getIdentifier for the integer id. Lookups go to the package of the passed
 * Context, so every named resource must exist in that package's merged resources.
 */
package com.elvano.h5sdklib.imagepicker;

import android.content.Context;

public class ImgPickerR {

    /**
     * These six values are Android resource type names and are passed as the defType argument of
     * getIdentifier, so a misspelled value makes every lookup of that type return 0.
     */
    public static final String LAYOUT = "layout";
    public static final String ID = "id";
    public static final String STRING = "string";
    public static final String DIMEN = "dimen";
    public static final String STYLE = "style";
    public static final String ANIM = "anim";

    /**
     * Layout file names without the extension, used with getLayoutIdentifier.
     */
    public static class Layout {
        public static final String ACTIVITY_CROP = "h5sdk_picker_activity_crop";
        public static final String IMAGE_GRID = "h5sdk_picker_activity_images_grid";
        public static final String IMAGE_PREVIEW = "h5sdk_picker_activity_image_pre";
        public static final String FRAGMENT_IMAGES_GRID = "h5sdk_picker_fragment_images_grid";
        public static final String GRID_ITEM_CAMERA = "h5sdk_picker_grid_item_camera";
        public static final String IMAGE_GRID_ITEM = "h5sdk_picker_image_grid_item";
        public static final String LIST_ITEM_FOLDER = "h5sdk_picker_list_item_folder";
        public static final String FRAGMENT_PREVIEW = "h5sdk_picker_fragment_preview";
        public static final String FRAGMENT_AVATAR_CROP = "h5sdk_picker_fragment_avatar_crop";
    }

    /**
     * View id names without the "@+id/" prefix, used with getIdIdentifier.
     */
    public static class Id {
        public static final String GRIDVIEW = "imagesgridview";
        public static final String IV_THUMB = "iv_thumb";
        public static final String IV_THUMB_CHECK = "iv_thumb_check";
        public static final String COVER = "cover";
        public static final String NAME = "name";
        public static final String SIZE = "size";
        public static final String BUTTON_DIR = "btn_dir";
        public static final String FOOTER_PANEL = "footer_panel";
        public static final String VIEWPAGER = "previewviewpager";
        public static final String BUTTON_CHECK = "btn_check";
        public static final String TOP_BAR = "top_bar";
        public static final String BUTTON_BACKPRESS = "btn_backpress";
        public static final String TV_TITLE_COUNT = "tv_title_count";
        public static final String BOTTOM_BAR = "bottom_bar";
        public static final String CONTAINER = "container";
        public static final String BUTTON_OK = "btn_ok";
        public static final String INDICATOR = "indicator";
        //crop
        public static final String IV_SHOW = "iv_show";
        public static final String BUTTON_PIC_RECHOOSE = "btn_pic_rechoose";
        public static final String IV_PIC = "iv_pic";
        public static final String BUTTON_PIC_OK = "btn_pic_ok";

        public static final String THUMB_CHECK_PANEL = "thumb_check_panel";
    }

    /**
     * String entry names, used with getStringIdentifier.
     */
    public static class StringKey{
        public static final String ALL_IMAGES = "h5sdk_picker_all_images";
        public static final String SELECT_LIMIT = "h5sdk_picker_you_have_a_select_limit";
        public static final String SELECT_COMPLETE = "h5sdk_picker_select_complete";
        public static final String COMPLETE = "h5sdk_picker_complete";
        public static final String PIECE = "h5sdk_picker_piece";
    }

    /**
     * Dimension entry names, used with getDimenIdentifier.
     */
    public static class Dimen{
        public static final String IMAGE_COVER_SIZE = "h5sdk_picker_image_cover_size";
    }

    /**
     * Style entry names; the dot-free name is passed as is to getStyleIdentifier.
     */
    public static class Style{
        public static final String POPUPWINDOW_ANIM_STYLE = "h5sdk_picker_popupwindow_anim_style";
    }

    /**
     * Animation file names, used with getAnimIdentifier.
     */
    public static class Anim{
        public static final String TOP_OUT = "h5sdk_picker_top_out";
        public static final String FADE_OUT = "h5sdk_picker_fade_out";
        public static final String TOP_IN = "h5sdk_picker_top_in";
        public static final String FADE_IN = "h5sdk_picker_fade_in";
    }

    /**
     * 获取layout 资源Id
     */
    public static int getLayoutIdentifier(Context context,String resStr) {
        // For example, getLayoutIdentifier(ctx, Layout.IMAGE_GRID) searches for a "layout"
        // resource named "h5sdk_picker_activity_images_grid" in ctx's package. getIdentifier
        // returns 0 when no such resource exists, and 0 is never a valid resource id.
        return context.getResources().getIdentifier(resStr, LAYOUT, context.getPackageName());
    }

    /**
     * 获取id 资源Id
     */
    public static int getIdIdentifier(Context context,String resStr) {
        // Same lookup with the "id" type, so it finds ids declared in any layout of the package,
        // not just one layout.
        return context.getResources().getIdentifier(resStr, ID, context.getPackageName());
    }

    /**
     * 获取string 资源Id
     */
    public static int getStringIdentifier(Context context,String resStr) {
        // Same lookup with the "string" type; a missing entry yields 0, not an exception.
        return context.getResources().getIdentifier(resStr, STRING, context.getPackageName());
    }

    /**
     * 获取dimen 资源Id
     */
    public static int getDimenIdentifier(Context context,String resStr) {
        // Same lookup with the "dimen" type.
        return context.getResources().getIdentifier(resStr, DIMEN, context.getPackageName());
    }

    /**
     * Same lookup with the "style" type.
     */
    public static int getStyleIdentifier(Context context,String resStr) {
        return context.getResources().getIdentifier(resStr, STYLE, context.getPackageName());
    }

    /**
     * Same lookup with the "anim" type.
     */
    public static int getAnimIdentifier(Context context,String resStr) {
        return context.getResources().getIdentifier(resStr, ANIM, context.getPackageName());
    }

}
