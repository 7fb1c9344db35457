/*
 * Builds CSS text: a class rule from declarations, and a pixel font-size declaration. For example,
 * classRule("tense", fontSize(17)) gives ".tense { font-size: 17px; }".
 */
package com.talravio.android.dictionary.activities.util;

public class CssUtil {
    /**
     * ".name { declarations }", the declarations joined by spaces.
     */
    public static String classRule(String className, String... declarations) {
        StringBuilder rule = new StringBuilder(".").append(className).append(" {");
        for (String declaration : declarations)
            rule.append(' ').append(declaration);
        // With no declarations the result is ".name { }".
        return rule.append(" }").toString();
    }

    public static String fontSize(int px) {
        return "font-size: " + px + "px;";
    }
}
