/*
 * Implements SYLogin for the platform id mobo on top of Battien calls. init must run first,
 * because it stores the activity that every later Battien call and toast uses. Lifecycle hooks
 * forward to SYHelper and switch Battien local notifications: they are disabled in init and
 * onResume, and re-enabled in onPause and destroy. Login results go back to the game through
 * SYHelper, and game events are passed on to Battien.
 */
package vn.lanbevan.gameonlinemanhthu;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.conversiontracking.GoogleConversionPing;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.SYHelper;
import org.cocos2dx.lib.SYLogin;

import vn.me.mesdk.OnCompleteListener;
import vn.me.mesdk.battien.Battien;

public class ThirdLogin extends SYLogin
{
	private static final String s_platform_id = "mobo";
	private Cocos2dxActivity m_activity = null;
	private boolean m_activeQuery = false;
	private String m_curOrderId = "";
	
	@Override
	public String getPlatformID()
	{
		return s_platform_id; 
	}
	
	public void init(Cocos2dxActivity act)
	{
		m_activity = act;
		
		// The ID, label and value come from SYHelper.GetMetaData, and this is sent on each call to
		// init.
		GoogleConversionPing.recordConversionPing(act.getApplicationContext(),
                SYHelper.GetMetaData("GOOGLE_CONVERSION_ID"),
                SYHelper.GetMetaData("GOOGLE_CONVERSION_LABEL"),
                SYHelper.GetMetaData("GOOGLE_CONVERSION_VALUE"),
                false);
		
		m_activity.init();
		
		// This is the same update-then-disable pair as in onResume.
		Battien.updateLocalNotification(m_activity);
		Battien.disableLocalNotification(m_activity);
	}
	
	public void onStart()
	{
		SYHelper.doStart();
	}
	
	public void onResume()
	{
		SYHelper.doResume();
		Battien.updateLocalNotification(m_activity);
		Battien.disableLocalNotification(m_activity);
	}
	
	public void destroy()
	{
		Battien.enableLocalNotification(m_activity);
	}
	
	public void onStop()
	{
		SYHelper.doStop();
	}

	public void onPause()
	{
		// Notifications are re-enabled before SYHelper.doPause, undoing the disable done in
		// onResume.
		Battien.enableLocalNotification(m_activity);
		SYHelper.doPause();
	}
	
	public void startLogin()
	{
		Log.d("shengyou", "start login");
		Toast.makeText(m_activity, "Loading for login...", Toast.LENGTH_SHORT).show();
		
		// The outcome is delivered to onComplete, where a null error counts as success.
		Battien.openActiveSession(m_activity, "", new OnCompleteListener(){

			@Override
			public void onComplete(Bundle values, Exception error) {
				
				if(error == null)
				{
					// Hand the session's access token to the game
					String token = values.getString("access_token");	
					
					SYHelper.onFinishLogin("", token);
				}
				else
				{
					Log.e("shengyou", "login error");
					Toast.makeText(m_activity, "Login Error", Toast.LENGTH_SHORT).show();
					// For any error the game is told the login was cancelled rather than that it
					// failed.
					SYHelper.onCancelLogin();
				}
			}
		});
	}
	
	public boolean hasLoginFun()
	{
		return true;
	}
	
	public void doRecharge(int money)
	{
		int worldID = SYHelper.GetWorldID();
		int actorID = SYHelper.GetActorID();
		// The world and actor IDs are joined with a literal n. For example, world 3 and actor 42
		// give 3n42, which is passed to openPayment.
		String exInfo = Integer.toString(worldID) + "n" + Integer.toString(actorID);
		
		Battien.openPayment(m_activity, exInfo);
	}
	
	public void doLogout()
	{
		Battien.closeAndClearTokenInformation(m_activity);
	}
	
	public boolean hasPlatformCenter()
	{
		return false;
	}
	
	public void openPlatformCenter()
	{
		
	}
	
	public boolean CanSetInitialMoney()
	{
		return false;
	}
	
	public void OnGameEvent(String eventName, String data)
	{
		// Only three event names are handled, and any other name is ignored. eventName must be
		// non-null because equals is called on it.
		if(eventName.equals("hero_built"))
		{
			int worldID = SYHelper.GetWorldID();
			int actorID = SYHelper.GetActorID();
			int level = SYHelper.GetActorLevel();
			// For example, world 3, actor 42 and level 10 give worldid=3&characterid=42&level=10.
			String info = "worldid=" + Integer.toString(worldID) + 
					"&characterid=" + Integer.toString(actorID) +
					"&level=" + Integer.toString(level);
			Log.d("shengyou", "set userinfo: " + info);
			
			// Exceptions from setUserInfo are caught and their full stack trace is logged as one
			// string, so this branch does not propagate them. The completion listener ignores the
			// result.
			try{
				Battien.setUserInfo(m_activity, info, "", new OnCompleteListener(){

					@Override
					public void onComplete(Bundle values, Exception error) {
					}
					
				});
			}
			catch(Exception e)
			{
				 StringWriter sw = new StringWriter();
				 PrintWriter pw = new PrintWriter(sw);
				 e.printStackTrace(pw);
				 Log.e("shengyou", sw.toString());
			}
		}
		else if(eventName.equals("openme"))
		{
			Battien.openME(m_activity, "");
		}
		else if(eventName.equals("openfacebook"))
		{
			Battien.openFacebook(m_activity, "");
		}
	}
}
