package ui;

import android.graphics.drawable.Drawable;

/**
 * Drawable helpers.
 */
public class DrawableUtils {

    public static void setTint(Drawable drawable, int color) {
        drawable.setTint(color);
    }
}
