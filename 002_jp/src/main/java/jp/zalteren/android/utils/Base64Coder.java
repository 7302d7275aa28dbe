package jp.zalteren.android.utils;

import android.util.Base64;

/**
 * Decodes the base64 text that the SDK embeds its artwork in.
 */
public class Base64Coder {

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
