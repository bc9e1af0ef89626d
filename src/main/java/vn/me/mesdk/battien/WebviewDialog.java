/*
 * Builds the portal's full-screen web dialog: a JavaScript-enabled WebView framed by an optional
 * background image, an optional title image, and close and refresh buttons. The button drawables
 * are looked up by name in the host app, with a system icon as fallback. initUI picks margins by
 * screen-size bucket, stacks the views in a FrameLayout, and on each layout pass pushes text held
 * by the WebAppInterface into the page. createCrossImage must run before the refresh button is
 * positioned, because it records the close icon width used for that margin.
 */
package vn.me.mesdk.battien;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import vn.me.mesdk.WebAppInterface;
import vn.me.mesdk.gui.WebDialog;

public class WebviewDialog extends WebDialog {
	
	/**
	 * @param context
	 * @param isHideCloseButton  true: không hiển thị icon đóng cửa sổ webview
	 */
	public WebviewDialog(Context context, boolean isHideCloseButton) {
		super(context, isHideCloseButton);
		// Kept in this class's field as well as passed to the superclass constructor.
		this.isHideCloseButton = isHideCloseButton;
		mContext = context;
	}
	
	/**
	 * Shows the close button.
	 */
	public WebviewDialog(Context context) {
		this(context, false);
	}
	
	/**
	 * Set by createCrossImage to the close drawable's minimum width and read by initUI when
	 * placing the refresh button; stays 0 until that call.
	 */
	int widthIcon = 0;
	@Override
	protected ImageView createCrossImage(){
		ImageView crossImageView = new ImageView(getContext());
		crossImageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
			}
		});
		String packageName = getContext().getPackageName();
		// getIdentifier returns 0 when the host app has no drawable with that name, which triggers
		// the system-icon fallback.
		int res = getContext().getResources().getIdentifier("battien_close", "drawable", packageName);
		if (res == 0) {
			res = android.R.drawable.ic_delete;
		}
		
		Drawable crossDrawable = getContext().getResources().getDrawable(res);
		crossImageView.setImageDrawable(crossDrawable);
		widthIcon = crossDrawable.getMinimumWidth();
		return crossImageView;
	}
	
	@Override
	protected ImageView createRefreshImage(){
		ImageView refreshImageView = new ImageView(getContext());
		refreshImageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				webView.reload();
			}
		});
		String packageName = getContext().getPackageName();
		int res = getContext().getResources().getIdentifier("battien_refresh", "drawable", packageName);
		if (res == 0) {
			// The refresh button falls back to the same system delete icon as the close button.
			res = android.R.drawable.ic_delete;
		}
		
		Drawable refreshDrawable = getContext().getResources().getDrawable(res);
		refreshImageView.setImageDrawable(refreshDrawable);
		return refreshImageView;
	}
	
	// Escapes a value so it can be placed inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		// Backslashes are doubled first; doing that later would also double the backslashes just
		// added for quotes and line breaks. Example: a'b becomes a\'b, and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	@Override
	protected void initUI() {
		
		// Masking keeps only the size bucket. Small, normal and large get their own branch; any
		// other value, such as xlarge, takes the default.
		int screenSize = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		int WebViewMargin = 0;
		int CrossPadding = 0;
		int BackgroundPadding = 0;
		int BackgroundMargin = 0;
		int CrossHeight = 0;
		int CrossWidth = 0;
		int WebViewMarginBottom = 0;
		// Values are in dp before conversion; e.g. on a normal screen the WebView gets 30dp left,
		// 55dp top and 20dp bottom margins.
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			WebViewMargin = convertDP2Pixel(27);
			BackgroundPadding = convertDP2Pixel(3);
			WebViewMarginBottom = convertDP2Pixel(16);
			CrossHeight = convertDP2Pixel(63);
			CrossWidth = convertDP2Pixel(25);
			CrossPadding = convertDP2Pixel(10);
			BackgroundMargin = convertDP2Pixel(10);
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			WebViewMargin = convertDP2Pixel(30);
			BackgroundPadding = convertDP2Pixel(3);
			WebViewMarginBottom = convertDP2Pixel(20);
			CrossHeight = convertDP2Pixel(55);
			CrossWidth = convertDP2Pixel(25);
			CrossPadding = convertDP2Pixel(10);
			BackgroundMargin = convertDP2Pixel(10);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			WebViewMargin = convertDP2Pixel(37);
			BackgroundPadding = convertDP2Pixel(3);
			WebViewMarginBottom = convertDP2Pixel(16);
			CrossHeight = convertDP2Pixel(63);
			CrossWidth = convertDP2Pixel(25);
			CrossPadding = convertDP2Pixel(15);
			BackgroundMargin = convertDP2Pixel(15);
			break;
		default:
			WebViewMargin = convertDP2Pixel(37);
			BackgroundPadding = convertDP2Pixel(3);
			WebViewMarginBottom = convertDP2Pixel(16);
			CrossHeight = convertDP2Pixel(63);
			CrossWidth = convertDP2Pixel(25);
			CrossPadding = convertDP2Pixel(10);
			BackgroundMargin = convertDP2Pixel(10);
			break;
		}


		ImageView crossImageView = createCrossImage();
		
		ImageView refreshImageView = createRefreshImage();
		
		webView = new WebView(getContext());
		webView.setWebViewClient(new DialogWebViewClient());
		
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				// The percentage is shown only while the superclass's loading dialog is visible.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.setMessage("Đang tải " + newProgress + "% ...");
				}
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {	
				// Fires on every layout pass; clearing textStr afterwards sends each pending value
				// to the page's setText function once. Both values are escaped because they are
				// spliced into single-quoted JavaScript literals.
				if (webApp != null && webApp.getTextStr() != null) {
					System.err.println(" webApp.getTextID() : " + webApp.getTextID() + " webApp.getTextStr()" + webApp.getTextStr());
					webView.loadUrl("javascript:setText('" + escapeJs(String.valueOf(webApp.getTextID())) + "','"
							+ escapeJs(String.valueOf(webApp.getTextStr())) + "')");
					webApp.setTextStr(null);
				}
			}
		});
		
	
		
		webView.getSettings().setSavePassword(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(true);

		webApp = new WebAppInterface(mContext, webView);

		webView.addJavascriptInterface(webApp, JSNAME);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The extra 8 on the right margin is not passed through convertDP2Pixel.
		params.setMargins(WebViewMargin, CrossHeight, WebViewMargin + 8, WebViewMarginBottom);
		LinearLayout webViewContainer = new LinearLayout(getContext());
		webViewContainer.addView(webView, params);

		FrameLayout contentFrameLayout = new FrameLayout(getContext());
		
		String packageName = getContext().getPackageName();
		int bkgResId = getContext().getResources().getIdentifier("battien_background", "drawable", packageName);
		int titleResId = getContext().getResources().getIdentifier("battien_title", "drawable", packageName);
		
		if (bkgResId > 0) {
			View bkg = new View(getContext());
			bkg.setBackgroundResource(bkgResId);
			
			FrameLayout.LayoutParams bkgParams = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, 
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			bkgParams.setMargins(BackgroundPadding, BackgroundPadding, BackgroundPadding, BackgroundPadding);
			
			contentFrameLayout.addView(bkg, bkgParams);
		}
		
		if (titleResId > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// inJustDecodeBounds reads only the image dimensions without allocating a bitmap; the
			// title is then pushed down by its own height.
			BitmapFactory.decodeResource(getContext().getResources(), titleResId, options);
			int imageHeight = options.outHeight;
			
			ImageView title = new ImageView(getContext());
			title.setImageResource(titleResId);
			
			FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			titleParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
			titleParams.setMargins(0, imageHeight, 0, 0);
			title.setLayoutParams(titleParams);
			
			contentFrameLayout.addView(title);
		}
		
		// Children added later draw on top, so the buttons added after this stay above the
		// WebView.
		contentFrameLayout.addView(webViewContainer);
	
		FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		closeBtnParams.gravity = Gravity.RIGHT;
		closeBtnParams.setMargins(0, CrossWidth, BackgroundMargin, 0);
		contentFrameLayout.addView(crossImageView, closeBtnParams);
		
		FrameLayout.LayoutParams refreshBtnParams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Places the refresh button left of the close button. For example, a 48px close icon with
		// CrossPadding and BackgroundMargin both converting to 10 gives a right margin of 68px.
		refreshBtnParams.setMargins(0, 0, widthIcon + CrossPadding + BackgroundMargin, 0);
		refreshBtnParams.gravity = Gravity.RIGHT;
		contentFrameLayout.addView(refreshImageView, refreshBtnParams);
		
		
		addContentView(contentFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Hides the status bar while the dialog window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
