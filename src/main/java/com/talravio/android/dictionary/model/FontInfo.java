package com.talravio.android.dictionary.model;

/**
 * A text style of the article HTML.
 */
public class FontInfo {
    private final String face;
    private final boolean bold;
    private final boolean italic;
    private final boolean underline;
    private final String color;

    /**
     * @param face font family, or null for the page's
     * @param color CSS color, or null for the page's
     */
    public FontInfo(String face, boolean bold, boolean italic, boolean underline, String color) {
        this.face = face;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.color = color;
    }

    public String toCss() {
        StringBuilder css = new StringBuilder();
        if (face != null)
            css.append("font-family: ").append(face).append("; ");
        css.append("font-weight: ").append(bold ? "bold" : "normal").append("; ");
        css.append("font-style: ").append(italic ? "italic" : "normal").append("; ");
        if (underline)
            css.append("text-decoration: underline; ");
        if (color != null)
            css.append("color: ").append(color).append(";");
        return css.toString().trim();
    }
}
