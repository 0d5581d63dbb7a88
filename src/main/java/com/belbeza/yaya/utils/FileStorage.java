package com.belbeza.yaya.utils;

import java.io.File;

/**
 * Where camera photos and their rotated copies are written.
 */
public class FileStorage {
    private final File iconDir = FileUtils.creatSDDir("yyband/icon");

    /**
     * A new, not yet existing, timestamped jpg file.
     */
    public File createIconFile() {
        return new File(iconDir, Tools.getStringFromCalendar() + ".jpg");
    }
}
