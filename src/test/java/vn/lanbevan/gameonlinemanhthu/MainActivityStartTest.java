/*
 * Checks the app as Robolectric launches it: a WGameApp application, the "mobo" platform id, a
 * SurfaceView as the first content child, hidden login widgets, a measured screen, an external
 * storage dir and start-up logs from three SDK tags. It then drives the activity lifecycle to show
 * that a login finished while paused reaches ShadowSYHelper only after the resume. After destroy,
 * the platform id reads "shengyou".
 */
package vn.lanbevan.gameonlinemanhthu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.R;
import org.cocos2dx.lib.SYHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import vn.lanbevan.nativegame.ShadowSYHelper;

/**
 * The start: the app launched as Robolectric launches it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends AppRun {

	@Test
	public void startsTheGameWithItsLoginTool() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof WGameApp);
		assertEquals("mobo", SYHelper.GetPlatformID());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof SurfaceView);
		// The three login widgets are present in the layout, so findViewById finds them, but each
		// must be GONE at start.
		for (int id : new int[] {R.id.editText1, R.id.button1, R.id.button2}) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		assertTrue(ShadowSYHelper.screenWidth > 0 && ShadowSYHelper.screenHeight > 0);
		assertFalse(SYHelper.GetExtStorageDir().isEmpty());
		// Each tag must have logged at least once; the tag is the assertion message, so a failure
		// names the SDK that stayed silent.
		for (String tag : new String[] {"JPushInterface", "GoogleConversionPing", "FlurryAgent"}) {
			assertFalse(tag, ShadowLog.getLogsForTag(tag).isEmpty());
		}
		System.out.println("Started " + activity.getClass().getName() + ", platform " + SYHelper.GetPlatformID()
				+ ", screen " + ShadowSYHelper.screenWidth + "x" + ShadowSYHelper.screenHeight);

		// Paused through ThirdLogin, the GL thread holds the game's calls until the resume.
		controller.pause();
		// The login finishes with an empty first argument and the sid "T0" while the activity is
		// paused.
		SYHelper.onFinishLogin("", "T0");
		idle();
		// Still null after idling, so the call was held rather than run while paused.
		assertNull(ShadowSYHelper.loginSid);
		controller.stop().start().resume();
		idle();
		// The held call reaches ShadowSYHelper only after stop, start, resume and one more idle.
		assertEquals("T0", ShadowSYHelper.loginSid);
		controller.pause().stop().destroy();
		assertEquals("shengyou", SYHelper.GetPlatformID());
	}
}
