package com.vellevan.util.queue;

import com.vellevan.util.DateTimeUtil;

/**
 * Helpers for building and cleaning queue message text.
 */
public class HKAHQUtl {

    /**
     * packHeader()
     *
     * adds <code>tx_code</code> with current date formatted by
     * {@link com.vellevan.util.DateTimeUtil} and current time formatted
     * by {@link com.vellevan.util.DateTimeUtil}
     *
     * @param tx_code String
     * @return String
     */
    public static String packHeader(String tx_code, String return_cd, String return_msg) {
        // Takes the date and time at the moment of the call.
        return packHeader(tx_code, DateTimeUtil.getCurrentDate(), DateTimeUtil.getCurrentTime(), return_cd, return_msg);
    }

    /**
     * packHeader()
     *
     * adds <code>tx_code</code>, <code>sys_date</code> and
     * <code>sys_time</code> together
     *
     * @param tx_code String
     * @param sys_date String
     * @param sys_time String
     * @return String
     */
    public static String packHeader(String tx_code, String sys_date, String sys_time, String return_cd, String return_msg) {
        // Each of the five values is followed by "<FIELD/>", the last one included, so the result
        // always ends with a separator. A null value is written as the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append(tx_code);
        sb.append("<FIELD/>");
        sb.append(sys_date);
        sb.append("<FIELD/>");
        sb.append(sys_time);
        sb.append("<FIELD/>");
        sb.append(return_cd);
        sb.append("<FIELD/>");
        sb.append(return_msg);
        sb.append("<FIELD/>");
        return sb.toString();
    }

    /**
     *	排除 Q Message 特殊字符
     *
     *		在 ## 或 #^ 的第一个 # 之后插入空格
     *
     * @param text String
     * @return String
     */
    public static String replaceNullTokensToSpace(String text) {
        // Example: "a##b" becomes "a# #b", and "###" becomes "# # #". Text with neither pair is
        // returned unchanged, as the same instance.
        int start = 0;
        int counter = 0;
        StringBuffer tmpString = new StringBuffer();

        try {

            if (text.indexOf("##", start) < 0 && text.indexOf("#^", start) < 0) {
                return text;

            } else {

                while ((counter = nextNullToken(text, start)) >= 0) {
                    tmpString.append(text.substring(start, counter));
                    tmpString.append("# ");
                    // Moving one character past the match lets the second "#" begin the next
                    // match, so a run of "#" gets a space after each one but the last.
                    start = counter + 1;
                }
                tmpString.append(text.substring(start));
                return tmpString.toString();
            }

        } catch (Exception ex) {
            // A null text ends up here and is returned as null.
            return text;
        }
    }

    /**
     * @return the index of the first "##" or "#^" from <code>start</code>, whichever comes first, or -1
     */
    private static int nextNullToken(String text, int start) {
        int hash = text.indexOf("##", start);
        int caret = text.indexOf("#^", start);
        return (hash < 0 || (caret >= 0 && caret < hash)) ? caret : hash;
    }
}
