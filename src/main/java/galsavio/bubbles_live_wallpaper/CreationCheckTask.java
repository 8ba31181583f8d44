/*
 * Checks off the UI thread whether the device's image store holds any pictures in either of two
 * named albums, then opens CreationDisplay on the UI side: after an interstitial with the banner
 * flag set when pictures exist, or at once with the flag cleared when none do.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

class CreationCheckTask extends TaskRunner.BackgroundTask<Boolean> {
    final LauncherActivity launcher;

    CreationCheckTask(LauncherActivity launcher) {
        this.launcher = launcher;
    }

    private void launchCreationDisplay() {
        try {
            Intent intent = new Intent(launcher.getApplicationContext(), CreationDisplay.class);
            intent.putExtra("showBannerAd", true);
            launcher.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean doInBackground() {
        boolean hasCreations = false;
        int count = 0;
        try {
            String[] folders = new String[]{"Photo Bubbles Live Wallpaper NL", "Photo Bubbles Live Wallpaper"};
            // Only the row count is read; a null cursor or any thrown error leaves count at 0, so
            // the result is false and the screen opens without the ad.
            Cursor cursor = launcher.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_display_name"}, "bucket_display_name=? OR bucket_display_name=? ", folders, "datetaken DESC");
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count > 0) {
            hasCreations = true;
        }
        return hasCreations;
    }

    @Override
    public void onPostExecute(Boolean localHasCreations) {
        try {
            if (localHasCreations) {
                PhotoBubbleApplication.getInstance().getAdsManager().showInterstitial(() -> launchCreationDisplay(), 1);
            } else {
                Intent intent = new Intent(launcher.getApplicationContext(), CreationDisplay.class);
                intent.putExtra("showBannerAd", false);
                launcher.startActivity(intent);
            }
            // Clearing the launcher's field lets checkCreations start a new check on the next tap.
            launcher.creationCheckTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
