/*
 * Holds the file path of one picked image for the pick listener.
 */
package com.elvano.h5sdklib.imagepicker.bean;

/**
 * 选中的一张图片
 */
public class ImageItem {

    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
