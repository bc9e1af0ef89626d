/*
 * Hosts the Facebook login flow. Started with an int extra "type" of 1, it calls
 * FaceBookUtils.doLogin and reports the outcome to the static onLoginFacebookOk listener, together
 * with this activity. Activity results are forwarded back to FaceBookUtils.
 */
package vn.me.mesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import vn.me.mesdk.social.facebook.FaceBookUtils;

public class LoginActivity extends Activity{
	public static final String TAG = "LoginActivity";
	public static FaceBookUtils.IFaceBookListener onLoginFacebookOk;
	
	public static Activity lastActivity;
	
	public static final int LOGIN_BY_MOBO_APP = 1987;
	
	String userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);

		// A missing intent, missing extras or a missing "type" key leaves type at 0, and the
		// activity then starts no login.
		int type = 0;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				type = bundle.getInt("type");
			}
		}
		//Nếu là đăng nhập facebook thì mở form login facebook.
		if (type == 1) {
			FaceBookUtils.doLogin(this, new FaceBookUtils.IFaceBookListener() {
				@Override
				public void onSucceed(Object data) {
					if (onLoginFacebookOk != null) {
						// The listener gets an Object[] of {result, activity} so it can act on or
						// close this activity; failures use the same shape.
						onLoginFacebookOk.onSucceed(new Object[] {data, LoginActivity.this});
					}
				}

				@Override
				public void onFailed(Object e) {
					if (onLoginFacebookOk != null) {
						onLoginFacebookOk.onFailed(new Object[] {e, LoginActivity.this});
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		
		// Without this forwarding, the result of the login screen started from this activity would
		// never reach FaceBookUtils.
		FaceBookUtils.onActivityResult(this, requestCode, resultCode, data);
	}
}
