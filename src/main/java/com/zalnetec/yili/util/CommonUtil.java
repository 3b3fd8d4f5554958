/*
 * Static helpers with no shared state: dp-to-pixel conversion, QR code rendering to a Bitmap,
 * reading the app's version name, and formatting minutes as hours.
 */
package com.zalnetec.yili.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 通用工具：尺寸换算、二维码、版本号、时间格式
 */
public class CommonUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
		// gives 5, where a plain cast would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 生成二维码图片，失败返回null */
	public static Bitmap createQRBitmap(String content, int width, int height) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// BitMatrix is read as (x, y) while the pixel array is row-major, hence y *
					// width + x; set modules become black and all others white.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getSelfVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty string instead of an exception.
			return "";
		}
	}

	/** 分钟数转为 H:mm */
	public static String convertMinuteToHour(int minutes) {
		// Example: 125 minutes gives 2:05. Hours are not padded, so 600 minutes gives 10:00.
		return minutes / 60 + ":" + String.format("%02d", minutes % 60);
	}
}
