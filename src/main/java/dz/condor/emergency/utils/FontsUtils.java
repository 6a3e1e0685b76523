package dz.condor.emergency.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the bundled font to text views.
 */
public class FontsUtils {

	private static Typeface sHelveticaNeue;

	/** The bundled font, loaded from the assets on first use. */
	public static Typeface getHelverticaNeue(Context context) {
		if (sHelveticaNeue == null) {
			sHelveticaNeue = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue.ttf");
		}
		return sHelveticaNeue;
	}

	/** Sets the typeface on the view, if it is a TextView, and on every TextView under it. */
	public static void updateFonts(View view, Typeface typeface) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				updateFonts(group.getChildAt(i), typeface);
			}
		}
	}

	public static void updateFontsForViews(Typeface typeface, View... views) {
		for (View view : views) {
			updateFonts(view, typeface);
		}
	}
}
