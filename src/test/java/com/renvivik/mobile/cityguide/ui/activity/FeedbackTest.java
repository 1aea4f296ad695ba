/*
 * Tests for the feedback screen. Each opens FeedbackAct, fills content and email, and submits by
 * clicking the view tagged title_button. Outcomes are read from the test server's recorded posts,
 * the latest alert dialog, the latest toast and shared preferences, and Host.reset clears state
 * before each test.
 */
package com.renvivik.mobile.cityguide.ui.activity;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.renvivik.mobile.cityguide.Host;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.mobile.core.util.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	private static FeedbackAct submit(String content) {
		FeedbackAct feedback = Robolectric.buildActivity(FeedbackAct.class).setup().get();
		((EditText) feedback.findViewById(R.id.feed_content)).setText(content);
		((EditText) feedback.findViewById(R.id.feed_email)).setText("a@b.cn");
		// The submit button is found by its tag under the content root, not by an id.
		feedback.findViewById(android.R.id.content).findViewWithTag("title_button").performClick();
		return feedback;
	}

	private static AlertDialog dialogTitled(final String title) throws Exception {
		// Polls until the newest alert dialog is showing with the given title, since the reply
		// arrives after the click; the dialog is then fetched again for the caller.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing()
						&& title.equals(org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
			}
		}));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// The post reaches the feedback URL with its fields; "ok" shows success, clears the draft and closes.
	@Test
	public void submitPostsFeedback() throws Exception {
		// The index of the next post, so the check below reads this test's post even if the server
		// already holds others.
		int before = Host.server().feedbacks.size();
		FeedbackAct feedback = submit("很好用");
		dialogTitled("提交成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A short idle lets the finish triggered by the OK button take place before isFinishing is
		// read.
		Host.idle(50);
		assertTrue(feedback.isFinishing());
		Map<String, String> post = Host.server().feedbacks.get(before);
		assertEquals("很好用", post.get("content"));
		assertEquals("a@b.cn", post.get("email"));
		assertEquals("2", post.get("extraValue"));
		assertEquals(feedback.getPackageName(), post.get("bundle"));
		assertEquals("1.0", post.get("version"));
		assertFalse(post.get("extraText").isEmpty());
		// A successful submit removes the saved draft key.
		assertNull(SharedUtil.getPreferStr(feedback, "share_key_feed"));
	}

	// Empty content is refused; offline or a failed reply shows the no-network dialog, whose button retries.
	@Test
	public void refusedAndFailedSubmits() throws Exception {
		// Whitespace-only content counts as empty and only produces a toast.
		submit("  ");
		assertEquals("最少输入1个字符！", ShadowToast.getTextOfLatestToast());
		String port = System.getProperty("http.proxyPort");
		// Pointing http.proxyPort at port 1 makes the request fail while the network is still up;
		// the old value is restored in finally so later requests reach the test server.
		System.setProperty("http.proxyPort", "1");
		try {
			submit("内容");
			dialogTitled("提交失败");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Offline is the no-network path, which must show the same failure title.
		Host.offline();
		submit("内容");
		AlertDialog noNet = dialogTitled("提交失败");
		noNet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(50);
		// The positive button resubmits, so a different dialog with the same title must appear.
		assertNotSame(noNet, dialogTitled("提交失败"));
	}

	// The draft is saved on leaving and restored on opening.
	@Test
	public void draftKept() throws Exception {
		ActivityController<FeedbackAct> controller = Robolectric.buildActivity(FeedbackAct.class).setup();
		((EditText) controller.get().findViewById(R.id.feed_content)).setText("草稿内容");
		// Pausing alone must save the draft; a new activity then reads it back on setup.
		controller.pause();
		FeedbackAct again = Robolectric.buildActivity(FeedbackAct.class).setup().get();
		assertEquals("草稿内容", ((EditText) again.findViewById(R.id.feed_content)).getText().toString());
	}
}
