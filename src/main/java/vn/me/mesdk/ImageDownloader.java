package vn.me.mesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {

	/**
	 * The Bitmap at that URL, or null when it cannot be had. Blocks: call it off the UI thread.
	 */
	public static Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closed even when decoding throws; any failure still returns null.
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
