/*
 * Plain LitePal record: each private field maps to a column and save() writes the instance.
 * Serializable lets a whole record travel as an intent extra. MainActivity fills only
 * bankcardPath, from a camera photo, before handing the object to BankCropActivity.
 */
package com.example.yx.graphicscanking.model;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A saved bank card: the card picture and the composed A4 page. Stored by LitePal and passed in
 * intents.
 */
public class BankCardPictures extends LitePalSupport implements Serializable {
    /**
     * Absolute path of the camera photo, read back from ZanPathStore in MainActivity.
     */
    private String bankcardPath;
    private String eitePicturePath;
    private String name;
    private String timer;
    private boolean selected;

    public String getBankcardPath() {
        return bankcardPath;
    }

    public void setBankcardPath(String bankcardPath) {
        this.bankcardPath = bankcardPath;
    }

    public String getEitePicturePath() {
        return eitePicturePath;
    }

    public void setEitePicturePath(String eitePicturePath) {
        this.eitePicturePath = eitePicturePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
