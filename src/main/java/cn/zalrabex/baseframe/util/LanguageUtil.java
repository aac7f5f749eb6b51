package cn.zalrabex.baseframe.util;

import java.util.Locale;

/**
 * The device language as the ids the resource catalogue uses for its localized names.
 */
public class LanguageUtil {

    /**
     * 1 zh, 2 en, 3 fr, 4 de, 5 es, 6 ar, 11 it, 15 ja, 16 ko, 43 fa, 44 sw; 0 for any other
     * language, which the callers show with the plain (unsuffixed) name.
     */
    public static int getLanguageId() {
        switch (Locale.getDefault().getLanguage()) {
            case "zh":
                return 1;
            case "en":
                return 2;
            case "fr":
                return 3;
            case "de":
                return 4;
            case "es":
                return 5;
            case "ar":
                return 6;
            case "it":
                return 11;
            case "ja":
                return 15;
            case "ko":
                return 16;
            case "fa":
                return 43;
            case "sw":
                return 44;
            default:
                return 0;
        }
    }
}
