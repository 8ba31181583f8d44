// Robolectric shadow standing in for the window side of WallpaperService.Engine: its
// getSurfaceHolder() returns the holder that a run hands it, and it runs as the home screen's
// wallpaper, not a preview (Robolectric never attaches the engine to a window). Start and tests only.
package hoststubs;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

    private SurfaceHolder surfaceHolder;

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    @Implementation
    protected SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Implementation
    protected boolean isPreview() {
        // Always false here; Android's Engine returns true when the wallpaper runs as a preview.
        return false;
    }
}
