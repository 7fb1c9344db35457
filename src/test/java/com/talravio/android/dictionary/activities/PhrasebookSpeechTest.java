package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.PhrasebookItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PhrasebookSpeechTest {
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		TestModel.reset();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@Test
	public void sayLinkSpeaksThePhraseInItsLanguage() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, PhrasebookCategoryScreen.class).putExtra("category", 0);
		PhrasebookCategoryScreen screen = Robolectric.buildActivity(PhrasebookCategoryScreen.class, intent).setup().get();
		WebView webView = (WebView) screen.findViewById(R.id.webview);
		String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;

		PhrasebookItem item = DictionaryModel.instance(context).getDatabase().phrasebookCategoryItems(0)[0];
		Matcher link = Pattern.compile("say://pt/[^'\"]+").matcher(page);
		assertTrue(link.find());
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group()));

		String expected = String.format("http://translate.google.com/translate_tts?q=%s&tl=%s&ie=UTF-8",
				Uri.encode(item.getXx()), "pt");
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(context, Uri.parse(expected)), players.get(0).getDataSource());
	}
}
