package com.talravio.dictionary.model.platform;

import android.content.Context;

import com.belrelix.dictionary.cloud.Cloud;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.MyPhrases;
import com.talravio.dictionary.model.database.PageFile;
import com.talravio.dictionary.model.database.UserDatabase;

import java.io.IOException;

/**
 * The database of the app: page files from the bundled assets, user data in SQLite and
 * preferences. The full dictionary is bundled, so there is no lite version.
 */
public class AndroidDatabase extends Database {

	public final Context context;

	private Cloud cloud;

	public AndroidDatabase(Context context, Language foreignLanguage, DictionaryModel model) {
		super(foreignLanguage, false);
		this.context = context;
		initialize();
	}

	@Override
	protected PageFile openPageFile(String shortName, int type) {
		try {
			return new PageFile(context.getAssets().open(shortName));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot open bundled file " + shortName, e);
		}
	}

	@Override
	protected UserDatabase createUserDatabase() {
		return new AndroidUserDatabase(this);
	}

	@Override
	protected MyPhrases createMyPhrases() {
		return new AndroidMyPhrases(context);
	}

	public synchronized Cloud getCloud() {
		if (cloud == null) {
			cloud = new Cloud(context, this);
		}
		return cloud;
	}
}
