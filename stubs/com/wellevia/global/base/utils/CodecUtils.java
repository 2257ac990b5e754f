// Stand-in for the publisher SDK's codec helper. It decodes nothing: a console value is used as
// given, without surrounding blanks.
package com.wellevia.global.base.utils;

public class CodecUtils {
    public static String normalize(String value) {
        return value == null ? null : value.trim();
    }
}
