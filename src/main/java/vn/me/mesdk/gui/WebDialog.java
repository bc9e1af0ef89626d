/*
 * Shows a full-screen translucent dialog that hosts a WebView framed by optional app-supplied
 * background and title images plus close and refresh buttons, with margins picked by screen size.
 * Call setURL, then show(): show() makes the dialog run onCreate, which builds the views through
 * initUI, and then loads the URL, so webView and addJavascriptInterface are usable only after
 * show(). DialogWebViewClient drives a shared loading dialog, reports load and SSL failures to the
 * listener and closes, and intercepts mgo-scheme URLs as commands from the page.
 */
package vn.me.mesdk.gui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import vn.me.mesdk.Mobo;
import vn.me.mesdk.OnCompleteListener;
import vn.me.mesdk.WebAppInterface;
import vn.me.mesdk.utils.Utilities;

public class WebDialog extends Dialog {
	private String TAG = "WebDialog";
	/**
	 * Compared against the lowercased URL, so upper- and lowercase prefixes both match.
	 */
	public static String SCHEME = "mgo"; // mgo://
	public static String JSNAME = "Android";
	static final String REDIRECT_URI = "mgoappID://";
	/**
	 * Null until initUI runs during the first show().
	 */
	protected WebView webView;
	private String url;
	protected Context mContext;
	/**
	 * When true, initUI leaves out the close button.
	 */
	public boolean isHideCloseButton = false;
	/**
	 * Receives success bundles from mgo URLs or load errors; may stay null, and both send helpers
	 * check for that.
	 */
	protected OnCompleteListener onCompleteListener;
	public ProgressDialog loadingDialog;
	/**
	 * Created in initUI and also polled by the layout listener for text to push into the page.
	 */
	protected WebAppInterface webApp;

	public WebDialog(Context context, boolean isHideCloseButton) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.isHideCloseButton = isHideCloseButton;
		mContext = context;
	}

	public WebDialog(Context context) {
		this(context, false);
	}

	/**
	 * Converts density-independent units to pixels and truncates; at density 1.5, 23 dp becomes 34
	 * px.
	 */
	@SuppressWarnings("deprecation")
	protected int convertDP2Pixel(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Uses the app's close_button drawable, falling back to the platform delete icon when
	 * getIdentifier returns 0 because no such drawable exists; a tap dismisses the dialog.
	 */
	protected ImageView createCrossImage() {
        ImageView crossImageView = new ImageView(getContext());
        crossImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String packageName = getContext().getPackageName();
        int res = getContext().getResources().getIdentifier("close_button", "drawable", packageName);
        if (res == 0) {
        	res = android.R.drawable.ic_delete;
        }
        Drawable crossDrawable = getContext().getResources().getDrawable(res);
        crossImageView.setImageDrawable(crossDrawable);
        return crossImageView;
    }

    /**
     * Same lookup with refresh_button and the same fallback icon; a tap reloads webView, which
     * initUI creates right after this button.
     */
    protected ImageView createRefreshImage() {
        ImageView refreshImageView = new ImageView(getContext());
        refreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        String packageName = getContext().getPackageName();
        int res = getContext().getResources().getIdentifier("refresh_button", "drawable", packageName);
        if (res == 0) {
        	res = android.R.drawable.ic_delete;
        }
        Drawable refreshDrawable = getContext().getResources().getDrawable(res);
        refreshImageView.setImageDrawable(refreshDrawable);
        return refreshImageView;
    }

    /**
     * Runs on the first show(); setCancelable(false) keeps the back key and outside touches from
     * closing the dialog, so it closes through the close button, an mgo command or a load error.
     */
    @SuppressLint("JavascriptInterface")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		initUI();
	}

	protected void initUI() {
		int width;
		int height;
		int margin_vertical_webview;
		int refreshSpaceLeft;
		int refreshSpaceTop;
		int backgroundPadding;

        // The size bucket picks six margins; any bucket other than small, normal or large, such as
        // xlarge or undefined, uses the large values.
        int screenSize = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			width = convertDP2Pixel(20);
			backgroundPadding = convertDP2Pixel(3);
			height = convertDP2Pixel(8);
	        margin_vertical_webview = convertDP2Pixel(40);
	        refreshSpaceLeft = convertDP2Pixel(20);
			refreshSpaceTop = convertDP2Pixel(6);
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			width = convertDP2Pixel(23);
	        backgroundPadding = convertDP2Pixel(3);
	        height = convertDP2Pixel(10);
	        margin_vertical_webview = convertDP2Pixel(32);
	        refreshSpaceLeft = convertDP2Pixel(20);
			refreshSpaceTop = convertDP2Pixel(2);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			width = convertDP2Pixel(30);
	        backgroundPadding = convertDP2Pixel(3);
	        height = convertDP2Pixel(8);
	        margin_vertical_webview = convertDP2Pixel(40);
	        refreshSpaceLeft = convertDP2Pixel(30);
			refreshSpaceTop = convertDP2Pixel(6);
			break;
		default:
			width = convertDP2Pixel(30);
	        backgroundPadding = convertDP2Pixel(3);
	        height = convertDP2Pixel(8);
	        margin_vertical_webview = convertDP2Pixel(40);
	        refreshSpaceLeft = convertDP2Pixel(30);
			refreshSpaceTop = convertDP2Pixel(6);
			break;
		}


		ImageView crossImageView = createCrossImage();
		ImageView refreshImageView = createRefreshImage();

		webView = new WebView(getContext());
		webView.setWebViewClient(new DialogWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Rewrites the loading text with the current percentage, but only while that
				// dialog is showing.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.setMessage("Đang tải " + progress
							+ "% ...");
				}
			}
		});
		// Needed for the setText calls below and for page script to reach the bound interfaces.
		webView.getSettings().setJavaScriptEnabled(true);

		/**
		 * Push pending text from the JS interface into the page
		 */
		webView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// Runs on every layout pass; String.valueOf turns a null id into
								// the text null, and escaping keeps quotes or line breaks from
								// ending the JavaScript string early.
								if (webApp != null
										&& webApp.getTextStr() != null) {
									System.err.println(" webApp.getTextID() : "
											+ webApp.getTextID()
											+ " webApp.getTextStr()"
											+ webApp.getTextStr());
									webView.loadUrl("javascript:setText('"
											+ escapeJsString(String.valueOf(webApp.getTextID())) + "','"
											+ escapeJsString(String.valueOf(webApp.getTextStr())) + "')");
									// Clearing the pending text sends each value to the page once
									// instead of on every later layout pass.
									webApp.setTextStr(null);
								}
							}
						});
		// Stops the WebView from offering to store passwords typed into the page.
		webView.getSettings().setSavePassword(false);
		// hide scroll
		webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setUseWideViewPort(true);
		/**
		 * Add Javascript interface
		 */
		webApp = new WebAppInterface(mContext, webView);
		webView.addJavascriptInterface(webApp, JSNAME);

		LinearLayout webViewContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Margins are left, top, right, bottom: width on both sides, margin_vertical_webview on
		// top and height at the bottom.
		params.setMargins(width, margin_vertical_webview, width, height);
		webViewContainer.addView(webView, params);

		FrameLayout contentFrameLayout = new FrameLayout(getContext());

        String packageName = getContext().getPackageName();
        // getIdentifier returns 0 when the app ships no such drawable, so the background and title
        // views appear only when provided.
        int background = getContext().getResources().getIdentifier("background", "drawable", packageName);
        int title = getContext().getResources().getIdentifier("title", "drawable", packageName);

        if (background > 0) {
	        View backgroundView = new View(getContext());
	        backgroundView.setBackgroundResource(background);
	        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			layoutParams.setMargins(backgroundPadding, backgroundPadding, backgroundPadding, backgroundPadding);
	        contentFrameLayout.addView(backgroundView, layoutParams);
        }

        if (title > 0) {
        	ImageView titleImage = new ImageView(getContext());
        	titleImage.setImageResource(title);
        	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
    				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        	layoutParams.setMargins(0, refreshSpaceTop, 0, 0);
        	titleImage.setLayoutParams(layoutParams);
        	contentFrameLayout.addView(titleImage);
        }

		// FrameLayout children stack in insertion order, so the web view sits above background and
		// title, and the buttons added next sit on top of it.
		contentFrameLayout.addView(webViewContainer);

		if (!isHideCloseButton) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.RIGHT;
			// Top-right corner, inset from the right by the same amount the refresh button is
			// inset from the left.
			layoutParams.setMargins(0, refreshSpaceTop, refreshSpaceLeft, 0);
			contentFrameLayout.addView(crossImageView, layoutParams);
		}
		FrameLayout.LayoutParams refreshParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		refreshParams.setMargins(refreshSpaceLeft, refreshSpaceTop, 0, 0);
		refreshParams.gravity = Gravity.LEFT;
		contentFrameLayout.addView(refreshImageView, refreshParams);
		addContentView(contentFrameLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		// Backslashes are doubled first, since doing it after the quote step would double the
		// backslashes that step adds; a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Binds an extra object to the page; webView exists only after show(), so call this
	 * afterwards.
	 */
	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public class DialogWebViewClient extends WebViewClient {

		/**
		 * Relies on onPageStarted having already created loadingDialog for this load.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished URL: " + url);
			super.onPageFinished(view, url);
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		/**
		 * Creates the loading dialog on the first page start with empty title and message, or
		 * reshows it; it is cancelable, so the user can hide the spinner while the page keeps
		 * loading.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted URL: " + url);
			if (loadingDialog == null) {
				loadingDialog = ProgressDialog.show(getContext(), "", "");
				loadingDialog.setCancelable(true);
			} else if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}

		/**
		 * Reports the failure description to the listener as an exception and closes the dialog.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(TAG, "onReceivedError URL: " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
			sendErrorToListener(new Exception(description));
			dismiss();
		}

		/**
		 * The default handler cancels the load, so the page does not continue past a certificate
		 * error; the listener then gets the error text and the dialog closes.
		 */
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			Log.d(TAG, "onReceivedSslError URL.");
			super.onReceivedSslError(view, handler, error);
			sendErrorToListener(new Exception("SSL error " + error));
			dismiss();
		}

		/**
		 * Returning true keeps the WebView from loading mgo URLs; all others return false and load
		 * normally.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag = false;
			Log.d(TAG, "Redirect URL: " + url);
			// If url started with scheme mgo
			if (url.toLowerCase(Locale.US)
					.startsWith(SCHEME)) {
				flag = true;
				// Utilities.decodeUrl receives the original-case URL minus the scheme's three
				// characters.
				Bundle values = Utilities.decodeUrl(url.substring(SCHEME
						.length()));
				String method = values.getString("method");
				// exit clears token information through Mobo and sends mgo_close:error=0 to
				// OnJavaMessage on the Unity object preStart; any Exception from that call is
				// printed and ignored.
				if ("exit".equals(method)) {
					Mobo.closeAndClearTokenInformation(getContext());
                    try {
                        UnityPlayer.UnitySendMessage("preStart","OnJavaMessage","mgo_close:error=0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				} else if ("open_native_browser".equals(method)) {
					// Opens the link parameter in whatever app handles ACTION_VIEW for it, leaving
					// the dialog open.
					String link = values.getString("link");
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(link));
					getContext().startActivity(intent);
				} else {
					Log.d(TAG, "Parse " + url + " to parameter bundle.");
					// Any other method counts as success: the whole parameter bundle goes to the
					// listener, cookies are flushed to storage, then the dialog closes.
					sendSuccessToListener(values);
					CookieSyncManager syncManager = CookieSyncManager
							.createInstance(getContext().getApplicationContext());
					syncManager.sync();
					dismiss();
				}
			}
			return flag;
		}
	}

	/**
	 * Null-safe; the listener gets either a bundle or an exception, never both.
	 */
	private void sendErrorToListener(Exception exception) {
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(null, exception);
		}
	}

	private void sendSuccessToListener(Bundle values) {
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(values, null);
		}
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	/**
	 * Only stored here; show() loads it, so set it first.
	 */
	public void setURL(String url) {
		this.url = url;
	}

	public void show() {
		// super.show() runs onCreate the first time, creating webView before loadUrl uses it.
		super.show();
		webView.loadUrl(url);
	}

}
