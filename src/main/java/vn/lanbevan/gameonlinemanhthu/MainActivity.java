/*
 * Runs the game as a Cocos2d-x activity. The static block loads three native libraries when the
 * class is first initialised, before any instance is created. onStart and onStop tell JPush when
 * the activity becomes visible and hidden. Every lifecycle step is logged under the wgame tag.
 */
package vn.lanbevan.gameonlinemanhthu;

import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {
	
	static {
		Log.w("wgame", "load gnu stl lib");
		System.loadLibrary("gnustl_shared");
		Log.w("wgame", "load fmodex lib");
		System.loadLibrary("fmodex");
	    Log.w("wgame", "load wgame lib");
		System.loadLibrary("WGame");
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.w("wgame", "shengyou mobile begin!");
    }
    
	@Override
	public void onStart() {
		Log.w("wgame", "onStart");
        super.onStart();
        // This is reported after super.onStart. JPushInterface.activityStopped in onStop is the
        // matching call.
        JPushInterface.activityStarted(this);
    }
	
	@Override
	public void onStop() {
		Log.w("wgame", "onStop");
        super.onStop();
        JPushInterface.activityStopped(this);
    }
	
	@Override protected void onPause()
    {
        Log.w("wgame", "onPause");
        super.onPause();
    }
	
    @Override
    protected void onResume()
    {
        Log.w("wgame", "onResume");
        super.onResume();
    }
}
