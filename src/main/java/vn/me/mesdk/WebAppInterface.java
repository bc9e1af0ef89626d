package vn.me.mesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * The page's "Android" bridge. A page asks for native text entry for one of its fields; the text
 * the player confirms waits here until the dialog's next layout pushes it into the page.
 */
public class WebAppInterface {
	private final Context mContext;
	private final WebView mWebView;
	/**
	 * textID and textStr stay null until the first OK; Cancel keeps the last pair.
	 */
	private String textID;
	private String textStr;

	public WebAppInterface(Context context, WebView webView) {
		mContext = context;
		mWebView = webView;
	}

	/**
	 * With no WebView, OK stores the text but requests no layout.
	 */
	public WebAppInterface(Activity activity) {
		this(activity, null);
	}

	public String getTextID() {
		return textID;
	}

	public String getTextStr() {
		return textStr;
	}

	public void setTextStr(String textStr) {
		this.textStr = textStr;
	}

	/**
	 * Called by the page with the field's id and current text.
	 */
	public void showKeyboard(final String id, final String text) {
		// Dialogs need the main looper, while the page's calls can arrive on another thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				final EditText input = new EditText(mContext);
				input.setText(text);
				new AlertDialog.Builder(mContext).setView(input).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both values are set before requestLayout, so the layout that follows
						// sees the new pair.
						textID = id;
						textStr = input.getText().toString();
						if (mWebView != null) {
							mWebView.requestLayout();
						}
					}
				}).setNegativeButton("Cancel", null).show();
			}
		});
	}
}
