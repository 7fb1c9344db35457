package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.android.dictionary.activities.util.VisualUtils;
import com.talravio.android.dictionary.util.IOUtil;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.belrelix.util.android.NavigationRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PhrasebookCategoryFragment extends BaseFragment {

    private WebView webView;
    private TextView nameView;

    public PhrasebookCategoryFragment() {
	}

    /**
     * Builds a request for PhrasebookCategoryScreen that carries the "category" int, which
     * onCreateView reads back from the arguments.
     */
    public static NavigationRequest request(int category) {
        return new NavigationRequest(PhrasebookCategoryFragment.class,PhrasebookCategoryScreen.class).
                withInt("category",category);
    }

    // Wraps html in a "say://" link that speaks ttsText in the given language
    private String tts(String lang, String ttsText, String html) {
        try {
            String url = "say://" + lang + "/" + URLEncoder.encode(ttsText, "utf8");
            return HtmlUtil.a(url, html);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same text both as the spoken phrase and as the visible link content.
     */
    private String tts(String lang, String text) {
        return tts(lang, text, text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.phrasebook_category, container, false);

        nameView = (TextView) view.findViewById(R.id.name);
        webView = (WebView) view.findViewById(R.id.webview);

       hookWebView(this.webView);

        // Assumes the arguments were set, as request() does; getArguments would be null otherwise.
        int category = getArguments().getInt("category");
        String name = getDatabase().phrasebookCategoryTitle(category);
        PhrasebookItem[] items = getDatabase().phrasebookCategoryItems(category);

        // The target language code is fixed here; it sets both the speech language in the links
        // and the icon file name ic_lang_speak_pt.png.
        String xx = "pt";

        final String flagIconEn = "ic_lang_speak_en.png";
        final String flagIconXx = "ic_lang_speak_" + xx + ".png";

        List<String> htmls = new ArrayList<String>();
        for (PhrasebookItem item : items) {
            String html = "";
            // The icon cell speaks the same phrase as the text cell next to it; the trailing
            // non-breaking space keeps the icon apart from the text.
            String tdEn1 = tts("en", item.getEn(), HtmlUtil.img(flagIconEn)) + "&nbsp;";
            String tdEn2 = tts("en", item.getEn());
            String tdXx1 = tts(xx, item.getXx(), HtmlUtil.img(flagIconXx)) + "&nbsp;";
            String tdXx2 = tts(xx, item.getXx());

            html += HtmlUtil.tr(
                    HtmlUtil.td(tdEn1),
                    HtmlUtil.td(tdEn2)
            );
            html += HtmlUtil.tr(
                    HtmlUtil.td(tdXx1),
                    HtmlUtil.td(tdXx2)
            );

            htmls.add(html);
        }

        // A one-cell row holding a non-breaking space, placed between item blocks to space them
        // out.
        String separator = "\n" + HtmlUtil.tr(HtmlUtil.td("&nbsp;")) + "\n";

        String body = StringUtil.join(separator, htmls);

        this.nameView.setText(name);

		VisualUtils.setupBlackBackground(this.webView);

        int baseFontSize = 17;
        try {
            InputStream is = getResources().openRawResource(R.raw.phrasebook_category_template);
            String template = IOUtil.readAsStringAndClose(is);
            // Fills the template's @FONTSIZE@ and @BODY@ placeholders; the font size becomes "17".
            String html = template.replace("@FONTSIZE@", "" + baseFontSize).replace("@BODY@", body);
            // Relative image names in the body, such as ic_lang_speak_en.png, resolve against this
            // asset folder.
            String baseUrl = "file:///android_asset/phrasebook/";
            this.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        } catch (IOException e) {
            // The template is packaged as a raw resource, so a read failure is treated as
            // impossible.
            throw new AssertionError(e);
        }

        return view;
    }

    @Override
    protected WebView getWebView() {
        return this.webView;
    }
}
