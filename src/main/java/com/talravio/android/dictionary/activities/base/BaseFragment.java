package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.talravio.android.dictionary.BelreLixAdUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.main.IModelAware;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.Versions;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public abstract class BaseFragment
  extends SherlockFragment
  implements AdListener, IModelAware, ITextToSpeechHost
{
  @SuppressWarnings( "all" )
  private static final String TAG = BaseFragment.class.getSimpleName();


  private DictionaryModel rootModel;
  private TextToSpeechDriver ttsDriver;

  /**
   * Cleared on the first onAttach, so if the same instance attaches again it does not call
   * onFirstAttach a second time.
   */
  private boolean isFirstAttach = true;

  protected Database getDatabase()
  {
    return rootModel.getDatabase();
  }


  protected DictionaryModel getRootModel()
  {
    return rootModel;
  }


  @Override
  public void onAttach( Activity activity )
  {
    // A model already supplied through initialize is kept; the activity lookup is only a fallback.
    if ( rootModel == null )
    {
      rootModel = DictionaryModel.instance( activity );
    }
    super.onAttach( activity );

    disposeTtsDriver();
    // The driver reference is refreshed from the current model on every attach, after the old
    // reference has been cleared.
    ttsDriver = rootModel.getTextToSpeechDriver();

    if ( isFirstAttach )
    {
      isFirstAttach = false;
      // Runs after ttsDriver has been assigned above, so overrides of onFirstAttach can use the
      // driver.
      onFirstAttach();
    }
  }

  protected void onFirstAttach()
  {
    Language lang = getBestGuessOfTtsLanguage();
    if ( lang != null )
    {
      ttsDriver.cue( lang );
    }
  }

  protected Language getBestGuessOfTtsLanguage()
  {
    // Returning null means onFirstAttach cues nothing unless a subclass overrides this.
    return null;
  }


  @Override
  public void onDetach()
  {
    super.onDetach();

    disposeTtsDriver();
  }

  private void disposeTtsDriver()
  {
    // Only clears this fragment's reference; the driver itself belongs to the model and is not
    // shut down here.
    if ( ttsDriver != null )
    {
      ttsDriver = null;
    }
  }

  @Override
  public void initialize( DictionaryModel rootModel )
  {
    // The first model wins; later calls to initialize, and onAttach, leave it unchanged.
    if ( this.rootModel == null )
    {
      this.rootModel = rootModel;
    }
  }


  protected void showAds()
  {
    // Needs an attached model and a created view, because getView() must contain a LinearLayout
    // with id mainLayout.
    if ( getRootModel().isShowingAds() )
    {
      // Create the adView
      AdView adView = new AdView( getActivity(), AdSize.BANNER, Versions.ADMOB_AD_UNIT_ID );

      // Add the adView to it
      LinearLayout layout = (LinearLayout)getView().findViewById( R.id.mainLayout );
      adView.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
      layout.addView( adView );

      // Initiate a generic request to load it with an ad
      AdRequest request = BelreLixAdUtils.createAdRequest();
      adView.loadAd( request );
      adView.setAdListener( this );
    }
  }

  @Override
  public void onDismissScreen( Ad ad )
  {
  }

  @Override
  public void onFailedToReceiveAd( Ad ad, AdRequest.ErrorCode errorCode )
  {
    Log.e( TAG, "Error displaying AdMob ad: " + errorCode.toString() );
  }

  @Override
  public void onLeaveApplication( Ad ad )
  {
  }

  @Override
  public void onPresentScreen( Ad ad )
  {
  }

  @Override
  public void onReceiveAd( Ad ad )
  {
    Log.i( TAG, "AdMob received." );
  }

  @Override
  public void onDestroy()
  {
    disposeTtsDriver();

    super.onDestroy();
  }


  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    // The driver gets the first look at every activity result, and the superclass is skipped only
    // when the driver returns true. When there is no driver, every result goes to the superclass.
    if ( ttsDriver != null
        && ttsDriver.onActivityResult( requestCode, resultCode, data ) )
    {
      // Handled.
    }
    else
    {
      // Not handled.
      super.onActivityResult( requestCode, resultCode, data );
    }
  }
  
  protected void speak( IWord wordRef )
  {
    // Speaks the word's text in its source language.
    speak( wordRef.getSourceLanguage(), wordRef.getWord() );
  }

  protected void speak( final Language lang, final String text )
  {
    speak( new TextToSpeechRequest( lang.getShortName(), text, false ) );
  }

  protected void speak( TextToSpeechRequest request )
  {
    // While detached the driver is null, so the request is logged and dropped rather than queued.
    if ( ttsDriver != null )
    {
      ttsDriver.speak( request );
    }
    else
    {
      Log.w( TAG, "TTS speak skipped b/c driver is null (" + request.lang + "): " + request.text );
    }
  }

  protected void cueTts( Language language )
  {
    if ( ttsDriver != null )
    {
      ttsDriver.cue( language );
    }
    else
    {
      Log.w( TAG, "TTS cue skipped b/c driver is null (" + language + ")" );
    }
  }


  @Override
  public void onTtsAvailabilityChanged( String lang, boolean available )
  {
  }


  protected void hookWebView( final WebView webView )
  {
    webView.setWebViewClient( new WebViewClient() {
      public boolean shouldOverrideUrlLoading( WebView view, String url )
      {
        boolean handled;

        if ( url.startsWith( "say://" ) )
        {
          // Format: say://<language>/<url-encoded text>
          String[] components = url.substring( 6 ).split( "/", 2 );
          try
          {
            final TextToSpeechRequest ttsRequest = new TextToSpeechRequest(
                components[0], URLDecoder.decode( components[1], "utf8" ), false );
            speak( ttsRequest );
          }
          catch ( UnsupportedEncodingException e )
          {
            // The checked exception only has to be caught; the URL is marked handled whether or
            // not a request was made.
            e.printStackTrace();
          }

          handled = true;
        }
        else if ( url.startsWith( "menu://" ) 
            && ( getWebView() != null ) )
        {
          // Display the normal context menu even though a long-press didn't occur.
          getActivity().openContextMenu( getWebView() );
          handled = true;
        }
        else if ( url.startsWith( "apprater://" ) )
        {
          Log.d( TAG, "Handling AppRater URL: " + url );
          
          if ( url.equals( "apprater://like" ) )
          {
            // Show the positive feedback dialog.
            new AppRater( getActivity() ).showPositiveFeedbackDialog();
          }
          else if ( url.equals( "apprater://dislike" ) )
          {
            // Show the negative feedback dialog.
            new AppRater( getActivity() ).showNegativeFeedbackDialog();
          }
          
          // Mark as clicked in either case.
          updateReviewPromptSite();
          
          handled = true;
        }
        else if ( url.startsWith( "suggest://" ) )
        {
          // Any URL with this prefix, whatever follows it, calls the hook and is consumed.
          suggestImprovement();
          handled = true;
        }
        else
        {
          handled = false;
        }

        return handled;
      }
    } );
  }

  
  protected void suggestImprovement()
  {
    // Nothing by default; subclasses may override.
  }

  protected void updateReviewPromptSite()
  {
  }


  protected WebView getWebView()
  {
    return null;
  }


  protected Preferences getPreferences()
  {
    // Needs a host activity, so it is only valid while the fragment is attached; it builds a new
    // Preferences on each call.
    return new Preferences( getActivity().getBaseContext() );
  }
}
