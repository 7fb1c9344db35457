/*
 * Shows one dictionary entry, rebuilt from a memento string passed in the fragment arguments, as a
 * header line plus an HTML rendering in a WebView, and lets the user act on it. request() packs
 * the entry's memento into a navigation request, and onFirstAttach turns it back into an Article
 * that onCreateView and the later callbacks read from the shared article field. Links in the
 * rendered HTML carry URL-encoded mementos after a '#', so the context menu decodes the touched
 * link back into an Article to translate, conjugate or speak it. Options-menu actions attach or
 * delete images and notes, edit or delete a user-created entry, e-mail the entry or send an
 * improvement suggestion, and several of them re-render the HTML through updateWebView afterwards.
 */
package com.talravio.android.dictionary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.base.TextToSpeechRequest;
import com.talravio.android.dictionary.activities.util.VisualUtils;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.storage.StorageManager;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.GenderData;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.platform.Versions;
import com.talravio.dictionary.model.translation.ArticleHtml;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.util.SaneAsyncTask;
import com.belrelix.util.android.DialogUtil;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

/**
 * The host activity must implement ILookupWordFragmentHost, because dismissFromHost casts
 * getActivity() to that interface after a user-created entry is deleted.
 */
public class LookupWordFragment extends BaseFragment {
    private static final String TAG = LookupWordFragment.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult by attachImage and attachNote and matched
     * again in onActivityResult to decide which result arrived.
     */
    private static final int ACTIVITY_SELECT_PICTURE = 1;
    private static final int ACTIVITY_NOTE_EDIT = 2;

    private WebView webView;
    private TextView wordView;

    private ImageButton synthesizeButton;
    private ImageButton onlineLookupButton;

    /**
     * Set in onCreateView only when the article has a translation; updateWebView and sendEmail
     * read it from this field.
     */
    private TranslationArticle translationArticle;

    /**
     * Restored in onFirstAttach from the "memento" argument; onCreateView and the click handlers
     * dereference it, so it has to be set before the view is built.
     */
    private Article article;

    /**
     * Only the entry's memento string travels in the arguments bundle, under the key "memento"
     * that onFirstAttach reads back; the request names this fragment and LookupWordScreen as its
     * targets.
     */
    public static NavigationRequest request(IWord article) {
        Log.i(TAG, "Creating arguments bundle for " + article.getClass().getSimpleName() + " " + article.getMemento());
        return new NavigationRequest(LookupWordFragment.class, LookupWordScreen.class)
                                .withString("memento", article.getMemento());
    }

    @Override
    protected void onFirstAttach() {
        final String memento = getArguments().getString("memento");
        // The article is set before super.onFirstAttach() runs, so any base-class code reached
        // from there that calls an override such as getBestGuessOfTtsLanguage already finds it
        // non-null.
        this.article = Article.fromMemento(getDatabase(), memento);
        super.onFirstAttach();
    }

    @Override
    protected Language getBestGuessOfTtsLanguage() {
        // Text-to-speech is guessed to be in the entry's source language.
        return article.getSourceLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dictionary_word, container, false);

        webView = (WebView) view.findViewById(R.id.webview);
        // Attached images are files in external storage, which API 30+ WebViews block by default.
        webView.getSettings().setAllowFileAccess(true);
        wordView = (TextView) view.findViewById(R.id.word);

        synthesizeButton = (ImageButton)view.findViewById(R.id.synthesize);
        onlineLookupButton = (ImageButton)view.findViewById(R.id.online_lookup_icon);

        // Registering the WebView for a context menu makes a long press on it call
        // onCreateContextMenu below, which inspects the touched link.
        hookWebView(webView);
        registerForContextMenu(webView);
        VisualUtils.setupBlackBackground(webView);

        synthesizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the headword, passing the short name of its source language as the TTS
                // language.
                speak(new TextToSpeechRequest(article.getSourceLanguage().getShortName(), article.getWord(), false));
            }
        });
        synthesizeButton.setVisibility(View.VISIBLE);
        synthesizeButton.setEnabled(true);

        // The button is shown only when both the build-level flag and the root model's eligibility
        // hold; GONE removes it from the layout instead of leaving an empty slot.
        onlineLookupButton.setVisibility(Versions.IS_ONLINE_LOOKUP_AVAILABLE_FOR_EXISTING_ENTRIES && getRootModel().isEligibleForOnlineLookup() ? View.VISIBLE : View.GONE);
        onlineLookupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performOnlineLookup();
            }
        });

        // Without a translation the header text, the HTML and the options menu are all left unset,
        // because onPrepareOptionsMenu would read the missing translation data.
        if (article.hasTranslation()) {
            this.translationArticle = article.getTranslationData();

            Log.i(TAG, "Displaying translation for " + article.getMemento() + ":\n" + TranslationUtil.getNewDictionaryText(translationArticle) + "\n");

            // show the word - 'wordView' view

            String header = article.getWord();
            // A gender of "?" leaves the header as the bare word; otherwise the parsed gender
            // either prefixes its joined articles, e.g. "o" with word "livro" gives "o livro", or
            // the raw gender code is appended in brackets, e.g. "livro [m]".
            if (!translationArticle.getGender().equals("?")) {
                final GenderData genderData = getDatabase().parseGenderData(translationArticle.getGender());
                if (genderData.hasArticles()){
                    header = genderData.getJoinedArticles() + " " + header;
                } else {
                    header += " [" + translationArticle.getGender() + "]";
                }
            }

            wordView.setText(header);
            updateWebView();
            // The options menu is enabled only on this path, so entries without a translation
            // never show it.
            setHasOptionsMenu(true);
        }

        return view;
    }

    void performOnlineLookup() {
        // Only the headword is handed to OnlineLookupScreen, under its ARG_WORD key.
        Intent i = new Intent(getActivity(), OnlineLookupScreen.class);
        i.putExtra(OnlineLookupScreen.ARG_WORD, article.getWord());
        startActivity(i);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the image picker or note editor, so the
        // entry can be added to the translation history more than once per visit.
        if (getPreferences().isHistoryEnabled()) {
            getDatabase().getHistoryIndex(HistoryType.TRANSLATION).add(article);
        }
        // The key "tap_for_menu_alert_done" identifies the one-time notice that DialogUtil shows.
        DialogUtil.displayOneTimeAlert(getActivity(), "tap_for_menu_alert_done", R.string.article_tap_for_menu_notice);
    }

    private void updateWebView() {
        final String html = ArticleHtml.articleToHtmlWithBlackjackAndHookers(getActivity(), article, translationArticle, false);

        Log.i(TAG, "HTML:\n\n" + html);
        // Relative references in the generated HTML resolve against the bundled asset folder
        // "translation/" given as the base URL.
        webView.loadDataWithBaseURL("file:///android_asset/translation/", html, "text/html", "utf-8", null);
    }

    @Override
    protected void updateReviewPromptSite() {
        // Re-renders the whole article HTML, which rebuilds the review prompt area along with it.
        updateWebView();
    }

    private String getEmailSignature() {
        return getResources().getString(R.string.emailed_article_email_signature);
    }

    @Override
    protected WebView getWebView() {
        // getTouchedHref reads the hit test from the WebView returned here.
        return webView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The element menu is inflated only when the touched element is a link whose fragment
        // decodes to an Article; otherwise the menu is left to the superclass.
        String href = getTouchedHref();
        if (href != null) {
            // The conjugation prefix is checked here because getWordFromHref strips it before
            // decoding.
            final boolean conj = href.startsWith(ArticleHtml.WEBVIEW_HREF_CONJUGATION_PREFIX) ;

            final Article word = getWordFromHref(href);
            if (word != null) {
                getActivity().getMenuInflater().inflate(R.menu.lookup_element_context_menu, menu);

                // Conjugate is offered only for links carrying the conjugation prefix whose word
                // has a conjugation; Translate only when the word or its first referenced word has
                // a translation.
                final boolean enableConjugation = conj && word.hasConjugation();
                final IWord elementWithTranslation = getTouchedWordWithTranslation();
                final boolean enableTranslation = (elementWithTranslation != null);

                menu.findItem(R.id.context_conjugate).setVisible(enableConjugation).setEnabled(enableConjugation);
                menu.findItem(R.id.context_translate).setVisible(enableTranslation).setEnabled(enableTranslation);

                // The touched word's source language is passed to cueTts while the menu is open,
                // ahead of a possible TTS choice.
                cueTts(word.getSourceLanguage());
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each branch repeats the hit test at selection time rather than reusing the word found
        // when the menu was built.
        int itemId = item.getItemId();
        if (itemId == R.id.context_translate) {
            AnalyticUtils.event(getActivity(), "Dictionary_LookupTranslation", "From", "Context_Menu");
            IWord word = getTouchedWordWithTranslation();
            if (word != null) {
                LayoutUtil.navigateToDetailFragment(this, request(word), NavigationType.USER);
            }
        } else if (itemId == R.id.context_conjugate) {
            AnalyticUtils.event(getActivity(), "Dictionary_LookupConjugation", "From", "Context_Menu");
            Article word = getTouchedWord();
            if ((word != null) && word.hasConjugation()) {
                LayoutUtil.navigateToDetailFragment(this, ConjugationWordFragment.request(word), NavigationType.USER);
            }
        } else if (itemId ==  R.id.context_tts) {
            AnalyticUtils.event(getActivity(), "Dictionary_TTS", "From", "Context_Menu");
            IWord word = getTouchedWord();
            if (word != null) {
                speak(word);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        // The three handled items return true even when the touched word decodes to null and
        // nothing is done.
        return true;
    }

    protected String getTouchedHref() {
        String href = null;
        WebView webView = getWebView();
        if (webView != null) {
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            if (hitTestResult != null) {
                // Only links count; the extra holds the link URL, and the href is what follows the
                // first '#', e.g. a URL ending "#abc" yields "abc", while a URL without '#' yields
                // null.
                if ((hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) || (hitTestResult.getType() == WebView.HitTestResult.ANCHOR_TYPE)) {
                    final String extra = hitTestResult.getExtra();
                    Log.d(LookupWordScreen.class.getSimpleName(), extra);
                    final int pos = extra.indexOf('#');
                    if (pos >= 0) {
                        href = extra.substring(pos + 1);
                    }
                }
            }
        }
        return href;
    }

    /**
     * A null href yields null; otherwise the conjugation prefix, if present, is removed and the
     * rest is decoded as a URL-encoded memento against the database.
     */
    Article getWordFromHref(String href) {
        Article word = null;
        if (href != null) {
            if (href.startsWith(ArticleHtml.WEBVIEW_HREF_CONJUGATION_PREFIX)) {
                href = href.substring(ArticleHtml.WEBVIEW_HREF_CONJUGATION_PREFIX.length());
            }

            word = PlatformUtil.fromURLEncodedMemento(getDatabase(), href);
        }
        return word;
    }

    protected Article getTouchedWord() {
        return getWordFromHref(getTouchedHref());
    }

    /**
     * Prefers the touched word itself and falls back to its first word reference; returns null
     * when neither carries a translation.
     */
    protected IWord getTouchedWordWithTranslation() {
        Article touchedWord = getTouchedWord();
        Article elementWithTranslation = null;
        if (touchedWord != null) {
            if (touchedWord.hasTranslation()) {
                elementWithTranslation = touchedWord;
            } else {
                Article redirect = touchedWord.getFirstWordRef();
                if (redirect.hasTranslation()) {
                    elementWithTranslation = redirect;
                }
            }
        }
        return elementWithTranslation;
    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.lookup_word_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Edit and delete appear only for editable translation data, which is how user-created
        // entries are told apart; the conjugation item depends on the article having a
        // conjugation.
        final boolean editable = article.getTranslationData().isEditable();
        menu.findItem(R.id.lookup_edit_word).setVisible(editable).setEnabled(editable);
        menu.findItem(R.id.lookup_delete_word).setVisible(editable).setEnabled(editable);

        final boolean conj = article.hasConjugation();
        menu.findItem(R.id.lookup_go_to_conjugation).setVisible(conj).setEnabled(conj);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Handled items return true after logging an analytics event, except delete, which logs
        // its event only once the deletion is confirmed.
        switch (item.getItemId()) {
            case R.id.lookup_edit_word:
                AnalyticUtils.event(this, "Dictionary_EditWord");
                openEditor();
                return true;
            case R.id.lookup_delete_word:
                confirmDeletionOfCustomWord();
                return true;
            case R.id.lookup_go_to_conjugation:
                AnalyticUtils.event(this, "Dictionary_GoToConjugation", "From", "Menu");
                goToConjugation();
                return true;
            case R.id.lookup_word_email:
                AnalyticUtils.event(this, "Dictionary_EmailWord");
                sendEmail();
                return true;
            case R.id.lookup_word_attach_image:
                AnalyticUtils.event(this, "Dictionary_Image_Attach");
                attachImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                return true;

            case R.id.lookup_word_delete_images:
                AnalyticUtils.event(this, "Dictionary_Image_Delete");
                deleteImages();
                return true;

            case R.id.lookup_word_attach_note:
                AnalyticUtils.event(this, "Dictionary_Note_Attach");
                attachNote();
                return true;

            case R.id.lookup_word_delete_note:
                AnalyticUtils.event(this, "Dictionary_Note_Delete");
                deleteNote();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void suggestImprovement() {
        // The no-argument version opens the dialog with an empty text field.
        suggestImprovement("");
    }

    /**
     * On a failed send this method calls itself with the typed text, so the dialog reopens
     * pre-filled instead of losing the message.
     */
    protected void suggestImprovement(String previousMessage) {
        final Context context = getActivity();

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(context.getString(R.string.suggest_improvement_dialog_title));
        alert.setMessage(String.format(context.getString(R.string.suggest_improvement_dialog_prompt), article.getWord()));

        final EditText input = new EditText(context);
        alert.setView(input);
        input.setText(previousMessage);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final String message = input.getText().toString();
                // The cloud call runs off the main thread; a CloudApiFailure is caught, leaving
                // succeeded false, so the main-thread callback shows the failure toast and reopens
                // the dialog.
                new SaneAsyncTask(context) {
                    boolean succeeded = false;

                    @Override
                    protected void doInBackground() {
                        try {
                            DictionaryModel.instance(context).getCloud().sendImprovementSuggestion(article, message);
                            succeeded = true;
                        } catch (CloudApiFailure e) {
                            // reported to the user as a failure on the main thread
                        }
                    }

                    @Override
                    protected void onSucceededOnMainThread() {
                        if (succeeded) {
                            Toast.makeText(context, R.string.suggest_improvement_sent_toast, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.suggest_improvement_failed_toast, Toast.LENGTH_LONG).show();
                            suggestImprovement(message);
                        }
                    }
                }.execute();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });


        // The dialog is created before the listeners so they can reach its positive button; the
        // button is updated both in onShow, for the initial text, and after every edit, so OK
        // stays disabled while the field is empty.
        final AlertDialog alertDialog = alert.create();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setEnabled(input.getText().length() > 0);
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setEnabled(input.getText().length() > 0);
            }
        });

        alertDialog.show();
    }

    private void deleteNote() {
        // Clearing the note and re-rendering removes it from the displayed article at once.
        article.setAttachedNote(null);
        updateWebView();
    }

    private void attachNote() {
        // A RESULT_OK result under ACTIVITY_NOTE_EDIT makes onActivityResult re-render the
        // article.
        startActivityForResult(AttachedNoteEditorScreen.intent(getActivity(), article), ACTIVITY_NOTE_EDIT);
    }

    private void attachImage(Uri uri) {
        // Launch Android's gallery to choose an image.
        Intent i = new Intent(Intent.ACTION_PICK, uri);
        startActivityForResult(i, ACTIVITY_SELECT_PICTURE);
    }

    private void deleteImages() {
        // The stored file is deleted before its path is cleared; with no image attached this just
        // re-renders.
        String filename = article.getAttachedImageFilePath();
        if (filename != null) {
            new StorageManager(getActivity()).deleteImageFromExternal(filename);
            article.setAttachedImageFilePath(null);
        }
        updateWebView();
    }

    public void saveAttachedImage(Uri uri) {
        // Copy the picked image to external storage, replacing any previously attached one.
        StorageManager storageManager = new StorageManager(getActivity());
        // The old image is deleted only after the new one was stored and returned a path; a null
        // path keeps the previous attachment.
        String newAttachedImagePath = storageManager.storeImageInExternal(uri);
        if (newAttachedImagePath != null) {
            String oldAttachedImagePath = article.getAttachedImageFilePath();
            if (oldAttachedImagePath != null) {
                storageManager.deleteImageFromExternal(oldAttachedImagePath);
            }
            article.setAttachedImageFilePath(newAttachedImagePath);
        }
        updateWebView();
    }

    private void goToConjugation() {
        // Checked again here because the menu item's visibility was decided when the menu was
        // prepared.
        if (article.hasConjugation()) {
            LayoutUtil.navigateToDetailFragment(this, ConjugationWordFragment.request(article), NavigationType.USER);
        }
    }

    private void confirmDeletionOfCustomWord() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The entry is deleted only from the OK button; cancel just closes the dialog.
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCustomWord();
                    }
                });

        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing, just cancel
                    }
                });
        alertDialogBuilder.setMessage(R.string.delete_word_confirmation_prompt);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void deleteCustomWord() {
        AnalyticUtils.event(this, "Dictionary_DeleteWord");

        // Deletion happens only for an editable translation.
        TranslationArticle translation = article.getTranslationData();
        if (translation != null) {
            if (translation.isEditable()) {
                try {
                    // If saving the user dictionary fails, a toast is shown and the screen is
                    // still dismissed.
                    getDatabase().getUserDictionary().delete(translation);
                } catch (UserDatabaseSavingFailed e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),R.string.user_database_saving_failed_alert, Toast.LENGTH_LONG).show();
                }
                dismissFromHost();
            }
        }
    }

    private void dismissFromHost() {
        ((ILookupWordFragmentHost)getActivity()).dismissLookupWordFragment();
    }

    private void openEditor() {
        startActivity(SimpleAddWordEditorScreen.intent(getActivity(), article));
    }

    private void sendEmail() {
        // The "{WORD}" placeholder in the subject string is replaced with the headword.
        String emailSubject = getString(R.string.email_dictionary_article_subject).replace("{WORD}", article.getWord());

        String htmlBodyData = ArticleHtml.articleToHtml(translationArticle, true, getActivity()) + "<br/>" + getEmailSignature();
        // The HTML body plus signature is converted to a styled Spanned so EXTRA_TEXT carries
        // formatting rather than raw tags.
        Spanned emailBody = Html.fromHtml(htmlBodyData);

        String emailIntentTitle = getString(R.string.email_dictionary_article_chooser_message);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        // The second setType replaces the first, leaving message/rfc822 as the type the chooser
        // matches against.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        getActivity().startActivity(Intent.createChooser(intent, emailIntentTitle));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            // The picked image's content URI comes from the result intent and is copied to
            // external storage by saveAttachedImage.
            Uri uri = data.getData();
            saveAttachedImage(uri);
            updateWebView();
        }
        if (requestCode == ACTIVITY_NOTE_EDIT && resultCode == Activity.RESULT_OK) {
            updateWebView();
        }
        // The superclass gets every result, including the two handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
