package vn.lanbevan.gameonlinemanhthu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import vn.lanbevan.nativegame.ShadowSYHelper;

/**
 * The start: the app launched as Robolectric launches it (job 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends AppRun {

	@Test
	public void startsTheGameWithItsLoginTool() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof WGameApp);
		assertEquals("mobo", SYHelper.GetPlatformID());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof SurfaceView);
		for (int id : new int[] {R.id.editText1, R.id.button1, R.id.button2}) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		assertTrue(ShadowSYHelper.screenWidth > 0 && ShadowSYHelper.screenHeight > 0);
		assertNotNull(SYHelper.GetExtStorageDir());
		System.out.println("Started " + activity.getClass().getName() + ", platform " + SYHelper.GetPlatformID()
				+ ", screen " + ShadowSYHelper.screenWidth + "x" + ShadowSYHelper.screenHeight);

		controller.pause().stop();
		controller.start().resume();
	}
}
