/*
 * Rebuilds the Article from the memento argument on first attach. onCreateView then renders its
 * conjugation as an HTML table on a black WebView under the word. onResume adds the article to the
 * conjugation history when history is enabled.
 */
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
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.conjugation.ConjTenseSet;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.belrelix.util.android.NavigationRequest;

/**
 * Shows the conjugation table of one verb: each tense with its pronouns and forms. Like
 * LookupWordFragment, the word travels as its "memento" argument, so create it through request().
 */
public class ConjugationWordFragment extends BaseFragment {

    private Article article;
    private WebView webView;

    public static NavigationRequest request(IWord word) {
        // Both classes are given, so a caller can embed createFragment() or start
        // ConjugationWordScreen with the same memento extra.
        return new NavigationRequest(ConjugationWordFragment.class, ConjugationWordScreen.class)
                .withString("memento", word.getMemento());
    }

    @Override
    protected void onFirstAttach() {
        // Set before super.onFirstAttach continues. onCreateView reads article without a null
        // check.
        this.article = Article.fromMemento(getDatabase(), getArguments().getString("memento"));
        super.onFirstAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conjugation_word, container, false);

        webView = (WebView) view.findViewById(R.id.webview);
        ((TextView) view.findViewById(R.id.word)).setText(article.getWord());

        hookWebView(webView);
        VisualUtils.setupBlackBackground(webView);

        StringBuilder rows = new StringBuilder();
        ConjArticle conjugation = article.getConjugation();
        // A verb without conjugation data gets an empty table; only the word heading shows.
        if (conjugation != null) {
            // Each tense adds one heading row, then formCount rows of pronoun and form.
            for (ConjTenseSet.Tense tense : conjugation.tenseSet.tenses) {
                rows.append(HtmlUtil.tr(HtmlUtil.td(HtmlUtil.div("tense", tense.name)))).append('\n');
                for (int i = 0; i < tense.formCount; i++) {
                    // The pronoun list may be shorter than formCount; missing pronouns become
                    // empty cells. For example, with 3 pronouns and 4 forms, row i=3 gets "".
                    String pronoun = i < tense.pronouns.length ? tense.pronouns[i] : "";
                    // A tense's forms are a contiguous slice of conjugation.forms. For example,
                    // firstForm 6 and formCount 6 read forms[6] through forms[11].
                    rows.append(HtmlUtil.tr(HtmlUtil.td(pronoun), HtmlUtil.td(conjugation.forms[tense.firstForm + i]))).append('\n');
                }
            }
        }

        // Tense names, pronouns and forms go in without escaping, so any markup in them is
        // rendered.
        String html = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>\n"
                + HtmlUtil.style("body { background-color: #000000; color: #FFFFFF; font-size: 17px; }",
                        ".tense { font-weight: bold; padding-top: 8px; }")
                + "</head><body><table>\n" + rows + "</table></body></html>";
        // The asset base URL lets relative references resolve to app assets. The utf-8 encoding
        // matches the meta tag.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded like LookupWordFragment records translations.
        if (getPreferences().isHistoryEnabled()) {
            getDatabase().getHistoryIndex(HistoryType.CONJUGATION).add(article);
        }
    }

    @Override
    protected WebView getWebView() {
        return webView;
    }
}
