/*
 * Stand-in for the native game (libWGame), which can't run here: Robolectric shadows for the
 * native methods of SYHelper. It keeps what the Java side hands the game and answers the getters
 * from state that a run sets. No game logic.
 */
package vn.lanbevan.nativegame;

import org.cocos2dx.lib.SYHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SYHelper.class)
public class ShadowSYHelper {
	// What the game was handed
	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity;
	public static String typedText;
	public static Boolean externalUpdateNext;
	public static boolean exited;
	public static String loginUid;
	public static String loginSid;
	public static boolean loginCancelled;
	public static Boolean logoutOk;
	public static String rechargeOrderID;
	public static boolean rechargeActiveQuery;

	// What the game answers
	public static int gameState;
	public static int worldID;
	public static int actorID;
	public static int actorLevel;
	public static String userID;
	public static String globalServerURL;

	/** A new game: nothing handed over yet. */
	public static void reset() {
		screenWidth = screenHeight = 0;
		screenDensity = 0;
		typedText = null;
		externalUpdateNext = null;
		exited = false;
		loginUid = loginSid = null;
		loginCancelled = false;
		logoutOk = null;
		rechargeOrderID = null;
		rechargeActiveQuery = false;
		gameState = worldID = actorID = actorLevel = 0;
		userID = "";
		globalServerURL = "";
	}

	@Implementation
	protected static void onEndInputMethodNative(String str) {
		typedText = str;
	}

	@Implementation
	protected static void nativeSetScreenParams(int width, int height, float density) {
		screenWidth = width;
		screenHeight = height;
		screenDensity = density;
	}

	@Implementation
	protected static int nativeGetGameState() {
		return gameState;
	}

	@Implementation
	protected static String nativeGetGlobalServerURL() {
		return globalServerURL;
	}

	@Implementation
	protected static int nativeGetWorldID() {
		return worldID;
	}

	@Implementation
	protected static int nativeGetActorID() {
		return actorID;
	}

	@Implementation
	protected static int nativeGetActorLevel() {
		return actorLevel;
	}

	@Implementation
	protected static String nativeGetUserID() {
		return userID;
	}

	@Implementation
	protected static void nativeExternalUpdateNotify(boolean bNext) {
		externalUpdateNext = bNext;
	}

	@Implementation
	protected static void nativeExitApp() {
		exited = true;
	}
}
