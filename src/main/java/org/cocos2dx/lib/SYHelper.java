/*
 * Bridges the Cocos2d-x activity, native game code and an optional platform login tool through
 * static state. Init stores the activity and tries to load a tool class named after the package.
 * SecondInit then sends screen metrics to native code and picks an external storage directory.
 * Most requests from native code are posted to the UI thread and forwarded to the tool, or handled
 * by a built-in fallback when there is none. Results travel back through runnables queued on the
 * GL side before reaching native methods, and lifecycle calls report to analytics before reaching
 * the activity directly or through the tool.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

public class SYHelper {
	/**
	 * Set by Init. Methods that dereference it without a null check need Init to have run first.
	 */
	private static Cocos2dxActivity	s_activity = null;
	/**
	 * Chosen by findAvailableExtStorage during SecondInit. It stays empty until then, or when no
	 * directory is found, and the size getters return 0 while it is empty.
	 */
	private static String s_availableExtStorage = "";
	/**
	 * Used both to build the reflective tool class name and to match the process name in
	 * IsAppOnForeground.
	 */
	private static String s_PackageName = "";
	
	/**
	 * Min and Max bound the range 0 to 5, so Startup shares 0 with Min and Play shares 5 with Max.
	 */
	public final static int enGameState_Min = 0;
	public final static int enGameState_Startup = 0;
	public final static int enGameState_ServerSelect = 1;
	public final static int enGameState_Auth = 2;
	public final static int enGameState_ActorSelect = 3;
	public final static int enGameState_EnterServer = 4;
    public final static int enGameState_Play = 5;
	public final static int enGameState_Max = 5;
	
	/**
	 * The values GetCurrentNetType returns.
	 */
	public final static int NETWORK_TYPE_NONE   = 0;
	public final static int NETWORK_TYPE_WIFI  = 1;
	public final static int NETWORK_TYPE_MOBILE = 2;
	
	/**
	 * Null when no tool was loaded or after Destroy. Null selects the fallback branch in every
	 * forwarding method.
	 */
	private static SYLogin s_login_tool = null;
    
    /**
     * Parses /proc/mounts for candidate storage mount points. Returns null if the file can't be
     * read, and an empty array when no line qualifies.
     */
    private static String[] getStorageDirectories()
    {
        String[] dirs = null;
        BufferedReader bufReader = null;
        try
        {
            bufReader = new BufferedReader(new FileReader("/proc/mounts"));
            ArrayList<String> list = new ArrayList<String>();
            String line;
            while ((line = bufReader.readLine()) != null)
            {
            	// Only lines that mention a FAT filesystem or /mnt reach tokenising.
            	if (!line.contains("vfat") && !line.contains("/mnt"))
            		continue;
            	
                StringTokenizer tokens = new StringTokenizer(line, " ");
                // A mounts line starts with the device and then the mount point, separated by
                // spaces, so the second token is the path.
                tokens.nextToken(); //device
                String mount_point = tokens.nextToken(); //mount point
                
                // The primary external storage path is always kept and skips the stricter device
                // filter below.
                if (mount_point.equals(Environment.getExternalStorageDirectory().getPath()))
                {
                    list.add(mount_point);
                    continue;
                }
                
                // Any other mount must be a vold block device, and must not be a secure, asec,
                // obb, device-mapper or tmpfs mount.
                if (line.contains("/dev/block/vold") && !line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb") && !line.contains("/dev/mapper") && !line.contains("tmpfs"))
                {
                    list.add(mount_point);
                }
            }
            
            dirs = new String[list.size()];
            for(int i = 0; i < list.size(); i++)
            	dirs[i] = list.get(i);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        finally
        {
            if (bufReader != null)
            	try {bufReader.close();} catch (IOException e) {}
        }
        return dirs;
    }
    
    private static void findAvailableExtStorage()
    {
    	Log.w("GameHelper", "findAvailableExtStorage");
        // When primary external storage is mounted it is used directly, and the mount table is
        // never read.
        boolean extOK = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(extOK)
        	s_availableExtStorage = Environment.getExternalStorageDirectory().toString();
        else
        {
        	String[] dirs = getStorageDirectories();
        	if(dirs != null && dirs.length > 0)
        	{
	            String name = "";
	            // Starts at -1 so that even a directory reporting zero free bytes is chosen over
	            // none.
	            long size = -1;
	            for(int i = 0; i < dirs.length; i ++)
	            {
	            	StatFs statfs = new StatFs(dirs[i]);
	            	long cnt = statfs.getAvailableBlocks();
	            	long sz = statfs.getBlockSize();
	            	
	            	// Free bytes are free blocks times block size, computed in long. For example,
	            	// 100 blocks of 4096 bytes give 409600.
	            	long availSize = cnt * sz;
	            	
	            	// The strict comparison keeps the earlier directory on a tie. So 100 blocks of
	            	// 4096 bytes wins over a later 50 blocks of 8192 bytes.
	            	if(availSize > size)
	            	{
	            		name = dirs[i];
	            		size = availSize;
	            	}
	            }
	            s_availableExtStorage = name;
            }
        	else
        		s_availableExtStorage = "";
        }
        
        Log.w("GameHelper", s_availableExtStorage);
    }
    
    
    /**
     * Loads "<package>.ThirdLogin" by reflection as the platform login tool. Returns true only
     * when that class is found and initialised. On any failure it drops the tool, calls the
     * activity's own init instead and returns false.
     */
    public static boolean Init(Cocos2dxActivity cocoact)
    {
    	//umeng 统计初始化
		MobclickAgent.setDebugMode(false);
		
    	// Overwritten on every call, while the tool below is built only once, so a repeated Init
    	// keeps the first tool.
    	s_activity = cocoact;
    	s_PackageName = s_activity.getApplicationInfo().packageName;
    	boolean ret = false;
		try
		{
			String clsName = s_PackageName + ".ThirdLogin";
			// Throws when the package has no such class, and the catch then falls back to the
			// activity's own init.
			Class<?> cls = Class.forName(clsName);
			if (s_login_tool == null)
			{
				// The class needs a public no-argument constructor and must extend SYLogin;
				// otherwise the cast or construction fails into the fallback path.
				s_login_tool = (SYLogin) cls.newInstance();
				s_login_tool.init(s_activity);
			}
			ret = true;
		}
		catch (Exception e)
		{
			// Cleared so that a tool whose init threw is not used afterwards.
			s_login_tool = null;
			s_activity.init();
		}
		return ret;
    }
    
    /**
     * Returns false only when the tool's destroy throws. In that case the field stays set, because
     * the clearing line is skipped.
     */
    public static boolean Destroy()
    {
    	boolean ret = false;
    	try
    	{
    		if (s_login_tool != null)
    		{
    			s_login_tool.destroy();
    			s_login_tool = null;
    		}
    		ret = true;
    	}
    	catch (Exception e)
    	{
    	}
    	return ret;
    }
    
    /**
     * Must follow Init, since it dereferences s_activity. Until it runs, GetExtStorageDir returns
     * empty and both storage size getters return 0.
     */
    public static void SecondInit()
    {
    	DisplayMetrics metrics = s_activity.getResources().getDisplayMetrics();
    	
    	// Passes raw pixel width, height and the density scale to native code.
    	nativeSetScreenParams(metrics.widthPixels, metrics.heightPixels, metrics.density);
        s_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        InputMethod.init(s_activity);
        
        findAvailableExtStorage();
    }
    
    // 获取游戏当前的进度状态
    public static int GetGameState()
    {
    	return nativeGetGameState();
    }
    
    public static String GetPlatformID()
    {
    	// Without a tool, a fixed default id is returned.
    	return s_login_tool == null ? "shengyou" : s_login_tool.getPlatformID();
    }
    
    public static void RequestExitApp()
    {
    	// Without a tool the activity finishes at once. Otherwise the tool decides, and its
    	// default requestExit also finishes the activity.
    	s_activity.runOnUiThread(new Runnable()
        {
              @Override
              public void run()
              {
            	  Log.d("GameHelper", "RequestExitApp");
				  if(s_login_tool == null)
            		  startExitApp();
            	  else
            		  s_login_tool.requestExit();
              }
        });
    }
    
    public static void startExitApp()
    {
    	s_activity.finish();
    }
    
    /**
     * Set once the exit runnable has started, so only the first of the two scheduled runs (or of
     * repeated calls) does the shutdown.
     */
    private static final AtomicBoolean isExitOnGLThread = new AtomicBoolean(false);
    /**
     * Runs the native exit and then the process exit once, triggered by whichever comes first: the
     * GL-thread run or the delayed fallback.
     */
    public static void finishExitApp()
    {
		Runnable runnable = new Runnable() {    
			@Override
			public void run() {
				if (isExitOnGLThread.compareAndSet(false, true))
				{
					nativeExitApp();
					System.exit(0);
				}
		    }    
		};
		// Queued to the GL thread so that nativeExitApp normally runs there.
		s_activity.runOnGLThread(runnable);
		// Fallback after 3000 ms in case the GL run never happens. new Handler() binds to the
		// calling thread's Looper, so the caller must be on a thread that has one.
		new Handler().postDelayed(runnable, 3000);
    }
    
    public static void doResume()
    {
    	s_activity.doResume();
    }
    
    /**
     * Reports the resume to analytics, then resumes through the activity or the tool. A tool that
     * overrides onResume must reach doResume itself, as SYLogin's default does.
     */
    public static void onResume()
    {
    	if (null != s_activity)
    	{
    		Log.e("GameHelper", "umeng onresume");
    		MobclickAgent.onResume(s_activity);
    	}
    	
        if (s_login_tool == null)
      	  doResume();
        else
      	  s_login_tool.onResume();
    }

    public static void doPause()
    {
    	s_activity.doPause();
    }
    
    /**
     * Mirrors onResume for pause, with the same split between the activity and the tool.
     */
    public static void onPause()
    {
    	if (null != s_activity)
    	{
    		Log.e("GameHelper", "umeng onPause");
    		MobclickAgent.onPause(s_activity);
    	}
    	
        if (s_login_tool == null)
      	  doPause();
        else
      	  s_login_tool.onPause();
    }
    
    public static void doStart()
    {
    	s_activity.doStart();
    }
    
	/**
	 * Starts an analytics session keyed by the FLURRY_APPKEY manifest meta-data, which is empty
	 * when absent, before dispatching start to the activity or the tool.
	 */
	public static void onStart()
	{
		if (null != s_activity)
		{
			Log.e("GameHelper", "flurry onStartSession");
			FlurryAgent.setCaptureUncaughtExceptions(false);
			FlurryAgent.onStartSession(s_activity, GetMetaData("FLURRY_APPKEY"));
		}
		
		if (s_login_tool == null)
	      	  doStart();
	    else
	      	  s_login_tool.onStart();
	}
	
	public static void doStop()
	{
		s_activity.doStop();
	}

	/**
	 * Ends the session opened in onStart, then dispatches stop the same way.
	 */
	public static void onStop()
	{
		if (null != s_activity)
		{
			Log.e("GameHelper", "umeng onEndSession");
			FlurryAgent.onEndSession(s_activity);
		}
		
		if (s_login_tool == null)
      	  doStop();
        else
      	  s_login_tool.onStop();
	}
    
    public static void InstallApp(String path)
    {
    	Log.d("GameHelper", "InstallApp " + path);
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	// The path is wrapped as a file URI with the package-archive MIME type, so the system
    	// package installer handles it.
    	intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    	s_activity.startActivity(intent);
    }
    
    public static void UninstallApp(String packname)
    {
    	Log.d("GameHelper", "UninstallApp " + packname);
    	// ACTION_DELETE with a package: URI opens the system uninstall prompt for that package.
    	Intent intent = new Intent(Intent.ACTION_DELETE , Uri.parse("package:" + packname));
    	s_activity.startActivity(intent);
    }
    
    public static String GetExtStorageDir()
    {
    	return s_availableExtStorage;
    }
    
    /**
     * Returns 0 before a directory is chosen; otherwise total blocks times block size.
     */
    public static long GetExtStorageTotalSize()
    {
    	if(s_availableExtStorage.length() <= 0)
    		return 0;
    	
    	StatFs statfs = new StatFs(s_availableExtStorage);
    	long cnt = statfs.getBlockCount();
    	long size = statfs.getBlockSize();
    	
    	return cnt * size;
    }
    
    /**
     * Like the total size, but counts only the blocks available to the app.
     */
    public static long GetExtStorageAvailSize()
    {
    	if(s_availableExtStorage.length() <= 0)
    		return 0;
    	
    	StatFs statfs = new StatFs(s_availableExtStorage);
    	long cnt = statfs.getAvailableBlocks();
    	long size = statfs.getBlockSize();
    	
    	return cnt * size;
    }
    
    /**
     * True means the login was queued on the UI thread, not that it succeeded. The outcome arrives
     * later through onFinishLogin or onCancelLogin.
     */
    public static boolean RequestLogin()
    {
    	boolean ret = false;
    	if (s_login_tool != null)
    	{
    		s_activity.runOnUiThread(new Runnable()
            {
                  @Override
                  public void run()
                  {
                	  // Checked again because Destroy may clear the tool between queueing and
                	  // running.
                	  if (s_login_tool != null)
                		  s_login_tool.startLogin();
                  }
            });
    		ret = true;
    	}
    	return ret;
    }
    
    /**
     * The native notice goes through the activity's runOnGLThread_onSurfaceOk rather than running
     * on the caller's thread.
     */
    public static void onCancelLogin()
    {
    	s_activity.runOnGLThread_onSurfaceOk(new Runnable() {    
            @Override
            public void run() {
            	SYLogin.nativeLoginCancel();
            }    
        });
    }
    
    /**
     * Carries the user and session ids from the tool to native code the same way.
     */
    public static void onFinishLogin(final String uid, final String sid)
    {
    	Log.d("GameHelper", "onFinish Login " + uid);
    	s_activity.runOnGLThread_onSurfaceOk(new Runnable() {    
            @Override
            public void run() {
            	SYLogin.nativeLoginSucceed(uid, sid);
            }    
        });
    }
    
    /**
     * Same queueing pattern as RequestLogin; the result comes back through onFinishLogout.
     */
    public static boolean RequestLogout()
    {
    	boolean ret = false;
    	if (s_login_tool != null)
    	{
    		s_activity.runOnUiThread(new Runnable()
            {
                  @Override
                  public void run()
                  {
                	  if (s_login_tool != null)
                		  s_login_tool.doLogout();
                  }
            });
    		ret = true;
    	}
    	return ret;
    }
    
    public static void onFinishLogout(final boolean ok)
    {
    	s_activity.runOnGLThread_onSurfaceOk(new Runnable() {    
            @Override
            public void run() {
            	SYLogin.nativeLogout(ok);
            }    
        });
    }
    
    /**
     * The amount is passed to the tool unchanged. True only means the request was queued; the
     * result is reported through onFinishRecharge.
     */
    public static boolean DoRecharge(final int money)
    {
    	boolean ret = false;
    	if (s_login_tool != null)
    	{
    		s_activity.runOnUiThread(new Runnable()
            {
                  @Override
                  public void run()
                  {
                	  if (s_login_tool != null)
                		  s_login_tool.doRecharge(money);
                  }
            });
    		ret = true;
    	}
    	return ret;
    }
    
    public static void onFinishRecharge(final String orderID, final boolean activeQuery)
    {
    	s_activity.runOnGLThread_onSurfaceOk(new Runnable() {    
            @Override
            public void run() {
            	SYLogin.nativeFinishRecharge(orderID, activeQuery);
            }    
        });
    }
    
    /**
     * Same queueing pattern, but no result callback exists for this request.
     */
    public static boolean OpenPlatformCenter()
    {
    	boolean ret = false;
    	if (s_login_tool != null)
    	{
    		s_activity.runOnUiThread(new Runnable()
            {
                  @Override
                  public void run()
                  {
                	  if (s_login_tool != null)
                		  s_login_tool.openPlatformCenter();
                  }
            });
    		ret = true;
    	}
    	return ret;
    }
    
    /**
     * This and the other capability queries answer false when no tool is loaded.
     */
    public static boolean HasPlatformCenter()
    {
    	return s_login_tool == null ? false : s_login_tool.hasPlatformCenter();
    }
    
    public static boolean HasThirdLoginFun()
    {
        return s_login_tool == null ? false : s_login_tool.hasLoginFun();
    }

    /**
     * SYLogin's default returns true, so a tool that doesn't override it allows this.
     */
    public static boolean CanSetInitialMoney()
    {
        return s_login_tool == null ? false : s_login_tool.CanSetInitialMoney();
    }

    /**
     * Delivers the finished input text to native code on the GL side.
     */
    public static void onEndInputMethod(final String str)
    {
    	s_activity.runOnGLThread_onSurfaceOk(new Runnable() {    
            @Override
            public void run() {
                onEndInputMethodNative(str);
            }    
        });
    }
    
    /**
     * Input method calls are posted to the UI thread before touching InputMethod.
     */
    public static void StartInputMethod(final String origStr, final boolean showAsPassword)
    {
    	s_activity.runOnUiThread(new Runnable()
        {
              @Override
              public void run()
              {
            	  InputMethod.doStartInput(origStr, -1, showAsPassword);
              }
        });
    }
    
    public static void EndInputMethod()
    {
    	s_activity.runOnUiThread(new Runnable()
        {
              @Override
              public void run()
              {
            	  InputMethod.doEndInput();
              }
        });
    }
    
    public  static void CancelInputMethod()
    {
    	s_activity.runOnUiThread(new Runnable()
        {
              @Override
              public void run()
              {
            	  InputMethod.doCancelInput();
              }
        });
    }
    
    /**
     * Wi-Fi takes precedence over mobile when both report CONNECTED. Returns one of the
     * NETWORK_TYPE constants.
     */
    public static int GetCurrentNetType()
    {
    	ConnectivityManager connManager = (ConnectivityManager) s_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are queried, and a null NetworkInfo counts as not connected.
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		int netType ;
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)
		{
			Log.w("GameHelper", "Current net type:  WIFI.");
			netType = NETWORK_TYPE_WIFI;
		}
		else if(gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED)
		{
			Log.w("GameHelper", "Current net type:  MOBILE.");
			netType = NETWORK_TYPE_MOBILE;
		}
		else
		{
			Log.w("GameHelper", "Current net type:  NONE.");
			netType = NETWORK_TYPE_NONE;
		}
		return netType;
    }
    
    /**
     * Unlike GetCurrentNetType, this checks only the active network and ignores its type.
     */
    public static boolean IsNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) s_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.getState()==NetworkInfo.State.CONNECTED);
	}
	
    public static String GetWifiMacAddress()
    {
    	//获取mac地址：
        WifiManager wifi = (WifiManager) s_activity.getSystemService(Context.WIFI_SERVICE);   
        WifiInfo info = wifi.getConnectionInfo();   
        return info.getMacAddress();  
    }
    
	/**
	 * The statistics flag gates only the analytics events; the tool receives every event either
	 * way.
	 */
	public static void OnGameEvent(final String eventid, final String userdata, final boolean statistics) {
		Log.w("GameHelper","eventid:"+eventid+", userdata:"+userdata);
		s_activity.runOnUiThread(new Runnable() {

			@Override
            public void run() {
				if (statistics)
				{
					// An empty userdata logs the bare event. Otherwise userdata is sent as a
					// one-entry map under the key "userdata".
					if (userdata.length() > 0)
					{
						HashMap<String, String> datas = new HashMap<String, String>();
						datas.put("userdata", userdata);
						MobclickAgent.onEvent(s_activity, eventid, datas);
						FlurryAgent.logEvent(eventid, datas);
					}
					else
					{
						MobclickAgent.onEvent(s_activity, eventid);
						FlurryAgent.logEvent(eventid);
					}
				}
				if (s_login_tool != null) {
					s_login_tool.OnGameEvent(eventid, userdata);
				}
			}
		});
	}
	
	/**
	 * True only when a running process named exactly as the package has foreground importance.
	 * False when no activity is set or the process list is null.
	 */
	public static boolean IsAppOnForeground() {  
		boolean ret = false;
		if (s_activity != null)
		{
			ActivityManager activityManager = (ActivityManager) s_activity.getSystemService(Context.ACTIVITY_SERVICE);    
		    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
		    if (appProcesses != null) {
		    	Iterator<RunningAppProcessInfo> it = appProcesses.iterator();
			    while(it.hasNext())
			    {
			    	RunningAppProcessInfo appProcess = it.next();
			        // The name of the process that this object is associated with.  
			        if (appProcess.processName.equals(s_PackageName)  
			                && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
			            ret = true;
			            break;
			        }  
			    }
		    }
		}
    	return ret;
    }

	public static String GetGlobalServerURL() {
		return nativeGetGlobalServerURL();
	}
	
	public static int GetWorldID() {
		return nativeGetWorldID();
	}
	
	public static int GetActorID() {
		return nativeGetActorID();
	}
	
	public static int GetActorLevel() {
		return nativeGetActorLevel();
	}
	
	public static String GetUserID() {
		return nativeGetUserID();
	}
	
	/**
	 * Returns an empty string, never null, for a missing key, no activity or any exception.
	 */
	public static String GetMetaData(String key) {
		try {
			if (null != s_activity) {
				ApplicationInfo ai = s_activity.getPackageManager().getApplicationInfo(s_activity.getPackageName(), PackageManager.GET_META_DATA);
				if (null != ai && null != ai.metaData) {
					String value = ai.metaData.getString(key);
					return (null == value) ? "" : value;
				}
			}
		}
		catch (Exception e)
		{
		}
		
		return "";
	}
	
	public static String getFromAssets(String fileName) {
		String ret = "";
		if (null != s_activity) {
			try {
				AssetManager am = s_activity.getResources().getAssets();
				InputStream is = am.open(fileName);
				// Relies on available() reporting the whole asset length and on a single read
				// filling the buffer. Any error returns an empty string.
				int length = is.available();
				byte [] buffer = new byte[length]; 
				is.read(buffer); 
				is.close();
				ret = new String(buffer, 0, length, "UTF-8");
			}
			catch (Exception e) {
			}
		}
		
		return ret;
	}
	
	/**
	 * Posted to the GL side, with bNext forwarded unchanged.
	 */
	public static void ExternalUpdateNotify(final boolean bNext) {
		s_activity.runOnGLThread_onSurfaceOk(new Runnable() {
			@Override
			public void run() {
				nativeExternalUpdateNotify(bNext);
			}
		});
	}
	
	/**
	 * Without a tool, native code is told at once to proceed with true. With one, the tool
	 * decides, and its default does the same.
	 */
	public static void DoExternalUpdate() {
		s_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != s_login_tool) {
					s_login_tool.DoExternalUpdate();
				}
				else {
					ExternalUpdateNotify(true);
				}
			}
		});
	}
	
	public static boolean HasThirdExitConfirm() {
		return (null == s_login_tool) ? false : s_login_tool.HasThirdExitConfirm();
	}
	
	/**
	 * Returns the system's available-memory figure in bytes, or 0 before Init.
	 */
	public static long GetAvailableMemory() {
		if (null == s_activity)
			return 0;
		ActivityManager am = (ActivityManager) s_activity.getSystemService(Activity.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();  
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * Takes the second whitespace-separated field of the first /proc/meminfo line and converts
	 * kilobytes to bytes. For example, "MemTotal: 2048 kB" gives 2048 × 1024 = 2097152. Any error
	 * yields 0.
	 */
	public static long GetTotalMemory() {
		long totalmem = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
	        BufferedReader br = new BufferedReader(fr, 8192);
			totalmem = Long.valueOf(br.readLine().split("\\s+")[1]) * 1024;
	        br.close();
	    } catch (Exception e) {
	    	
	    }
		return totalmem;
	}
	
	/**
	 * Returns the response body with line breaks removed, since readLine strips them before
	 * appending. Returns null on any failure, including an error status that makes getInputStream
	 * throw.
	 */
	public static String executeHttpGet(String strUrl) {
		String result = null;
        
		HttpURLConnection connection = null;
		InputStreamReader in = null;
        try {
        	URL url = new URL(strUrl);
        	connection = (HttpURLConnection) url.openConnection();
        	in = new InputStreamReader(connection.getInputStream());
        	BufferedReader bufferedReader = new BufferedReader(in);
        	StringBuffer strBuffer = new StringBuffer();
            
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line);
            }
            
            result = strBuffer.toString();
        } catch (Exception e) {

        } finally {
// The connection is disconnected and the reader closed whatever the outcome.
if (null != connection) {
        	connection.disconnect();
}
        	if (null != in) {
        		try {
        			in.close();
        		}
        		catch (IOException e) {
        		
        		}
        	}
       }
       
       return result;
   }
	
	public static void openBrowser(String url) {
		try {
			if (null == url) {
				Log.e("GameHelper", "openBrowser url is null");
			}
			else {
				if (!(url.startsWith("https://") || url.startsWith("http://"))) {
					url = "http://" + url;
				}	
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				s_activity.startActivity(intent);
			}
		} catch (ParseException e) {
			Log.e("GameHelper", "openBrowser error:" + url);
		} catch (ActivityNotFoundException e) {
			Log.e("GameHelper", "openBrowser ActivityNotFound url:" + url);
		}
	}
    
	/**
	 * Implemented in the native game library; the JNI symbol names must match this class and these
	 * signatures.
	 */
	private static native void onEndInputMethodNative(String str);
	
	private static native void nativeSetScreenParams(int width, int height, float density);
	
	private static native int nativeGetGameState();
	
	public static native String nativeGetGlobalServerURL();
	
	public static native int nativeGetWorldID();
	
	public static native int nativeGetActorID();
	
    public static native int nativeGetActorLevel();
    
    public static native String nativeGetUserID();
    
    private static native void nativeExternalUpdateNotify(boolean bNext);
    
    private static native void nativeExitApp();
}
