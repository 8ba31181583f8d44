/*
 * A plain ImageView subclass that only adds one protected flag for subclasses to read, plus the
 * context constructor.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.Context;
import android.widget.ImageView;

/**
 * The frame editor's image view base. While suppressBitmapUpdates is set, a new bitmap is shown
 * but not taken as the image being edited.
 */
public class BaseImageView extends ImageView {

    protected boolean suppressBitmapUpdates;

    public BaseImageView(Context context) {
        super(context);
    }
}
