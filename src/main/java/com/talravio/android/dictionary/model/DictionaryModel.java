/*
 * Holds app-wide dictionary state as one lazily created instance: the language pair, the Android
 * database, the cloud reached through that database, text-to-speech, and lazily built translation
 * and subscription helpers. instance(Context) builds it once; later calls return the same object
 * whatever context is passed. Ad visibility is a cached flag, seeded from the subscription state
 * at construction and changed through setHideAds, which posts AdStateChanged on the default
 * EventBus.
 */
package com.talravio.android.dictionary.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.TextToSpeechDriver;
import com.talravio.android.dictionary.translation.ITranslationCoordinatorHost;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.platform.Versions;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionViewModel;

import de.greenrobot.event.EventBus;

public class DictionaryModel {
    private        final Context          context;
    private static DictionaryModel        instance              = null;
    private        TranslationCoordinator translationCoordinator;
    private        boolean                hidingAds;

    private SubscriptionViewModel subscriptionViewModel;

    private final Language               firstLanguage;
    private final Language               secondLanguage;
    private final AndroidDatabase        database;
    private final TextToSpeechDriver     textToSpeechDriver;

    /**
     * Rejects null arguments with NullPointerException before any field is set.
     */
    private DictionaryModel(Context context, Language firstLanguage, Language secondLanguage) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (firstLanguage == null) {
            throw new NullPointerException("firstLanguage is null");
        }
        if (secondLanguage == null) {
            throw new NullPointerException("secondLanguage is null");
        }
        this.context = context;

        this.firstLanguage = firstLanguage;
        this.secondLanguage = secondLanguage;

        database = new AndroidDatabase(context, firstLanguage, this);
        // The database must exist before this line, since getCloud reaches the cloud through it;
        // ads start hidden when a subscription is already active.
        hidingAds = getCloud().isSubscriptionActive();

        // With false, the XML defaults are applied only if they have not been applied before, so
        // saved user choices are not overwritten.
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);
        PreferenceManager.setDefaultValues(context, R.xml.debug_settings, false);

        textToSpeechDriver = new TextToSpeechDriver(context);
    }

    public synchronized static DictionaryModel instance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived instance does not hold on to the
            // calling activity.
            instance = new DictionaryModel(context.getApplicationContext(), Language.from("pt"), Language.ENGLISH);
        }
        return instance;
    }

    public AndroidDatabase getDatabase() {
        return database;
    }

    public Cloud getCloud() {
        return getDatabase().getCloud();
    }

    public TextToSpeechDriver getTextToSpeechDriver() {
        return textToSpeechDriver;
    }

  public synchronized SubscriptionViewModel getSubscriptionViewModel() {
    if (subscriptionViewModel == null){
      subscriptionViewModel = new SubscriptionViewModel(context, getCloud());
    }
    return subscriptionViewModel;
  }

  public synchronized TranslationCoordinator getTranslationCoordinator() {
        if (translationCoordinator == null) {
            // The host callback asks the cloud on every call, so the coordinator sees subscription
            // changes without being rebuilt.
            translationCoordinator = new TranslationCoordinator(context, new ITranslationCoordinatorHost() {
                @Override
                public boolean isSubscriptionActive() {
                    return getCloud().isSubscriptionActive();
                }
            });
        }
        return translationCoordinator;
    }

    public boolean isShowingAds() {
        return !hidingAds;
    }

    public void setHideAds(boolean yes) {
        // Repeated calls with the same value post no event.
        if (yes != hidingAds) {
            hidingAds = yes;
            EventBus.getDefault().post(new AdStateChanged());
        }
    }


    public boolean isPaidVersionOrSubscriptionActive() {
        return getCloud().isSubscriptionActive();
    }

    public boolean isEligibleForOnlineLookup() {
        return isPaidVersionOrSubscriptionActive() || Versions.IS_ONLINE_LOOKUP_AVAILABLE_IN_FREE_VERSION;
    }


    public String prepareUserDataForExport() {
        return getDatabase().getUserDatabase().exportUserData();
    }
}
