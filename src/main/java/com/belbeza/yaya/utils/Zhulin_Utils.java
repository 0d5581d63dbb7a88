/*
 * Two static helpers. One compresses a single file into a zip archive next to it; the other
 * formats a count of seconds as minutes and seconds text.
 */
package com.belbeza.yaya.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zhulin_Utils {
    public static String cust_ZipFile(String ipaFile) {
        String zipFile = "";
        FileInputStream fos = null;
        ZipOutputStream zos = null;
        try {
            // 源文件
            File IPA = new File(ipaFile);

            // 创建ZIP文件
            zipFile = ipaFile.substring(0, ipaFile.length() - 3) + "zip";
            // The name drops the last three characters of the source path and appends "zip", e.g.
            // /sd/app.ipa becomes /sd/app.zip.
            File ZIP = new File(zipFile);

            fos = new FileInputStream(IPA);
            zos = new ZipOutputStream(new FileOutputStream(ZIP));
            //压缩算法，使用ZipEntry创建压缩条目
            zos.putNextEntry(new ZipEntry(IPA.getName()));
            int len;
            // Copies one byte per read call into the single entry, which is named after the source
            // file.
            while ((len = fos.read()) != -1)
                zos.write(len);
        } catch (IOException e) {
            e.printStackTrace();
            // An empty string signals failure to the caller. The finally block closes both streams
            // whether or not the copy succeeded.
            zipFile = "";
        } finally {
            Tools.closeCloseable(fos);
            Tools.closeCloseable(zos);
        }
        return zipFile;
    }

    /**
     * Returns "0" for zero or negative input. Otherwise it returns minutes and seconds with prime
     * marks and unpadded seconds, e.g. 125 gives 2′5″. From 5940 seconds, where minutes reach 99,
     * it returns the fixed cap 99′99″.
     */
    public static String cust_SecToTime(int time) {
        String timeStr = null;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "0";
        else {
            minute = time / 60;
            if (minute < 99) {
                second = time % 60;
                timeStr = minute + "′" + second + "″";
            } else {
                timeStr = "99′99″";
            }
        }
        return timeStr;
    }



}
