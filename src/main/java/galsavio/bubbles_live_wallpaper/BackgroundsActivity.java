/*
 * Shows the fourteen frameIds backgrounds in a two-column grid and, when a cached native ad exists
 * or the network is up, mixes in two full-width ad rows. The items list is the shared state: it
 * starts as drawable ids, gains placeholders at firstAdSlot and secondAdSlot, and those slots are
 * filled with NativeAd objects as AdsManager delivers them through loadAdSlot and updateAdSlot.
 * The adapter and the span lookup both decide ad versus image through getItemViewType. A tap maps
 * its grid position back to a background index in the static selectedIndex, shows an interstitial,
 * then either opens MainActivity or finishes with RESULT_OK.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import network.NetworkChecker;

import java.util.ArrayList;
import java.util.Collections;

public class BackgroundsActivity extends AppCompatActivity {
    /**
     * When true, the next tap finishes this screen with RESULT_OK instead of opening MainActivity,
     * and that tap resets it to false; being static, it is shared with any code that sets it.
     */
    public static boolean selectionPending;
    /**
     * Background index of the last tap, counted in frameIds with ad rows removed; static, so it
     * stays readable after this activity finishes.
     */
    public static int selectedIndex;
    /**
     * Set to frameIds.length (14) in onCreate; items.size() equal to it means no ad slots are
     * inserted yet, which both getItemViewType and the click mapping test.
     */
    int totalCount;
    /**
     * Ad taken from AdsManager's NativeAdHolder in onCreate; it fills both slots until fresh ads
     * arrive and is excluded from destruction in onDestroy.
     */
    private NativeAd cachedAd;
    private int columnWidth;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private int itemHeight;
    /**
     * Positions in the grown list: inserting at 6 first and then at 13 leaves images 0-5 before
     * the first ad, images 6-11 at positions 7-12 and images 12-13 at 14-15, for 16 items.
     */
    int firstAdSlot = 6;
    int secondAdSlot = 13;
    private BackgroundAdapter adapter;
    /**
     * Holds Integer drawable ids, then -1 or null placeholders at the ad slots, which are replaced
     * by NativeAd objects; the adapter binds straight from it.
     */
    private ArrayList<Object> items = new ArrayList<>();

    /**
     * The order here fixes what selectedIndex means: index 0 is frame_5 and index 4 is frame_1.
     */
    Integer[] frameIds = new Integer[]{R.drawable.frame_5,
            R.drawable.frame_2, R.drawable.frame_3,
            R.drawable.frame_4, R.drawable.frame_1,
            R.drawable.frame_6, R.drawable.frame_7,
            R.drawable.frame_8, R.drawable.frame_9,
            R.drawable.frame_10,R.drawable.frame_11,R.drawable.frame_12,
            R.drawable.frame_13, R.drawable.frame_14};

    /**
     * A late ad that arrives while the activity is going away is destroyed and not stored, so
     * it is not kept in a dead list.
     */
    private void updateAdSlot(int position, NativeAd nativeAd) {
        try {
            if (this.isDestroyed() || this.isFinishing() || this.isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            // Replacing the item and notifying only this position rebinds just the ad row; a
            // cached ad replaced here is left to AdsManager.
            this.items.set(position, nativeAd);
            this.adapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdSlot(int position) {
        // Each call makes its own request, so the two slots can get different ads, arriving in
        // either order.
        String adUnitId = getString(R.string.common_native_id);
        PhotoBubbleApplication.getInstance().getAdsManager().loadNativeAdFor(adUnitId, nativeAd -> {
            this.updateAdSlot(position, nativeAd);
        });
    }

    private void placeCachedAd(int position) {
        // With no cached ad the placeholder stays and the row binds empty until updateAdSlot fills
        // it; the same cached ad object goes into both slots.
        if (this.cachedAd != null) {
            this.items.set(position, this.cachedAd);
            this.adapter.notifyItemChanged(position);
        }
    }

    public int dpToPx(float dp,Context context){
        // densityDpi / 160 is pixels per dp; for example 250 dp at 480 dpi gives 250 * 3 = 750 px,
        // truncated toward zero by the cast.
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private BackgroundAdapter() {
        }

        @Override
        public int getItemCount() {
            return BackgroundsActivity.this.items.size();
        }

        // View type 1 marks an ad slot; may insert the ad slots on first use when online.
        @Override
        public int getItemViewType(int position) {
            // With a cached ad, onCreate already inserted both slots, so the positions are fixed.
            if (BackgroundsActivity.this.cachedAd != null) {
                return (position == BackgroundsActivity.this.firstAdSlot || position == BackgroundsActivity.this.secondAdSlot) ? 1 : 0;
            }
            // Offline with no cached ad, no position is an ad.
            if (!NetworkChecker.isNetworkAvailable(BackgroundsActivity.this.getApplicationContext())) {
                return 0;
            }
            // Reached when the screen opened offline with no cached ad and the network is now up:
            // the list still holds exactly the 14 images, so null placeholders go in (14 becomes
            // 16) and both ads are requested; afterwards the size no longer matches, so this runs
            // once.
            if (this.getItemCount() == BackgroundsActivity.this.totalCount) {
                BackgroundsActivity.this.items.add(BackgroundsActivity.this.firstAdSlot, null);
                BackgroundsActivity.this.items.add(BackgroundsActivity.this.secondAdSlot, null);
                // This runs while the grid lays out, so the list is told once that pass is over.
                BackgroundsActivity.this.findViewById(R.id.theme).post(this::notifyDataSetChanged);
                BackgroundsActivity.this.loadAdSlot(BackgroundsActivity.this.firstAdSlot);
                BackgroundsActivity.this.loadAdSlot(BackgroundsActivity.this.secondAdSlot);
                return (position == BackgroundsActivity.this.firstAdSlot || position == BackgroundsActivity.this.secondAdSlot) ? 1 : 0;
            }
            return (position == BackgroundsActivity.this.firstAdSlot || position == BackgroundsActivity.this.secondAdSlot) ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is worked out again here because getItemViewType may just have inserted the
            // slots; it must agree with the holder built in onCreateViewHolder for the cast below.
            if (this.getItemViewType(position) == 1) {
                try {
                    AdViewHolder adViewHolder = (AdViewHolder) holder;
                    // A fresh ad_unified layout is inflated on every bind and replaces whatever
                    // the recycled container held.
                    View adView = BackgroundsActivity.this.getLayoutInflater().inflate(R.layout.ad_unified, null);
                    NativeAdView nativeAdView = adView.findViewById(R.id.ad);
                    // Placeholders (-1 or null) fail this test, so the row stays empty until
                    // updateAdSlot stores the ad and rebinds this position.
                    if (BackgroundsActivity.this.items.get(position) instanceof NativeAd) {
                        NativeAd nativeAd = (NativeAd) BackgroundsActivity.this.items.get(position);
                        if (nativeAd != null) {
                            PhotoBubbleApplication.getInstance().getAdsManager().populateNativeAdView(nativeAd, nativeAdView);
                            adViewHolder.adContainer.removeAllViews();
                            adViewHolder.adContainer.addView(adView);
                            // itemLayoutParams is full width and 250 dp tall with 30 px margins,
                            // and one object is shared by every ad container.
                            adViewHolder.adContainer.setLayoutParams(BackgroundsActivity.this.itemLayoutParams);
                            adViewHolder.adContainer.invalidate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                    imageViewHolder.themeImage.setVisibility(View.VISIBLE);
                    // The item here is an Integer drawable id; a thumbnail at 10% size shows first
                    // and the image is center-cropped to the cell.
                    Glide.with(BackgroundsActivity.this.getApplicationContext())
                            .load(BackgroundsActivity.this.items.get(position))
                            .thumbnail(0.1f)
                            .centerCrop()
                            .into(imageViewHolder.themeImage);
                    // The listener keeps the adapter position from this bind; ThemeSelectRunnable
                    // turns it back into a background index.
                    imageViewHolder.themeImage.setOnClickListener(new ItemClickListener(this, position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                View itemView = LayoutInflater.from(BackgroundsActivity.this).inflate(R.layout.grid_ad_view, null);
                holder = new AdViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(BackgroundsActivity.this).inflate(R.layout.backgrounds_item, null);
                // Image cells use columnWidth and itemHeight, which onCreate computes at its end.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(BackgroundsActivity.this.columnWidth, BackgroundsActivity.this.itemHeight));
                holder = new ImageViewHolder(itemView);
            }
            return holder;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ItemClickListener implements View.OnClickListener {
            final BackgroundAdapter adapter;
            final int position;

            ItemClickListener(BackgroundAdapter backgroundAdapter, int position) {
                this.adapter = backgroundAdapter;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // Click callbacks run on the UI thread, where runOnUiThread executes the runnable
                // at once instead of queuing it.
                BackgroundsActivity.this.runOnUiThread(new ThemeSelectRunnable(this));
            }

            class ThemeSelectRunnable implements Runnable {
                final ItemClickListener listener;

                ThemeSelectRunnable(ItemClickListener itemClickListener) {
                    this.listener = itemClickListener;
                }

                private void startMainActivity() {
                    Intent intent = new Intent(BackgroundsActivity.this.getApplicationContext(), MainActivity.class);
                    BackgroundsActivity.this.startActivity(intent);
                }

                private void finishWithResult() {
                    BackgroundsActivity.this.setResult(RESULT_OK);
                    BackgroundsActivity.this.finish();
                }

                // Maps the grid position to the background index, skipping any ad slots before it.
                @Override
                public void run() {
                    // Both branches compute selectedIndex the same way and differ only in what
                    // follows the interstitial.
                    if (!selectionPending) {
                        // An unchanged size means no ad rows, so the position is the index;
                        // otherwise the ad rows before it are subtracted: position 5 gives 5,
                        // position 9 gives 8, position 15 gives 13.
                        if (this.listener.adapter.getItemCount() == BackgroundsActivity.this.totalCount) {
                            BackgroundsActivity.selectedIndex = this.listener.position;
                        } else {
                            if (this.listener.position < BackgroundsActivity.this.firstAdSlot) {
                                BackgroundsActivity.selectedIndex = this.listener.position;
                            } else if (this.listener.position < BackgroundsActivity.this.secondAdSlot) {
                                BackgroundsActivity.selectedIndex = this.listener.position - 1;
                            } else {
                                BackgroundsActivity.selectedIndex = this.listener.position - 2;
                            }
                        }

                        // Navigation runs in the callback handed to showInterstitial, so
                        // MainActivity opens only when AdsManager calls it back.
                        PhotoBubbleApplication.getInstance().getAdsManager().showInterstitial(() -> {
                            this.startMainActivity();
                        },1);

                    } else {
                        if (this.listener.adapter.getItemCount() == BackgroundsActivity.this.totalCount) {
                            BackgroundsActivity.selectedIndex = this.listener.position;
                        } else {
                            if (this.listener.position < BackgroundsActivity.this.firstAdSlot) {
                                BackgroundsActivity.selectedIndex = this.listener.position;
                            } else if (this.listener.position < BackgroundsActivity.this.secondAdSlot) {
                                BackgroundsActivity.selectedIndex = this.listener.position - 1;
                            } else {
                                BackgroundsActivity.selectedIndex = this.listener.position - 2;
                            }
                        }
                        // Cleared before the interstitial, so a later tap takes the MainActivity
                        // branch.
                        selectionPending = false;
                        PhotoBubbleApplication.getInstance().getAdsManager().showInterstitial(() -> {
                            this.finishWithResult();
                        },1);

                    }

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out also reports success, with an empty intent.
        setResult(RESULT_OK, new Intent());
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.background);
        setTitle("Select Backgrounds");
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);

            //set Background drawable for actionbar
            supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#06720a")));
        }

        // Shared by every ad container: full width and 250 dp tall, converted with dpToPx.
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(250f, getApplicationContext()));

        itemLayoutParams.setMargins(30,30,30,30);
        RecyclerView recyclerView = findViewById(R.id.theme);
        // items starts as the 14 drawable ids in frameIds order, so before any slot is inserted
        // each position equals its background index.
        totalCount = frameIds.length;
        Collections.addAll(items, frameIds);

        // The cached ad is read only here, once per creation of this screen.
        NativeAdHolder adHolder = PhotoBubbleApplication.getInstance().getAdsManager().getNativeAdHolder();
        if (adHolder != null) {
            cachedAd = adHolder.getNativeAd();
        }

        if (NetworkChecker.isNetworkAvailable(this)) {
            recyclerView.setHasFixedSize(true);
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Ad positions (type 1) take both columns as a full row. Images take one column. Offline
        // at startup there are none until the network comes back.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 1 spans both columns and type 0 spans one; this call can itself insert the
                // ad slots, as getItemViewType does.
                int itemViewType = BackgroundsActivity.this.adapter.getItemViewType(position);
                if (itemViewType != 0) {
                    return itemViewType != 1 ? -1 : 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new BackgroundAdapter();
        recyclerView.setAdapter(adapter);

        // A cached ad shows at once in both slots while fresh ads are requested for each; without
        // one, the -1 placeholders wait. Offline with no cached ad nothing is inserted, and
        // getItemViewType adds the slots if the network returns.
        if (cachedAd != null || NetworkChecker.isNetworkAvailable(this)) {
            items.add(firstAdSlot, -1);
            items.add(secondAdSlot, -1);
            placeCachedAd(firstAdSlot);
            placeCachedAd(secondAdSlot);
            loadAdSlot(firstAdSlot);
            loadAdSlot(secondAdSlot);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        // Half the screen width per column, with height at a 640:1024 ratio: a 1080 px wide screen
        // gives 540 px columns and 540 * 1024 / 640 = 864 px cells.
        this.columnWidth = getResources().getDisplayMetrics().widthPixels / 2;
        this.itemHeight = (int) (this.columnWidth * 1024 / 640.0f);
    }

    /**
     * The ads loaded for this screen are destroyed; the cached one belongs to AdsManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Object item : items) {
            // The identity check keeps the cached ad alive; placeholders and drawable ids are not
            // NativeAd and are skipped.
            if (item instanceof NativeAd && item != cachedAd) {
                ((NativeAd) item).destroy();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow goes through onBackPressed, so it sets the same result and exit animation
        // as the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    private class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView themeImage;

        ImageViewHolder(View view) {
            super(view);
            this.themeImage = view.findViewById(R.id.themenum);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Container that every bind clears and refills with a newly inflated ad layout.
         */
        private FrameLayout adContainer;

        public AdViewHolder(View view) {
            super(view);
            this.adContainer = view.findViewById(R.id.popup_adplaceholder);
        }
    }
}
