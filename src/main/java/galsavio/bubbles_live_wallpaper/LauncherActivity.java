/*
 * Drives the app's home screen. Each of five buttons stores an action code in pendingAction and
 * plays a shared press animation, and the animation's end listener runs that action, mostly
 * through PermissionHelper, whose result callback dispatches the same codes again. onCreate also
 * sizes and loads a banner when consent allows it, shows promoted-app icons read from the exit
 * page JSON file, and asks for ad consent behind a blocking overlay. Back opens ExitActivity, and
 * its OK result closes this screen; the live wallpaper chooser's return restarts the icon
 * animations.
 */
package galsavio.bubbles_live_wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.FormError;

import galsavio.bubbles_live_wallpaper.exitpage.ExitActivity;
import galsavio.bubbles_live_wallpaper.exitpage.ExitPageConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import consent.ConsentManager;

import model.AppEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionHelper;

import prefs.PreferencesUtil;

public class LauncherActivity extends Activity {
    /**
     * Created in loadBannerAd; stays null when no banner size is known or when missing consent
     * kept the load from being posted.
     */
    AdView adView;
    FrameLayout adContainer;
    private FrameLayout blockerLayout;

    private RelativeLayout rateButton;
    private RelativeLayout setWallButton;
    private RelativeLayout creationsButton;
    private RelativeLayout framesButton;
    private RelativeLayout settingsButton;

    /**
     * Action code set by the click handlers and read after the press animation or the permission
     * answer: 1 sets the wallpaper, 2 opens backgrounds, 3 opens gravity settings after an
     * interstitial, 4 opens the store page, 5 checks for creations.
     */
    private int pendingAction;
    private Animation buttonAnimation;
    private Animation exitAnimation;

    private LinearLayout adsLayout;
    private SharedPreferences preferences;

    /**
     * Filled by parseAppList in array order; loadAppIcons scans all of it for downloaded files but
     * binds only from index 6 on.
     */
    private final ArrayList<AppEntry> appEntries = new ArrayList<>();
    /**
     * Holders for the icon slots that got an entry; setLiveWallpaper and startIconAnimations walk
     * it.
     */
    private final ArrayList<AppViewHolder> appViews = new ArrayList<>();
    /**
     * Non-null while a creation check runs; checkCreations starts one only when it is null, and
     * CreationCheckTask resets it when done.
     */
    TaskRunner.BackgroundTask<Boolean> creationCheckTask;

    /**
     * Pairs the image and title views of one promoted-app slot.
     */
    private static class AppViewHolder {
        ImageView image;
        TextView title;
    }

    private void openGravityPreferences() {
        Intent intent = new Intent(this, GravityPreferenceActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Opens the app link with any handler for ACTION_VIEW; an entry without a link does nothing.
     */
    private void openAppLink(AppEntry entry, View view) {
        if (entry.appLink == null) return;
        Uri uri = Uri.parse(entry.appLink);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Runs 300 ms after the wallpaper chooser returns, restarting the animations that
     * setLiveWallpaper cleared.
     */
    private void startIconAnimations() {
        for (int i = 0; i < appViews.size(); i++) {
            appViews.get(i).image.startAnimation(exitAnimation);
        }
    }

    /**
     * Uses the size updateAdSize stored; the container gets the banner's pixel height before
     * loading so the space is reserved, and a null size hides the container instead.
     */
    private void loadBannerAd() {
        AdSize adSize = PhotoBubbleApplication.getInstance().getAdsManager().getBannerSize();
        if (adSize != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            params.height = adSize.getHeightInPixels(getApplicationContext());
            adContainer.setLayoutParams(params);
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(getString(R.string.banner_id));
            adView.setAdSize(adSize);
            adView.setAdListener(new BannerAdListener(this));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each click handler only records its code and animates its button; the action itself waits
     * for onAnimationEnd.
     */
    private void onSetWallClicked(View v) {
        pendingAction = 1;
        setWallButton.startAnimation(buttonAnimation);
    }

    private void onFramesClicked(View v) {
        pendingAction = 2;
        framesButton.startAnimation(buttonAnimation);
    }

    private void onSettingsClicked(View v) {
        pendingAction = 3;
        settingsButton.startAnimation(buttonAnimation);
    }

    private void onRateClicked(View v) {
        pendingAction = 4;
        rateButton.startAnimation(buttonAnimation);
    }

    private void onCreationsClicked(View v) {
        pendingAction = 5;
        creationsButton.startAnimation(buttonAnimation);
    }

    /**
     * Shows a loading drawable first, then prefers the local file over the remote icon; a remote
     * icon while ExitActivity.downloading is true gets the progress drawable instead of being
     * loaded. Example: an empty localUrl and an http appIcon during a download end on
     * exit_progress.
     */
    private void bindAppView(AppViewHolder holder, AppEntry entry) {
        holder.title.setText(entry.appName);
        holder.image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_loading));
        String iconUri = (entry.localUrl == null || entry.localUrl.length() == 0)
                ? entry.appIcon : entry.localUrl;
        if (!iconUri.contains("http") || !ExitActivity.downloading) {
            Uri uri = Uri.parse(iconUri);
            holder.image.setImageURI(uri);
        } else {
            holder.image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_progress));
        }
        holder.image.setOnClickListener(view -> openAppLink(entry, view));
        holder.image.startAnimation(exitAnimation);
    }

    /**
     * Joins the file's lines with no separator; a null path, a missing file or a read error all
     * give an empty string, the last discarding any partial text.
     */
    public static String readExitPageJson() {
        StringBuilder result = new StringBuilder();
        String path = ExitPageConfig.jsonPath;
        if (path == null) return result.toString();
        File file = new File(path);
        if (!file.exists()) return result.toString();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (result.length() > 0) result.delete(0, result.length());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    /**
     * Takes at most the first nine array entries. A missing key throws JSONException, which stops
     * parsing, but entries added before it are kept. A link too short for its package id does the
     * same.
     */
    private void parseAppList(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.equals(JSONObject.NULL)) return;
            JSONArray data = obj.getJSONArray("data");
            if (data.length() <= 0) return;
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                if (entry != JSONObject.NULL && i < 9) {
                    AppEntry appEntry = new AppEntry();
                    appEntry.appLink = entry.getString("app_link");
                    appEntry.appName = entry.getString("app_name");
                    appEntry.localUrl = entry.getString("local_url");
                    appEntry.appIcon = entry.getString("app_icon");
                    // Drops the first 20 characters of the link; a link shorter than that throws.
                    appEntry.packageId = appEntry.appLink.substring(20);
                    appEntry.version = entry.getInt("version");
                    appEntries.add(appEntry);
                }
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void loadAppIcons() {
        appViews.clear();
        // Parsing runs only on non-empty text, since an empty string is not valid JSON.
        String json = readExitPageJson();
        if (json.length() > 0) {
            parseAppList(json);
        }
        int[] imageIds = {R.id.app_image_7, R.id.app_image_8, R.id.app_image_9};
        int[] titleIds = {R.id.app_title_7, R.id.app_title_8, R.id.app_title_9};
        // The panel shows only if at least one parsed entry's local file exists on disk.
        boolean anyDownloaded = false;
        for (AppEntry e : appEntries) {
            if (new File(e.localUrl).exists()) anyDownloaded = true;
        }
        if (anyDownloaded) {
            if (adsLayout.getVisibility() == View.GONE) {
                adsLayout.setVisibility(View.VISIBLE);
            }
            // The views on this screen show the entries from the seventh one on.
            for (int i = 0; i < 6; i++) {
                try {
                    // The holder is added only after entry i + 6 is found, so a short list throws
                    // here and leaves that slot out of appViews; a slot whose file is missing is
                    // still added but not bound. Example: with 8 entries, entries 6 and 7 fill
                    // app_image_7 and app_image_8, and the next lookup throws.
                    AppViewHolder holder = new AppViewHolder();
                    holder.image = findViewById(imageIds[i]);
                    holder.title = findViewById(titleIds[i]);
                    AppEntry entry = appEntries.get(i + 6);
                    File file = new File(entry.localUrl);
                    appViews.add(holder);
                    if (file.exists()) {
                        bindAppView(holder, entry);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens this app's own store listing; the rate action needs no permission.
     */
    private void openStoreListing() {
        String storeUrl = "https://play.google.com/store/apps/details?id=galsavio.bubbles_live_wallpaper";
        Uri uri = Uri.parse(storeUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * When ads cannot yet be requested, shows the blocking overlay with a white spinner until the
     * consent flow answers. The can_request_ads flag makes enableAds run only on the first answer
     * that allows ads; when ads are already allowed, the overlay is just hidden.
     */
    private void requestConsent() {
        try {
            if (!PhotoBubbleApplication.getInstance().getConsentManager().canRequestAds()) {
                blockerLayout.setVisibility(View.VISIBLE);
                ProgressBar progressBar = findViewById(R.id.block_progress_bar);
                Drawable d = progressBar.getIndeterminateDrawable();
                DrawableCompat.setTint(d, getResources().getColor(R.color.White));
                PhotoBubbleApplication.getInstance().getConsentManager().requestConsent(this, new ConsentManager.ConsentListener() {
                    @Override
                    public void onConsentResult(FormError error) {
                        blockerLayout.setVisibility(View.GONE);
                        if (PhotoBubbleApplication.getInstance().getConsentManager().canRequestAds()) {
                            SharedPreferences prefs = PreferencesUtil.getPreferences(getApplicationContext());
                            if (!prefs.getBoolean("can_request_ads", false)) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("can_request_ads", true);
                                editor.apply();
                                PhotoBubbleApplication.getInstance().getAdsManager().enableAds();
                            }
                        }
                    }
                });
            } else {
                blockerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the screen width to dp for the adaptive banner: 1080 px at density 2.625 gives 411
     * dp after truncation. onCreate calls this before posting loadBannerAd, which reads the stored
     * size.
     */
    private void updateAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        PhotoBubbleApplication.getInstance().getAdsManager().setBannerSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth));
    }

    /**
     * Runs the creation check once permission is handled; any interstitial comes later from
     * CreationCheckTask when creations exist.
     */
    private void showCreationsAd() {
        PermissionHelper.runWithPermission(this, () -> checkCreations());
    }

    private void openBackgrounds() {
        // Resets the static flag before BackgroundsActivity starts, so each opening begins with
        // selectionPending false.
        BackgroundsActivity.selectionPending = false;
        Intent intent = new Intent(getApplicationContext(), BackgroundsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void showAdThenOpenGravity() {
        // Gravity settings open from the interstitial's callback, so they appear after the ad
        // step.
        PhotoBubbleApplication.getInstance().getAdsManager().showInterstitial(() -> openGravityPreferences(), 1);
    }

    private void setLiveWallpaper() {
        // Icon animations stop while the chooser is open; onActivityResult restarts them for
        // request code 0.
        for (int i = 0; i < appViews.size(); i++) {
            appViews.get(i).image.clearAnimation();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("imageee", true);
        editor.apply();
        // Asks the system chooser to preselect LeafFallingService by its package and full class
        // name.
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        String pkg = LeafFallingService.class.getPackage().getName();
        String cls = LeafFallingService.class.getCanonicalName();
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
        startActivityForResult(intent, 0);
    }

    private void checkCreations() {
        try {
            // Guards against a second concurrent check from repeated taps.
            if (creationCheckTask == null) {
                creationCheckTask = new CreationCheckTask(this);
                TaskRunner.execute(creationCheckTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 40 is the exit page from onBackPressed, and its OK result closes this screen. Code
        // 0 is the wallpaper chooser, after which the icons restart 300 ms later whatever the
        // result.
        if (resultCode == RESULT_OK && requestCode == 40) {
            finish();
        }
        if (requestCode == 0) {
            new Handler().postDelayed(() -> startIconAnimations(), 300);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes this screen directly; only ExitActivity's OK
        // result does.
        startActivityForResult(new Intent(getApplicationContext(), ExitActivity.class), 40);
        PhotoBubbleApplication.getInstance().getAdsManager().showExitAd(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: PermissionHelper is set up before any action can request permission,
        // views exist only after setContentView, updateAdSize runs before the posted banner load
        // reads its size, and adsLayout and blockerLayout are found before loadAppIcons and
        // requestConsent use them.
        PermissionHelper.setup(this, getString(R.string.app_name));
        setContentView(R.layout.lunchsettings);
        blockerLayout = findViewById(R.id.blocker_layout);
        updateAdSize();
        adsLayout = findViewById(R.id.ads_lay);
        buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim1);
        // Overrides the resource duration to 500 ms for every icon that shares this animation.
        exitAnimation.setDuration(500);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        settingsButton = findViewById(R.id.settings);
        rateButton = findViewById(R.id.rate);
        creationsButton = findViewById(R.id.creations);
        framesButton = findViewById(R.id.frames);
        setWallButton = findViewById(R.id.setwall);
        adContainer = findViewById(R.id.ad_view_container);
        // The banner load is posted to run after onCreate returns; without consent the container
        // is hidden.
        if (PhotoBubbleApplication.getInstance().getConsentManager().canRequestAds()) {
            adContainer.post(() -> loadBannerAd());
        } else {
            adContainer.setVisibility(View.GONE);
        }
        setWallButton.setOnClickListener(v -> onSetWallClicked(v));
        framesButton.setOnClickListener(v -> onFramesClicked(v));
        settingsButton.setOnClickListener(v -> onSettingsClicked(v));
        rateButton.setOnClickListener(v -> onRateClicked(v));
        creationsButton.setOnClickListener(v -> onCreationsClicked(v));
        // One listener serves all five buttons, so it reads pendingAction to tell which one was
        // pressed.
        buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (pendingAction == 1) {
                    PermissionHelper.runWithPermission(LauncherActivity.this, () -> setLiveWallpaper());
                } else if (pendingAction == 2) {
                    PermissionHelper.runWithPermission(LauncherActivity.this, () -> openBackgrounds());
                } else if (pendingAction == 3) {
                    PermissionHelper.runWithPermission(LauncherActivity.this, () -> showAdThenOpenGravity());
                } else if (pendingAction == 4) {
                    openStoreListing();
                } else if (pendingAction == 5) {
                    showCreationsAd();
                }
            }
        });
        loadAppIcons();
        requestConsent();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dispatches on pendingAction once the permission answer arrives. Granted and denied
        // results map the codes to the same actions.
        PermissionHelper.onRequestResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            // Code 4 has no branch because rating never goes through PermissionHelper.
            @Override
            public void onGranted() {
                if (pendingAction == 1) setLiveWallpaper();
                else if (pendingAction == 2) openBackgrounds();
                else if (pendingAction == 3) showAdThenOpenGravity();
                else if (pendingAction == 5) showCreationsAd();
            }

            // A skipped or cancelled request runs nothing.
            @Override
            public void onSkipped() {
            }

            @Override
            public void onDenied() {
                if (pendingAction == 1) setLiveWallpaper();
                else if (pendingAction == 2) openBackgrounds();
                else if (pendingAction == 3) showAdThenOpenGravity();
                else if (pendingAction == 5) showCreationsAd();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(PermissionHelper.PermissionResult result) {
            }
        });
    }

}
