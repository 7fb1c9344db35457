package com.talravio.android.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talravio.android.dictionary.activities.main.DrawerItem;
import com.talravio.android.dictionary.activities.main.LookupFragment;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.dictionary.model.database.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/**
 * The start command (see README): launches MainActivity in Robolectric, the app's host here, with
 * the stand-in server running, and prints what the first screen shows. Its name keeps it out of
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainScreen {

	@Test
	public void start() {
		StandInServer server = StandInServer.start();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Title: " + activity.getTitle());
			ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
			for (int i = 0; i < drawer.getCount(); i++) {
				System.out.println("Drawer: " + ((DrawerItem) drawer.getItem(i)).getTitle());
			}
			LookupFragment lookup = (LookupFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.content_frame);
			ListAdapter words = lookup.getListAdapter();
			for (int i = 0; i < Math.min(10, words.getCount()); i++) {
				System.out.println("Word list: " + ((Article) words.getItem(i)).getWord());
			}
		} finally {
			server.stop();
		}
	}
}
