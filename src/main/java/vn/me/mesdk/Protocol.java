package vn.me.mesdk;

/**
 * -Dinh nghia Protocol de client tuong tac voi server de hoan tat cong viec
 */
public enum Protocol {
	/**
	 * -url login
	 */
	login("http://service.sdk.example/account/?access_token=ACCESS_TOKEN&device_id=DIVICE_ID&platform=FLATFORM"),
	
	/**
	 * -url thanh toán
	 */
	payment("http://service.sdk.example/account/?access_token="),

	/**
	 * Key thong tin
	 */
	channel("channel"),
	/**
	 * From channel on, values are parameter names, not URLs. In login, the uppercase words are
	 * placeholders kept exactly as spelled.
	 */
	accesstoken("access_token"),
	serverid("server_id"),
	transaction_id("transaction_id");
	
	String value;
	
	private Protocol(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
