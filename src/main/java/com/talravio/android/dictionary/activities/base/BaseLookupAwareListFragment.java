/*
 * Drives a searchable word list: text typed in the search field becomes queryString, scrolls the
 * list to that word's position in the subclass's index, and decides whether to show an
 * extended-results icon and an online-lookup icon. Subclasses supply getIndex and updateQuery, and
 * may override getFullIndex and isOnlineLookupSupportedByScreenLayout to turn on the two icons.
 * The fragment registers as a database observer in onViewCreated and unregisters in onDestroy.
 * Database changes rerun updateQuery either at once or on the next resume. The handler created in
 * onAttach delays the one-time extended-results alert, so onAttach must run before any search.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.OnlineLookupScreen;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.VisualUtils;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.DatabaseObserver;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.database.Sample;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.util.StringUtils;
import com.belrelix.util.android.DialogUtil;

import java.util.List;

/**
 * Base for list fragments with search results. Supports subscription
 * to database updated events, online look-up and search field
 * event handling.
 */
public abstract class BaseLookupAwareListFragment extends BaseListFragment implements DatabaseObserver {
    private static final String TAG = BaseLookupAwareListFragment.class.getSimpleName();
    private static final String STATE_KEY_QUERY = "query";
    /**
     * Current search text, saved under STATE_KEY_QUERY and restored in onViewCreated;
     * performSearch and performOnlineLookup read it directly.
     */
    protected String queryString = "";
    private ImageButton onlineLookupIcon;
    private EditText searchQuery;
    private ImageButton extendedResultsInfoIcon;
    /**
     * Sample of words found only in the full index for the current query; null when none was
     * loaded, and reset on every search where extended info is supported.
     */
    private Sample extendedResults;
    private Handler handler;
    /**
     * Created once in onCreate so the same instance can be both posted and cancelled through
     * handler.removeCallbacks between keystrokes.
     */
    private Runnable extendedResultsInfoOneTimeAlertRunnable;
    /**
     * Starts true so the first onResume always runs updateQuery; databaseUpdated sets it again
     * when the fragment is not visible.
     */
    private boolean updateQueryOnRestart = true;
    private boolean searchingEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extendedResultsInfoOneTimeAlertRunnable = new Runnable() {
            @Override
            public void run() {
                displayExtendedResultsOneTimeAlert();
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handler = new Handler(activity.getMainLooper());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lasts until onDestroy, not until the view is destroyed.
        getDatabase().addObserver(this);
        if (savedInstanceState != null) {
            queryString = savedInstanceState.getString(STATE_KEY_QUERY);
        }
        // Both a saved bundle without the key and a null value end up as an empty query.
        if (queryString == null) {
            queryString = "";
        }
        extendedResultsInfoIcon = (ImageButton) view
                .findViewById(R.id.extended_results_info_icon);
        // The icons and the search field are optional in the layout; each is hidden and wired only
        // when present.
        if (extendedResultsInfoIcon != null) {
            extendedResultsInfoIcon.setVisibility(View.GONE);
            extendedResultsInfoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayExtendedResultsInfo();
                }
            });

        }
        onlineLookupIcon = (ImageButton) view
                .findViewById(R.id.online_lookup_icon);
        if (onlineLookupIcon != null) {
            onlineLookupIcon.setVisibility(View.GONE);
            onlineLookupIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performOnlineLookup();
                }
            });
        }
        searchQuery = (EditText) view.findViewById(R.id.search_query);
        if (searchQuery != null) {
            VisualUtils.addClearButton(getActivity(), searchQuery);

            searchQuery.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    // Text recognised as a special menu sequence is consumed: the field is
                    // cleared, which re-enters this watcher with the empty text and searches that
                    // instead.
                    if (MainMenu.interpretSpecialSequence(getActivity(), text)) {
                        searchQuery.setText("");
                    } else {
                        queryString = text;
                        performSearch();
                    }
                }
            });
            // Set after the watcher is attached, so restoring the text also runs the first search
            // for it.
            searchQuery.setText(queryString);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        searchingEnabled = true;
        // Runs a query deferred by databaseUpdated while hidden, and also runs on the first resume
        // because the flag starts true.
        if (updateQueryOnRestart) {
            updateQueryOnRestart = false;
            updateQuery();
        }
    }

    @Override
    public void onPause() {
        searchingEnabled = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        getDatabase().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * With the default null full index, performSearch never loads extended results, so subclasses
     * override this to enable them.
     */
    protected Bucket getFullIndex() {
        return null;
    }

    /**
     * Gates extended-result loading on getDatabase().isFree(); subclasses may override the rule.
     */
    protected boolean isFullIndexDifferentFromActiveIndex() {
        return getDatabase().isFree();
    }

    /**
     * Recomputes the scroll position and both icon states from queryString; does nothing when the
     * fragment is detached from its activity.
     */
    protected void performSearch() {
        if (getActivity() != null) {
            Bucket activeIndex = getIndex();
            long start = System.currentTimeMillis();
            int pos;
            // An empty query scrolls to the top; otherwise the index returns the word's position,
            // which isExactMatchFound treats as no match when negative.
            if (queryString.length() == 0) {
                pos = 0;
            } else {
                pos = activeIndex.indexOfWord(queryString);
            }
            getListView().setSelectionFromTop(pos, 0);
            boolean eligibleForOnlineLookup = isEligibleForOnlineLookup();
            // A trailing space forces online lookup: for example "house " with an eligible term
            // shows the online icon and skips loading extended results.
            boolean forceOnlineLookup = eligibleForOnlineLookup
                    && queryString.endsWith(" ");
            boolean extendedResultsAvailable = false;
            if (isExtendedResultsInfoSupported()) {
                extendedResults = null;
                if (!forceOnlineLookup && isFullIndexDifferentFromActiveIndex()) {
                    Bucket fullIndex = getFullIndex();
                    int queryLength = PlatformUtil.normalize(queryString).length();
                    // Needs at least 3 characters after normalization, so "ab" loads nothing; the
                    // sample holds at most 16 entries and is loaded with the active index passed
                    // in.
                    if (fullIndex != null && queryLength >= 3) {
                        extendedResults = fullIndex.loadSample(queryString,
                                16, activeIndex);
                    }
                }
                // Each search cancels a pending alert and, when there are extended results,
                // schedules a new one 1500 ms later, so the alert only appears after typing pauses
                // for that long.
                handler.removeCallbacks(extendedResultsInfoOneTimeAlertRunnable);
                if (!isExtendedResultSetEmpty()) {
                    extendedResultsInfoIcon.setVisibility(View.VISIBLE);
                    handler.postDelayed(extendedResultsInfoOneTimeAlertRunnable, 1500);
                    extendedResultsAvailable = true;
                } else {
                    extendedResultsInfoIcon.setVisibility(View.GONE);
                }
            }
            if (isOnlineLookupSupportedByScreenLayout()) {
                // Online lookup is offered when eligible and either forced by a trailing space, or
                // when there are no extended results and the word at pos is not an exact match.
                boolean onlineLookupAvailable = eligibleForOnlineLookup
                        && (forceOnlineLookup
                        || (!extendedResultsAvailable && !isExactMatchFound(
                        activeIndex, queryString, pos)));
                if (onlineLookupAvailable) {
                    onlineLookupIcon.setVisibility(View.VISIBLE);
                } else {
                    onlineLookupIcon.setVisibility(View.GONE);
                }
            }
            long elapsed = System.currentTimeMillis() - start;
            Log.i(TAG, "performSearch() took " + elapsed + " ms");
        }
    }

    /**
     * A negative position counts as no match; otherwise the article at pos decides whether it
     * exactly matches the query.
     */
    private boolean isExactMatchFound(Bucket activeIndex, String query, int pos) {
        if (pos < 0) {
            return false;
        } else {
            Log.i(TAG, "isExactMatchFound: pos="
                    + pos + ", q=" + query);
            Article match = activeIndex.wordAtIndex(pos);
            return match.isExactMatchForQuery(query);
        }
    }

    /**
     * Requires the info icon in the layout and an active index that is a different object from the
     * full index; the default null full index differs from any non-null active index.
     */
    protected boolean isExtendedResultsInfoSupported() {
        return (extendedResultsInfoIcon != null)
                && (getIndex() != getFullIndex());
    }

    /**
     * Runs from the delayed runnable, so it rechecks attachment and whether extended results still
     * exist; DialogUtil limits the alert to one display using the given string key.
     */
    protected void displayExtendedResultsOneTimeAlert() {
        if ((getActivity() != null) && (!isExtendedResultSetEmpty())) {
            DialogUtil
                    .displayOneTimeAlert(
                            getActivity(),
                            "extended_results_explanation_message_displayed",
                            R.string.extended_results_info_explanation_message);
        }
    }

    /**
     * Lists at most the first 5 words and picks the message by count: exact list with 1 result,
     * exact list with up to 5, up to 15 with the count, otherwise no count. For example, 7
     * articles give 5 words and the count-known text with 7. The alert's action opens the
     * subscription screen.
     */
    protected void displayExtendedResultsInfo() {
        if (!isExtendedResultSetEmpty()) {
            List<Article> articles = extendedResults.getArticles();
            List<Article> extendedResultsToDisplay = articles.size() > 5 ?
                    articles.subList(0, 5) : articles;
            String wordsString = StringUtils.join(
                    Article.mapListToWords(extendedResultsToDisplay), ", ");
            int extendedCount = extendedResults.getArticleCount();
            boolean exactListAvailable = extendedResults.isExactListAvailable();
            String message;
            if (exactListAvailable && extendedCount == 1) {
                message = String.format(
                        getString(R.string.extended_results_info_message_variant1_single_result),
                        wordsString);
            } else if (exactListAvailable && extendedCount <= 5) {
                message = String
                        .format(getString(R.string.extended_results_info_message_variant2_all_results_visible),
                                wordsString, extendedCount);
            } else if (extendedCount <= 15) {
                message = String.format(
                        getString(R.string.extended_results_info_message_variant3_count_known),
                        wordsString, extendedCount);
            } else {
                message = String
                        .format(getString(R.string.extended_results_info_message_variant4_count_unknown),
                                wordsString);
            }
            DialogUtil.displayAlert(getActivity(), message, new Runnable() {
                @Override
                public void run() {
                    MainMenu.showSubscriptionScreen(getActivity(),
                            "Extended_Results");
                }
            }, null);
        }
    }

    /**
     * Requires the root model to allow online lookup and a search term longer than one character.
     */
    private boolean isEligibleForOnlineLookup() {
        return getRootModel().isEligibleForOnlineLookup()
                && (StringUtil.getSearchTerm(queryString).length() > 1);
    }

    /**
     * Layouts without an online lookup icon keep this false, so performSearch leaves that icon
     * hidden.
     */
    protected boolean isOnlineLookupSupportedByScreenLayout() {
        return false;
    }

    protected void performOnlineLookup() {
        Intent intent = new Intent(getActivity(), OnlineLookupScreen.class);
        // Trimmed so the trailing space that forces the lookup is not sent as part of the word.
        intent.putExtra(OnlineLookupScreen.ARG_WORD, queryString.trim());
        startActivity(intent);
    }

    private boolean isExtendedResultSetEmpty() {
        return (extendedResults == null) || extendedResults.isEmpty();
    }

    protected abstract Bucket getIndex();

    protected abstract void updateQuery();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KEY_QUERY, queryString);
    }

    @Override
    public void databaseUpdated() {
        // Refreshes at once while visible; otherwise defers to the next onResume through
        // updateQueryOnRestart.
        if (isVisible()) {
            updateQuery();
        } else {
            updateQueryOnRestart = true;
        }
    }

    @Override
    public void userWordUpdated(IWord word) {
        // Only replaces the stored query; neither the search field nor the list is updated here.
        queryString = word.getWord();
    }

    public View getFieldToFocusOnShow() {
        if (searchQuery == null) {
            // Fails when the layout has no search_query field.
            throw new RuntimeException("No view to focus on.");
        } else {
            return searchQuery;
        }
    }

}
