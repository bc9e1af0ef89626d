/*
 * Base class for the platform login tool that SYHelper loads by reflection. Subclasses supply the
 * abstract platform operations. The defaults send lifecycle, exit and update requests back to
 * SYHelper, so overrides must call through themselves. The static native methods report login,
 * logout and recharge outcomes to native code.
 */
package org.cocos2dx.lib;

public abstract class SYLogin
{
    /**
     * init获取平台账号
     */
	public abstract String getPlatformID();
	
	/**
	 * Called once by SYHelper.Init right after construction; throwing here makes Init discard the
	 * tool.
	 */
	public abstract void init(Cocos2dxActivity activity);
	
	/** 调用登陆 **/
	public abstract void startLogin();
	
	/** 调用登出 **/
	public abstract void doLogout();
	
	/** 调用充值 **/
	public abstract void doRecharge(int price);
	
	/** 是否可以打开平台中心 **/
	public abstract boolean hasPlatformCenter();
	
	/** 打开平台中心 **/
	public abstract void openPlatformCenter();
	
	/** 是否拥有第三方登陆接口 */
	public abstract boolean hasLoginFun();
	
	public abstract void destroy();
	
	/** 是否可以直接设置道具 **/
	public boolean CanSetInitialMoney() {
		return true;
	}
	
	public void requestExit() {
		SYHelper.startExitApp();
	}
	
	public void onResume()
	{
		SYHelper.doResume();
	}
    
	public void onPause()
	{
		SYHelper.doPause();
	}
	
	public void onStart()
	{
		SYHelper.doStart();
	}

	public void onStop()
	{
		SYHelper.doStop();
	}
	
	public static native void nativeLoginSucceed(String uid, String sid);
	public static native void nativeLoginCancel();
	public static native void nativeLogout(boolean ok);
	public static native void nativeFinishRecharge(String orderID, boolean activeQuery);
	
	public void OnGameEvent(String eventid, String userdata) {
		
	}
	
	public void DoExternalUpdate() {
  	  SYHelper.ExternalUpdateNotify(true);
	}
	
	public boolean HasThirdExitConfirm() {
		return false;
	}
}
