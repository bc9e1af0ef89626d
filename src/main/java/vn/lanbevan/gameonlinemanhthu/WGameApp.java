/*
 * Initialises JPush in Application.onCreate, which runs before any activity is created.
 */
package vn.lanbevan.gameonlinemanhthu;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class WGameApp extends Application {
	@Override 
    public void onCreate() {
         super.onCreate();
         JPushInterface.init(this);
    }
}
