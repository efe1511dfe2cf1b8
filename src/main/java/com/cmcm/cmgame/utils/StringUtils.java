/*
 * Strips any of a given set of characters from the end of a string.
 */
package com.cmcm.cmgame.utils;

public class StringUtils {

    /**
     * 剔除字符串结尾的字符
     * <pre>str :'abased#$$'  chars:['$' , '#'] return: 'abased'</pre>
     *
     * @return 剔除指定字符后的字符串, 如果全部字符都被剔除, 则返回空串.
     */
    public static String trimTrailingChars(String str, char[] chars) {
        // Scans backwards and cuts after the first character to keep: "ab##" with ['#'] gives
        // "ab". An empty chars array returns str unchanged, and an empty str returns "".
        for (int i = str.length() - 1; i >= 0; i--) {
            if (!containsChar(str.charAt(i), chars)) {
                // 该字符不是剔除字符, 则结束.
                return str.substring(0, i + 1);
            }
        }
        return "";

    }

    /* 剔除的字符串集合是否包含此字符  */
    private static boolean containsChar(char ch, char[] chars) {
        for (char c : chars) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

}
