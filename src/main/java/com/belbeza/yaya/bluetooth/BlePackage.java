/*
 * Decodes 20-byte notification frames into one motion sample: quaternion, acceleration, angular
 * rate and a timestamp. getPackage reads the frame type from byte 8. 0xFF yields an end marker,
 * while types 1 and 2 are the two halves of a sample and must pass the checksum in byte 0. The
 * first half waits in the static temp until a type 2 frame completes it, so halves must arrive in
 * order and from one source at a time.
 */
package com.belbeza.yaya.bluetooth;

import java.util.Date;

public class BlePackage {
    /**
     * Degrees-to-radians factor applied to raw angular rates.
     */
    private final static double mPi = (Math.PI / 180.0d);
    /**
     * Half-built sample shared across calls; each type 1 frame replaces it, and a completing type
     * 2 frame clears it.
     */
    private static BlePackage temp;
    public String rfid;
    public double q0;
    public double q1;
    public double q2;
    public double q3;
    public double acc_x;
    public double acc_y;
    public double acc_z;
    public double gyro_x;
    public double gyro_y;
    public double gyro_z;
    public boolean endByFF = false;
    public Date time;
    /**
     * Keeps bytes 9..18 of each half, the first half in 0..9 and the second in 10..19, for
     * getBytesHex.
     */
    protected byte[] bytes = new byte[20];

    public String getBytesHex() {
        return byte2hex(bytes);
    }

    public static String byte2hex(byte[] b) {
        StringBuilder sbuilder = new StringBuilder();
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            if (n > 0) {
                sbuilder.append(" ");
            }
            // Masks each byte to unsigned so negative values print as two digits: -1 becomes ff,
            // and 10 becomes a, then 0a after padding.
            stmp = Integer.toHexString(b[n] & 0XFF);
            if (stmp.length() == 1)
                sbuilder.append("0");
            sbuilder.append(stmp);
        }
        return sbuilder.toString();
    }

    public String debugString() {
        String str = String.format("acc_x:%f,acc_y:%f,acc_z:%f,gyro_x:%f,gyro_y:%f," +
                        "gyro_z:%f,q0:%f,q1:%f,q2:%f,q3:%f",
                acc_x, acc_y, acc_z, gyro_x, gyro_y, gyro_z, q0, q1, q2, q3);
        return str;
    }

    /**
     * Seconds since BleToothManager.baseTime, truncated toward zero; returns 0 when no time is
     * set, as for end markers.
     */
    public int getTimeIntTo2016() {
        if (time != null) {
            int delt = (int) ((time.getTime() - BleToothManager.baseTime) / 1000);
            return delt;
        }
        return 0;
    }

    public static BlePackage getPackage(byte[] values) {
        if (values == null || values.length != 20) return null;

        //标志已经读取完毕
        if ((values[8] & 0XFF) == 0XFF) {
            // End markers are recognised before the checksum test, so they need not carry a valid
            // checksum.
            BlePackage pkg = new BlePackage();
            pkg.endByFF = true;
            return pkg;
        }

        //检测是否是标准数据
        //后19 字节相加
        byte sum = 0;
        // Byte addition wraps, so the check is the sum of bytes 1..19 mod 256 as a signed byte;
        // for example, bytes summing to 300 need 44 in byte 0.
        for (int i = 1; i < 20; i++) {
            sum += values[i];
        }
        // 校验失败，返回null
        if (values[0] != sum) {
            return null;
        }
        //根据规格对标签进行分类 并且把不同的特征属性存放到不同的结构
        if ((values[8] & 0XFF) == 1) {
            temp = new BlePackage();
            byte[] tmpRfid = new byte[3];
            System.arraycopy(values, 1, tmpRfid, 0, 3);
            temp.rfid = byte2hex(tmpRfid);
            // Bytes 4..7 form a big-endian count of seconds after baseTime, so 00 00 0E 10 is
            // 3600, one hour later; bytes 1..3 above become the tag as hex.
            temp.time = new Date(BleToothManager.baseTime + ((values[4] & 0XFF) << 24 | (values[5] & 0XFF) << 16 | (values[6] & 0XFF) << 8 | (values[7] & 0XFF)) * 1000L);
            System.arraycopy(values, 9, temp.bytes, 0, 10);
            // Accelerations are stored in hundredths, so raw FF 38 (-200) gives -2.00; gyro values
            // are converted from degrees to radians.
            temp.acc_x = getNumber(values[9], values[10]) / 100.0;
            temp.acc_y = getNumber(values[11], values[12]) / 100.0;
            temp.acc_z = getNumber(values[13], values[14]) / 100.0;
            temp.gyro_x = getNumber(values[15], values[16]) * mPi;
            temp.gyro_y = getNumber(values[17], values[18]) * mPi;
            // A first half alone yields no sample; the caller gets null until the matching type 2
            // frame arrives.
            return null;
        } else if ((values[8] & 0XFF) == 2 && temp != null) {
            // A type 2 frame completes a sample only when a type 1 frame came before it; otherwise
            // the method falls through to null.
            System.arraycopy(values, 9, temp.bytes, 10, 10);
            temp.gyro_z = getNumber(values[9], values[10]) * mPi;
            // Quaternion parts are scaled by 10000, so raw 10000 gives 1.0.
            temp.q0 = getNumber(values[11], values[12]) / 10000.0;
            temp.q1 = getNumber(values[13], values[14]) / 10000.0;
            temp.q2 = getNumber(values[15], values[16]) / 10000.0;
            temp.q3 = getNumber(values[17], values[18]) / 10000.0;
            BlePackage done = temp;
            temp = null;
            return done;
        }
        return null;
    }

    /**
     * Despite the parameter names, the first byte is the high half: 0x01, 0x2C gives 300, and
     * 0xFF, 0x38 gives -200 through the short cast.
     */
    private static double getNumber(byte low, byte high) {
        // 第一个字节为高位，组成有符号16位整数
        short a = ((short) (((((short) low) & 0xFF) << 8) | (((short) high) & 0xFF)));
        return a;
    }

}
