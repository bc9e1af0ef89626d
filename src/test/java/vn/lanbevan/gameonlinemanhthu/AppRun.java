package vn.lanbevan.gameonlinemanhthu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.cocos2dx.lib.InputMethod;
import org.cocos2dx.lib.SYHelper;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import vn.lanbevan.nativegame.ShadowSYHelper;
import vn.me.mesdk.AccessToken;
import vn.me.mesdk.GCMIntentService;
import vn.me.mesdk.IPushNotificationCallback;
import vn.me.mesdk.LoginActivity;
import vn.me.mesdk.Mobo;
import vn.me.mesdk.OnCompleteListener;
import vn.me.mesdk.PaymentService;
import vn.me.mesdk.Preference;
import vn.me.mesdk.SessionLoginBehavior;
import vn.me.mesdk.battien.Battien;
import vn.me.mesdk.gui.WebDialog;
import vn.me.mesdk.social.facebook.FaceBookUtils;

/**
 * Starts the app as Robolectric launches it, and keeps a server on 127.0.0.1 that answers the
 * code's http and https requests (through the proxy settings), so that no run leaves this machine.
 */
public abstract class AppRun {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected HttpServer server;
	private ServerSocket tunnel;
	/** The key and certificate that the tunnel shows for the portal's hosts, trusted by the client. */
	private static SSLContext tls;
	/**
	 * Each received URL with its body at the same index, in arrival order; server threads add
	 * while tests read, so both sides lock on requests.
	 */
	protected final List<String> requests = new ArrayList<String>();
	protected final List<byte[]> bodies = new ArrayList<byte[]>();
	protected volatile int answerCode = 200;
	protected volatile byte[] answer = "ok".getBytes();

	@Before
	public void startApp() throws Exception {
		// Done before the activity is built, so the app starts from the reset state rather than
		// one left by an earlier test.
		clearStatics();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				for (int b; (b = in.read()) >= 0;) body.write(b);
				String uri = exchange.getRequestURI().toString();
				synchronized (requests) {
					// A request through the tunnel names its host in its header only.
					requests.add(uri.startsWith("/") ? "https://" + exchange.getRequestHeaders().getFirst("Host") + uri : uri);
					bodies.add(body.toByteArray());
				}
				// With the HttpServer API a length of 0 means a chunked body, so an empty answer
				// is still sent, just without a fixed length.
				exchange.sendResponseHeaders(answerCode, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		startTunnel();
		// Connections made through the default proxy selector are sent here: http straight to the
		// server, https to the tunnel.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() drives the activity through create, start and resume, so the app's start-up work
		// is queued before the test body runs.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopServer() throws IOException {
		server.stop(0);
		tunnel.close();
	}

	private static SSLContext tls() throws Exception {
		if (tls == null) {
			File store = File.createTempFile("tunnel", ".p12");
			store.delete();
			char[] password = "tunnel".toCharArray();
			// The certificate's names must cover every host the app reaches over https, or the
			// client's hostname check fails; it is valid for two days.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "tunnel", "-keyalg", "RSA",
					"-dname", "CN=portal.example", "-ext", "SAN=dns:portal.example,dns:*.gameaccount.example,dns:*.service.example", "-validity", "2",
					"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "tunnel").inheritIO().start();
			assertEquals(0, keytool.waitFor());
			KeyStore keys = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(store);
			keys.load(in, password);
			in.close();
			store.delete();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The same store serves as trust store, so the client accepts exactly this self-signed
			// certificate.
			trustManagers.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		}
		return tls;
	}

	/**
	 * Plays the https side of the portal's hosts: takes the client's CONNECT, ends its TLS and hands
	 * the plain request on to the server above.
	 */
	private void startTunnel() {
		final int serverPort = server.getAddress().getPort();
		new Thread() {
			public void run() {
				try {
					while (true) {
						// Each connection gets its own thread so the loop can accept the next
						// CONNECT at once.
						final Socket client = tunnel.accept();
						new Thread() {
							public void run() {
								try {
									InputStream in = client.getInputStream();
									// Shifts each byte into last, keeping the latest four, until
									// they are CR LF CR LF, the blank line that ends the CONNECT
									// header; after "\r\n\r\n" last equals 0x0d0a0d0a.
									for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0;) last = (last << 8) | b;
									client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
									// Layers server-side TLS over the already connected socket;
									// the handshake runs on first use of its streams.
									SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(client, null, client.getPort(), true);
									secure.setUseClientMode(false);
									Socket plain = new Socket("127.0.0.1", serverPort);
									pipe(plain.getInputStream(), secure.getOutputStream());
									pipe(secure.getInputStream(), plain.getOutputStream());
								} catch (Exception e) {
								}
							}
						}.start();
					}
				} catch (IOException closed) {
				}
			}
		}.start();
	}

	/**
	 * Copies until end of stream, then closes the destination so the far side sees the end too; an
	 * I/O error just ends the copy.
	 */
	private static void pipe(final InputStream from, final OutputStream to) {
		new Thread() {
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					for (int n; (n = from.read(buffer)) > 0;) {
						to.write(buffer, 0, n);
						to.flush();
					}
					to.close();
				} catch (IOException e) {
				}
			}
		}.start();
	}

	protected String local(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Waits for the first request whose URL contains the given text. */
	protected String awaitRequest(String part) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			synchronized (requests) {
				for (String request : requests) {
					if (request.contains(part)) return request;
				}
			}
			// Runs posted main-thread work between looks, since the request may only be made once
			// such work has run.
			idle();
			Thread.sleep(25);
		}
		throw new AssertionError("no request with " + part + " in " + requests);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		idle();
		// Idles first so a dialog shown by posted work is counted; if none was shown, the previous
		// latest dialog is returned.
		return ShadowDialog.getLatestDialog();
	}

	protected static WebView webViewOf(Dialog dialog) {
		return (WebView) field(dialog, "webView");
	}

	protected static String pageUrl(Dialog dialog) {
		assertTrue(dialog.isShowing());
		return shadowOf(webViewOf(dialog)).getLastLoadedUrl();
	}

	protected static String param(String url, String name) {
		return Uri.parse(url).getQueryParameter(name);
	}

	/** Plays the page's part: the page ends its flow by loading the scheme's URL. */
	protected static void pageResult(Dialog dialog, String query) {
		WebView webView = webViewOf(dialog);
		// The assertion checks that the client took over the scheme URL instead of letting the
		// WebView load it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, WebDialog.SCHEME + "://?" + query));
		idle();
	}

	protected static void storeToken(String token, long expires) {
		Preference.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveAccessToken(AccessToken.create(token, expires));
	}

	protected static long future() {
		return System.currentTimeMillis() / 1000 + 3600;
	}

	protected static Bundle bundle(String... pairs) {
		Bundle b = new Bundle();
		// Arguments alternate name and value; an odd count makes the last name read past the array
		// and throw.
		for (int i = 0; i < pairs.length; i += 2) b.putString(pairs[i], pairs[i + 1]);
		return b;
	}

	/** Keeps what a listener of the SDK was handed, for a test to wait on. */
	protected static class Answer implements OnCompleteListener, FaceBookUtils.IFaceBookListener, IPushNotificationCallback {
		/**
		 * A fresh Answer is needed per wait: the latch opens once, and later calls only overwrite
		 * value and error.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		volatile Object value;
		volatile Object error;

		public void onComplete(Bundle values, Exception e) {
			end(values, e);
		}

		public void onSucceed(Object data) {
			end(data, null);
		}

		public void onFailed(Object e) {
			// A null failure is recorded as "failed", so error != null always marks a failure.
			end(null, e == null ? "failed" : e);
		}

		public void onOK(String regId) {
			end(regId, null);
		}

		public void onFail(Object e) {
			end(null, e == null ? "failed" : e);
		}

		private void end(Object value, Object error) {
			this.value = value;
			this.error = error;
			done.countDown();
		}

		Answer await() throws InterruptedException {
			// Idles between short waits, since the SDK may deliver through main-looper tasks;
			// after about five seconds with no answer the assertion fails.
			for (int i = 0; i < 200 && done.getCount() > 0; i++) {
				idle();
				done.await(25, TimeUnit.MILLISECONDS);
			}
			assertEquals(0, done.getCount());
			return this;
		}
	}

	protected static Object field(Object owner, String name) {
		try {
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(owner instanceof Class ? null : owner);
				} catch (NoSuchFieldException e) {
					// A field found nowhere leaves c null after Object, the next lookup throws,
					// and the outer catch turns that into an AssertionError.
					c = c.getSuperclass();
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The app keeps its state in statics, which outlive a Robolectric test: each run starts clean. */
	private static void clearStatics() throws Exception {
		// Resets ShadowSYHelper's recorded values, then the app's singletons and stored values by
		// reflection, then session, callback and login state.
		ShadowSYHelper.reset();
		set(SYHelper.class, "s_login_tool", null);
		set(InputMethod.class, "s_InputMethod", null);
		set(Preference.class, "preference", null);
		set(PaymentService.class, "paymentService", null);
		set(Battien.class, "notificationSender", null);
		set(Battien.class, "userInfo", "");
		set(Battien.class, "deviceToken", "");
		Mobo.appID = null;
		Mobo.loginCallBack = null;
		Mobo.sessionLoginBehavior = SessionLoginBehavior.WEBVIEW;
		Mobo.getActiveSession().setAccessToken(AccessToken.create());
		GCMIntentService.onRegisterCompleted = null;
		LoginActivity.onLoginFacebookOk = null;
		com.facebook.Session.setActiveSession(null);
	}
}
