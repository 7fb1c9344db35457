/*
 * Base activity that loads the shared DictionaryModel and its Database in onCreate and exposes
 * them to subclasses through getters. Options items go to MainMenu before the superclass sees
 * them, and pause and resume are reported to ActivityTracker. showAds appends a banner to the
 * mainLayout view when the model says ads are shown, and this activity receives the ad callbacks.
 * hookWebView installs a WebViewClient that intercepts custom URL schemes, with getWebView and
 * updateReviewPromptSite as hooks that subclasses override.
 */
package com.talravio.android.dictionary.activities.base;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.BelreLixAdUtils;
import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.platform.Versions;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public abstract class BaseActivity
  extends SherlockFragmentActivity
  implements AdListener
{
  @SuppressWarnings( "all" )
  private static final String TAG = BaseActivity.class.getSimpleName();

  /**
   * Null until onCreate runs; after that it is the database taken from the root model.
   */
  private Database database;


  private DictionaryModel rootModel;

  protected Database getDatabase()
  {
    return database;
  }

  protected DictionaryModel getRootModel()
  {
    return rootModel;
  }


  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    return super.onCreateOptionsMenu( menu );
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    // MainMenu gets the first chance at the item; when it returns true the selection counts as
    // consumed and the superclass is not asked.
    if ( MainMenu.handle( this, item.getItemId() ) )
    {
      return true;
    }
    return super.onOptionsItemSelected( item );
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    ActivityTracker.paused( this );
  }

  @Override
  protected void onResume()
  {
    // The tracker is told before super.onResume, while onPause reports after super.onPause.
    ActivityTracker.resumed( this );
    super.onResume();
  }

  protected void showAds()
  {
    // Needs onCreate to have run, because rootModel is null before then, and the content view must
    // contain a LinearLayout with id mainLayout.
    if ( getRootModel().isShowingAds() )
    {
      // Create the adView
      AdView adView = new AdView( this, AdSize.SMART_BANNER, Versions.ADMOB_AD_UNIT_ID );

      // Add the adView to it
      LinearLayout layout = (LinearLayout)findViewById( R.id.mainLayout );
      // Full width and wrapped height, so the banner spans the layout while taking only its own
      // height; addView places it after the existing children.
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
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    // The model fetched here is the one getRootModel returns, and the database is read from it
    // once, so getDatabase keeps returning that object for this activity instance.
    rootModel = DictionaryModel.instance( this );
    database = rootModel.getDatabase();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }



  protected void hookWebView( final WebView webView )
  {
    webView.setWebViewClient( new WebViewClient() {
      public boolean shouldOverrideUrlLoading( WebView view, String url )
      {
        boolean handled;

        handled = true;
        
        if ( url.startsWith( "say://" ) )
        {
          // Speech URLs are consumed without further action here.
        }
        else if ( url.startsWith( "menu://" ) 
            && ( getWebView() != null ) )
        {
          // Display the normal context menu even though a long-press didn't occur.
          openContextMenu( getWebView() );
        }
        else if ( url.startsWith( "apprater://" ) )
        {
          Log.d( TAG, "Handling AppRater URL: " + url );
          
          if ( url.equals( "apprater://like" ) )
          {
            // Show the positive feedback dialog.
            new AppRater( BaseActivity.this ).showPositiveFeedbackDialog();
          }
          else if ( url.equals( "apprater://dislike" ) )
          {
            // Show the negative feedback dialog.
            new AppRater( BaseActivity.this ).showNegativeFeedbackDialog();
          }
          
          // Mark as clicked in either case.
          updateReviewPromptSite();
        }
        else
        {
          handled = false;
        }

        return handled;
      }
    } );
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
    // Builds a new Preferences from the base context on every call.
    return new Preferences( getBaseContext() );
  }
}
