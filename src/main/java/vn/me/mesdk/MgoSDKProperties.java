package vn.me.mesdk;

/**
 * One shared instance; the channel is always read from DEFAULT_CHANNEL.
 */
public class MgoSDKProperties {
	/**
	 * Read each time the channel is asked for, so a client's static block can set it.
	 */
	public static String DEFAULT_CHANNEL = "1";
	private static final String VERSION = "1.0";
	private static final MgoSDKProperties instance = new MgoSDKProperties();

	public static MgoSDKProperties getInstance() {
		return instance;
	}

	public String getChannel() {
		return DEFAULT_CHANNEL;
	}

	public String getVersion() {
		return VERSION;
	}
}
