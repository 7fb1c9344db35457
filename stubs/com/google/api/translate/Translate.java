// Stand-in for the Google Translate API client (machine translation, not served by any registry):
// a plain word-by-word translation with a small English-Portuguese glossary. No network: the output
// is computed from the input text and the two languages; words outside the glossary stay as they are.
package com.google.api.translate;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Translate {
    private static final String[][] GLOSSARY = {
            {"hello", "olá"}, {"good", "bom"}, {"day", "dia"}, {"night", "noite"}, {"friend", "amigo"},
            {"house", "casa"}, {"water", "água"}, {"book", "livro"}, {"cat", "gato"}, {"dog", "cão"},
            {"the", "o"}, {"is", "é"}, {"big", "grande"}, {"small", "pequeno"}, {"thanks", "obrigado"},
    };
    private static final Map<String, Map<String, String>> DICTIONARIES = new HashMap<String, Map<String, String>>();
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private static String httpReferrer;

    static {
        Map<String, String> enPt = new HashMap<String, String>();
        Map<String, String> ptEn = new HashMap<String, String>();
        for (String[] pair : GLOSSARY) {
            enPt.put(pair[0], pair[1]);
            ptEn.put(pair[1], pair[0]);
        }
        DICTIONARIES.put("en>pt", enPt);
        DICTIONARIES.put("pt>en", ptEn);
    }

    /** Thrown when the service refuses the application: it serves no request without a referrer. */
    public static class ServiceRefusedException extends Exception {
        public ServiceRefusedException(String message) {
            super(message);
        }
    }

    public static void setHttpReferrer(String referrer) {
        httpReferrer = referrer;
    }

    /**
     * @param from language code of the text ("en" or "pt")
     * @param to language code of the translation
     */
    public static String execute(String text, String from, String to) throws Exception {
        if (httpReferrer == null || httpReferrer.length() == 0) {
            throw new ServiceRefusedException("The Translate API serves no request without an HTTP referrer.");
        }
        Map<String, String> dictionary = DICTIONARIES.get(from + ">" + to);
        if (dictionary == null) {
            throw new IllegalArgumentException("Unsupported language pair " + from + " > " + to);
        }
        Matcher m = WORD.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String word = m.group();
            String translated = dictionary.get(word.toLowerCase(Locale.ROOT));
            if (translated == null) {
                translated = word;
            } else if (Character.isUpperCase(word.charAt(0))) {
                translated = translated.substring(0, 1).toUpperCase(Locale.ROOT) + translated.substring(1);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(translated));
        }
        m.appendTail(out);
        return out.toString();
    }
}
