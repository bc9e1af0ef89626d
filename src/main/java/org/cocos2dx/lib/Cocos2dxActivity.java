package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * This fork's activity: joins the Android lifecycle to SYHelper. The engine's GL surface and
 * renderer are not rebuilt here: a plain stand-in surface and GL thread (a Handler, paused between
 * doPause and doResume) runs what is queued for the game.
 */
public class Cocos2dxActivity extends Activity {
	/**
	 * Handler() binds to the looper of the thread that builds the activity, so queued work runs on
	 * the UI thread.
	 */
	private final Handler mGLThread = new Handler();
	/**
	 * Work waits here until a surface exists and the activity is not paused; runGLQueue empties
	 * it.
	 */
	private final ArrayList<Runnable> mGLQueue = new ArrayList<Runnable>();
	private SurfaceView mGLSurfaceView = null;
	private boolean mGLPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the login tool, whose init (or Init's fallback) calls back init().
		SYHelper.Init(this);
	}

	/**
	 * Shows the game's surface, then hands the screen to the game.
	 */
	public void init() {
		// The surface must be set before runGLQueue, which keeps everything queued while
		// mGLSurfaceView is null.
		mGLSurfaceView = new SurfaceView(this);
		setContentView(mGLSurfaceView);
		SYHelper.SecondInit();
		// Posts whatever the game queued before the surface was up.
		runGLQueue();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SYHelper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SYHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SYHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SYHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		// SYHelper is released before the activity's own teardown.
		SYHelper.Destroy();
		super.onDestroy();
	}

	public void doStart() {
	}

	public void doResume() {
		// Clears the pause first, so the drain below is not skipped.
		mGLPaused = false;
		runGLQueue();
	}

	public void doPause() {
		mGLPaused = true;
	}

	public void doStop() {
	}

	public void runOnGLThread(Runnable runnable) {
		// Queued first, so the work is kept when the surface is missing or paused.
		mGLQueue.add(runnable);
		runGLQueue();
	}

	/**
	 * Runs on the GL thread once the surface is up; until then the work waits in the queue.
	 */
	public void runOnGLThread_onSurfaceOk(Runnable runnable) {
		runOnGLThread(runnable);
	}

	private void runGLQueue() {
		// Called again from init and doResume, which drain what waits.
		if (mGLSurfaceView == null || mGLPaused)
			return;
		for (Runnable runnable : mGLQueue)
			mGLThread.post(runnable);
		// Cleared after posting, so each runnable is posted once.
		mGLQueue.clear();
	}
}
