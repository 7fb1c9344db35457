/*
 * Base list fragment that gets the shared DictionaryModel either through initialize or from the
 * host activity on attach, keeping whichever comes first. The database and the cloud are both
 * derived from that model, and a static helper hides the soft keyboard.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockListFragment;
import com.talravio.android.dictionary.activities.main.IModelAware;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.belrelix.dictionary.cloud.Cloud;

public abstract class BaseListFragment
  extends SherlockListFragment
  implements IModelAware
{
  private DictionaryModel rootModel;


  protected Database getDatabase()
  {
    // Throws if the model is still null, meaning it was called before onAttach or initialize.
    return rootModel.getDatabase();
  }


  public DictionaryModel getRootModel()
  {
    return rootModel;
  }


  @Override
  public void onAttach( Activity activity )
  {
    if ( rootModel == null )
    {
      rootModel = DictionaryModel.instance( activity );
    }
    super.onAttach( activity );
  }


  @Override
  public void initialize( DictionaryModel rootModel )
  {
    // The first model wins; later calls leave it unchanged.
    if ( this.rootModel == null )
    {
      this.rootModel = rootModel;
    }
  }


  protected Cloud getCloud()
  {
    // Relies on the database being an AndroidDatabase.
    return ((AndroidDatabase)getDatabase()).getCloud();
  }


  public static void hideSoftKeyboard( Activity activity, View view )
  {
    InputMethodManager imm = (InputMethodManager)activity.getSystemService(
        Activity.INPUT_METHOD_SERVICE );
    imm.hideSoftInputFromWindow( view.getApplicationWindowToken(), 0 );
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
}
