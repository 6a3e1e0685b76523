// Stand-in for the BitmapFilter library: style 15 returns a box-blurred copy, any other style a plain copy.
package cn.Ragnarok;

import android.graphics.Bitmap;

public class BitmapFilter {

	private static final int BLUR_STYLE = 15;
	private static final int BLUR_PASSES = 3;

	public static Bitmap changeStyle(Bitmap bitmap, int style) {
		Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (style == BLUR_STYLE) {
			int width = copy.getWidth();
			int height = copy.getHeight();
			int radius = Math.max(1, Math.min(width, height) / 40);
			int[] pixels = new int[width * height];
			copy.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int i = 0; i < BLUR_PASSES; i++) {
				pixels = blurLines(pixels, height, width, width, 1, radius);
				pixels = blurLines(pixels, width, height, 1, width, radius);
			}
			copy.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		return copy;
	}

	/**
	 * Averages each pixel with its radius neighbours along its line (rows or columns, by the
	 * steps given), repeating the edge pixels beyond the ends.
	 */
	private static int[] blurLines(int[] in, int lines, int length, int lineStep,
			int step, int radius) {
		int[] out = new int[in.length];
		int count = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int[] sums = new int[4];
			for (int j = -radius; j <= radius; j++) {
				add(sums, in[base + clamp(j, length) * step], 1);
			}
			for (int i = 0; i < length; i++) {
				int pixel = 0;
				for (int c = 0; c < 4; c++) {
					pixel |= (sums[c] / count) << (c * 8);
				}
				out[base + i * step] = pixel;
				add(sums, in[base + clamp(i - radius, length) * step], -1);
				add(sums, in[base + clamp(i + radius + 1, length) * step], 1);
			}
		}
		return out;
	}

	private static void add(int[] sums, int pixel, int sign) {
		for (int c = 0; c < 4; c++) {
			sums[c] += sign * ((pixel >>> (c * 8)) & 0xff);
		}
	}

	private static int clamp(int i, int length) {
		return Math.max(0, Math.min(length - 1, i));
	}
}
