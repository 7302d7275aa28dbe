/*
 * Maps a few fixed English keys to Japanese labels, but only when the default locale's language is
 * ja; any other key or locale returns the input unchanged.
 */
package jp.zalteren.android;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.zalteren.android.utils.Base64Coder;

public class ZalterenI18nStrings {

    final static Map<String,String> jaMap = new HashMap<String,String>()
    {{
        put("Open", "//61MKQwyDB4MPt51VI=");
        put("Cancel", "//6tMOMw8zC7MOsw");
        put("Download", "//7AMKYw8zDtMPwwyTA=");
        put("Dial", "//77lnGKkjBLMFEwizA=");
    }};
    
    public static String getLocalStrings(String text) {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja") && ZalterenI18nStrings.jaMap.containsKey(text)) {
            String encoded = ZalterenI18nStrings.jaMap.get(text);
            try {
                // Each value is Base64 of UTF-16 bytes. Java's UTF-16 decoder honours a leading
                // byte order mark and assumes big-endian without one. On an encoding error, the
                // key itself is returned.
                text = new String(Base64Coder.decode(encoded), "UTF-16");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return text;
    }    
}
