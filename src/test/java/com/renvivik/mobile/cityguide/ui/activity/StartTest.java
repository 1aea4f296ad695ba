/*
 * Tests for the launcher Welcome. Without an installed city it counts the start and opens Settings
 * on the comment download; after Host.installCity it loads the first city and ends in CityMain.
 * Host.reset runs first, so the first case sees no city database.
 */
package com.renvivik.mobile.cityguide.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvivik.mobile.cityguide.Host;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.mobile.core.util.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	// Without a city database the launcher counts the start and opens the comment download.
	@Test
	public void firstStartOpensCommentDownload() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		assertEquals(ContentType.Comment.getTitle(), intent.getStringExtra("title"));
		assertTrue(welcome.isFinishing());
		assertTrue(TempContent.isFirstBoot);
		// The start count goes from 0 to 1 on this launch.
		assertNotNull(Welcome.startTime);
		assertEquals(1, SharedUtil.getPreferInt(welcome, "key_share_exit", 0));
	}

	// With a city database it loads the first city and opens the home screen in MainFrame.
	@Test
	public void laterStartOpensHome() throws Exception {
		Host.installCity();
		// Clearing the city proves that Welcome itself loads the first one.
		TempContent.setCity(null);
		// The stored start count is preset to 4, so this launch is not the one on which the share
		// prompt appears.
		SharedUtil.setPreferInt(RuntimeEnvironment.getApplication(), "key_share_exit", 4);
		// Host.follow walks the chain of started activities and returns the last, which must be
		// the home screen.
		Activity last = Host.follow(Robolectric.buildActivity(Welcome.class).setup().get());
		assertTrue(last instanceof CityMain);
		assertEquals("福州", TempContent.getCity().getName());
		assertFalse(TempContent.isFirstBoot);
	}
}
