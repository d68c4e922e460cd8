/*
 * Plain LitePal record of one ID card scan, also Serializable so it can travel in intents.
 * MainActivity creates it only after both camera shots succeed, sets the two photo paths and hands
 * it to IDCropActivity; the other fields are left unset at that point.
 */
package com.example.yx.graphicscanking.model;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A saved ID card: front, back and the composed A4 page. Stored by LitePal and passed in intents.
 */
public class IDCardPictures extends LitePalSupport implements Serializable {
    /**
     * Path of the first photo taken, from the REQUEST_ID_FRONT shot.
     */
    private String positivePath;
    /**
     * Path of the second photo, taken straight after the first one was accepted.
     */
    private String reversePath;
    private String eitePicturePath;
    private String name;
    private String timer;
    private boolean selected;

    public String getPositivePath() {
        return positivePath;
    }

    public void setPositivePath(String positivePath) {
        this.positivePath = positivePath;
    }

    public String getReversePath() {
        return reversePath;
    }

    public void setReversePath(String reversePath) {
        this.reversePath = reversePath;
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
