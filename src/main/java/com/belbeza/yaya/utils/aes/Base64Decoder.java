/*
 * Decodes Base64 text to bytes with Android's DEFAULT flag, which also accepts line breaks.
 */
package com.belbeza.yaya.utils.aes;

import android.util.Base64;

public class Base64Decoder {
    public static byte[] decodeToBytes(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
