/*
 * Plain LitePal record for a text scan, Serializable so EditTextActivity can receive it under the
 * pictures or history key. EditTextActivity also builds unsaved ones to carry edited text to
 * TranslationActivity.
 */
package com.example.yx.graphicscanking.model;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A saved text scan: the recognised text and its picture. Stored by LitePal and passed in intents.
 */
public class ScanningPictures extends LitePalSupport implements Serializable {
    /**
     * Either raw OCR JSON or plain text; EditTextActivity shows the parsed words when it can, and
     * otherwise this text as is.
     */
    private String text;
    private String picturesPath;
    /**
     * Set on save to getCurrentTime(), in yyyy-MM-dd HH:mm:ss form.
     */
    private String timer;
    private String name;
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicturesPath() {
        return picturesPath;
    }

    public void setPicturesPath(String picturesPath) {
        this.picturesPath = picturesPath;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
