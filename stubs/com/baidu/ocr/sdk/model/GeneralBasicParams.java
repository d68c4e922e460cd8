// Stand-in for the Baidu OCR SDK general-text request: names the image the local tesseract reads.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {
    private File imageFile;

    // Accepted for the callers' sake; tesseract's default page mode is used either way.
    public void setDetectDirection(boolean detectDirection) {
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
