/*
 * Plain mutable holder for one scanned page: its recognized text, file path and descriptive
 * strings, an in-memory image and a selection flag. Each getter returns the field as last set, and
 * each setter stores its argument without checks, so null strings and a null bitmap are kept as
 * given.
 */
package com.example.yx.graphicscanking.model;

import android.graphics.Bitmap;

public class ScanItem {
    private int pageIndex;//页码
    private String text;//文本
    private String path;//路径
    private String name;// 名称
    /**
     * Kept as a String; no date format is parsed or enforced here.
     */
    private String date;// 扫描日期
    private String tag; //标签
    private String remark;//备注
    private String source;//来源
    private String category;//类别
    /**
     * The Bitmap reference is stored and returned as is, so every caller of getBitmap shares the
     * same image object.
     */
    private Bitmap bitmap;//图片
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;


    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
