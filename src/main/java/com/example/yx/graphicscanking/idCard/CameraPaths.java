/*
 * Builds the camera folder path by joining the root directory from FileUtils, a separator, and a
 * fixed folder name that itself ends in a separator.
 */
package com.example.yx.graphicscanking.idCard;

import com.example.yx.graphicscanking.docutil.FileUtils;

import java.io.File;

public class CameraPaths {

    /** 自定义的相机目录名 */
    public static final String cameraDirName = "SampleIDCardCamera" + File.separator;

    /** 相机目录完整路径 */
    public static final String cameraDirPath = FileUtils.getRootDir()
            + File.separator + cameraDirName;
}
