// Stand-in for the live wallpaper's window surface, which Robolectric never sets up: a
// SurfaceHolder whose canvas draws into a bitmap that a run can read. Start and tests only.
package hoststubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Each lockCanvas hands out a canvas on the same bitmap; unlockCanvasAndPost counts the frames.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {

    public final Bitmap bitmap;
    public int posted;

    public BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        posted++;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    /**
     * Callbacks are dropped here, so surfaceCreated, surfaceChanged and surfaceDestroyed never
     * fire, unlike a real window's holder.
     */
    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
