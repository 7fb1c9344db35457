/*
 * Base list activity that reads the database from the shared DictionaryModel in onCreate, routes
 * the hardware volume keys to the media stream, and tracks whether it is between onStart and
 * onStop. On resume it reports to ActivityTracker and copies this window's soft input mode onto
 * the parent activity's window, if there is one. The options menu is inflated from main_menu, and
 * selections go to MainMenu before the superclass.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.belrelix.dictionary.cloud.Cloud;

public abstract class BaseListActivity
  extends SherlockListActivity
{
  private Database database;
  private boolean visible;

  protected Database getDatabase()
  {
    // Throws a named NullPointerException instead of returning null, for example when called
    // before onCreate has set the field.
    if ( database == null )
    {
      throw new NullPointerException( "database is null" );
    }
    return database;
  }


  protected Cloud getCloud()
  {
    // Relies on the database being an AndroidDatabase; any other type makes the cast fail.
    return ((AndroidDatabase)getDatabase()).getCloud();
  }


  public static void hideSoftKeyboard( Activity activity, View view )
  {
    InputMethodManager imm = (InputMethodManager)activity.getSystemService(
        Activity.INPUT_METHOD_SERVICE );
    // Flags are 0, so the keyboard is hidden for the window the view is attached to with no extra
    // options.
    imm.hideSoftInputFromWindow( view.getApplicationWindowToken(), 0 );
  }


  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    DictionaryModel rootModel = DictionaryModel.instance( this );
    database = rootModel.getDatabase();
    
    // Ensure that the hardware keys for volume manipulate the media volume all the time.
    setVolumeControlStream( AudioManager.STREAM_MUSIC );
  }


  @Override
  protected void onStart()
  {
    super.onStart();

    // Together with onStop, this keeps visible true exactly between onStart and onStop.
    visible = true;
  }


  @Override
  protected void onRestart()
  {
    super.onRestart();

    visible = true;
  }


  @Override
  protected void onStop()
  {
    // Cleared before super.onStop, so overrides that run during the stop already see false.
    visible = false;

    super.onStop();
  }


  @Override
  protected void onResume()
  {
    ActivityTracker.resumed( this );
    // The mode is copied before super.onResume.
    updateParentKeyboardMode();

    super.onResume();
  }

  
  @Override
  protected void onPause()
  {
    super.onPause();
    ActivityTracker.paused( this );
  }

  protected boolean isVisible()
  {
    return visible;
  }


  protected void updateParentKeyboardMode()
  {
    // Copy this window's soft input mode to the parent activity's window.
    Window thisWindow = getWindow();
    if ( thisWindow != null )
    {
      WindowManager.LayoutParams thisParams = thisWindow.getAttributes();
      if ( thisParams != null )
      {
        int inputMode = thisParams.softInputMode;

        // A top-level activity has no parent, so nothing is copied and the chain of null checks
        // simply ends here.
        Activity parentActivity = getParent();
        if ( parentActivity != null )
        {
          Window parentWindow = parentActivity.getWindow();
          if ( parentWindow != null )
          {
            parentWindow.setSoftInputMode( inputMode );
          }
        }
      }
    }
  }
  
  
  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    MenuInflater inflater = getSupportMenuInflater();
    // The menu is inflated before the superclass adds anything of its own.
    inflater.inflate( R.menu.main_menu, menu );
    return super.onCreateOptionsMenu( menu );
  }
  
  
  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    if ( MainMenu.handle( this, item.getItemId() ) )
    {
      return true;
    }
    return super.onOptionsItemSelected( item );
  }
}
