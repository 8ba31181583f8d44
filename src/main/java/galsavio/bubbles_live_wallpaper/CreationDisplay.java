/*
 * Finds the user's saved wallpaper images in the device's media store and shows them in a
 * two-column grid, with an optional banner ad above it. onCreate queries two named image buckets,
 * keeps only files whose display name ends in "frames.jpg", and fills mediaItems, which the
 * adapter, the click listener and onActivityResult all share. Tapping a cell opens MyShareActivity
 * with request code 76 and the cell's index; a successful result removes that index from
 * mediaItems and refreshes the grid. The banner is requested only when the launching intent asks
 * for it and consent allows ads.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

import media.MediaObject;
import util.MediaOrder;

// Display user created wallpaper
public class CreationDisplay extends AppCompatActivity {
    
	/**
	 * Package-visible so BannerAdListener can read the container and banner when this activity is
	 * passed to it.
	 */
	FrameLayout adContainer;
	AdView adView;
	
    /**
     * List indexes here must match grid positions, because delete_pos carries a grid position back
     * as a list index.
     */
    private final ArrayList<MediaObject> mediaItems = new ArrayList<>();
    private GridView gridView;
    private ImageButton noImageButton;
    private ImageAdapter gridAdapter;
    private int selectedPosition;
    
	/**
	 * Runs after the container is posted; with no banner size from the ads manager, the container
	 * is hidden instead.
	 */
	private void loadBannerAd() {
		AdSize adSize = PhotoBubbleApplication.getInstance().getAdsManager().getBannerSize();
		if (adSize != null) {
			// The cast requires the container's parent to be a LinearLayout; its height is set to
			// the banner's pixel height before the ad arrives.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
			layoutParams.height = adSize.getHeightInPixels(getApplicationContext());
			adContainer.setLayoutParams(layoutParams);
			adView = new AdView(getApplicationContext());
			adView.setAdUnitId(getString(R.string.banner_id));
			adView.setAdSize(adSize);
			// The listener adds adView to the container and slides it in only once the ad has
			// loaded.
			adView.setAdListener(new BannerAdListener(this));
			AdRequest adRequest = new AdRequest.Builder() 
					.build();
			adView.loadAd(adRequest);
		} else {
			adContainer.setVisibility(View.GONE);
		}
	}

    // called when a wallpaper is deleted, screen is refreshed and if there are no wallpapers
    // in the list then show default image
    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 76 matches the request code used when a grid cell is clicked.
        if (requestCode == 76 && resultCode == RESULT_OK) {
            final int position = data.getIntExtra("delete_pos", 0);
            // Removing by index shifts later items down, so positions stay in step with the grid
            // after notifyDataSetChanged.
            mediaItems.remove(position);
            gridAdapter.notifyDataSetChanged();
            
            // Once the last wallpaper is removed, the placeholder button replaces the empty grid.
            if (mediaItems.size() == 0) {
                noImageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // show transition animation when going back
    @Override public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @SuppressWarnings("deprecation")
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_display);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Creations");

        Bundle extras = getIntent().getExtras();
        // With no extras, or no showBannerAd flag, the ad stays off.
        boolean showBannerAd = false;
        if (extras != null) {
            showBannerAd = extras.getBoolean("showBannerAd", false);
        }

        noImageButton = findViewById(R.id.noImage);
        gridView = findViewById(R.id.gridview);

        adContainer = findViewById(R.id.ad_view_container);
        if (showBannerAd && PhotoBubbleApplication.getInstance().getConsentManager().canRequestAds())  {
			// Posting defers the load until the view's message queue runs it, after onCreate has
			// returned.
			adContainer.post(this::loadBannerAd);
        } else {
        	adContainer.setVisibility(View.GONE);
        }

        try {
            String[] selectionArgs = {
                    "Photo Bubbles Live Wallpaper NL",
                    "Photo Bubbles Live Wallpaper" };
            String[] projection = new String[]{
                    ImageColumns._ID,
                    ImageColumns.DISPLAY_NAME,
            };

			// The selection matches either bucket name, and rows come newest first by date taken.
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?" + " OR " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? ", selectionArgs, "datetaken DESC");
            
            if (cursor != null) {
                Uri uri;
                mediaItems.clear();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(cursor.getColumnIndex(ImageColumns.DISPLAY_NAME));
                    // Other images in the same buckets are skipped; only names ending in
                    // "frames.jpg" are listed.
                    if(name.endsWith("frames.jpg")) {
                        long id =  cursor.getLong(cursor
                                .getColumnIndexOrThrow(ImageColumns._ID));
                        // The content URI is built from the row id, and its string form is stored
                        // in the MediaObject.
                        uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        // Create MediaObject for each media found.
                        MediaObject mo = new MediaObject();
                        mo.setUri(uri.toString());
                        mo.setName(name);
                        mo.setId(id);
                        mediaItems.add(mo);
                    }
                }
                cursor.close();
            }
            
            if (mediaItems.size() > 0) {
                // Newest-first is the default order; MediaOrder can flip the list to oldest first.
                if(MediaOrder.shouldReverse()) {
    				Collections.reverse(mediaItems);
    			}
                noImageButton.setVisibility(View.GONE);
                
                // The adapter is created only when there are items, so the placeholder shows
                // otherwise.
                gridAdapter = new ImageAdapter(this);
                gridView.setAdapter(gridAdapter);
                
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
						selectedPosition = position;
						Intent in = new Intent(CreationDisplay.this, MyShareActivity.class);
                        in.putExtra("media_object", mediaItems.get(position));
                        
                        in.putExtra("isfrom", true);
                        // The position is echoed back in the result so onActivityResult knows
                        // which item to remove.
                        in.putExtra("delete_pos", position);
                        startActivityForResult(in,
                                76);
                    }
                });
            } else {
                noImageButton.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the home button in the action bar acts like the back button
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home item is handled here; everything else goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    // custom adapter, binds and creates views for each wallpaper available to the user
    class ImageAdapter extends BaseAdapter {
        int itemWidth;
        int itemHeight;
        private Context context;

        ImageAdapter(final Context c) {
            context = c;
            // Each cell takes half the screen width, giving two columns.
            itemWidth = context.getResources().getDisplayMetrics().widthPixels / 2;

            // Height keeps a 640:1024 aspect; on a 1080-pixel-wide screen, width 540 gives height
            // 540 × 1024 / 640 = 864.
            itemHeight = (int) ((itemWidth * 1024) / 640F);
        }

        @Override public int getCount() {
            return mediaItems.size();
        }

        /**
         * Items are read straight from mediaItems by position, so getItem and getItemId return
         * placeholders.
         */
        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(final int position) {
            return 0;
        }

        @Override public View getView(final int position, final View convertView, final ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.gridview_with_dailogbox1, null);
            v.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));

            final ImageView imageView = v.findViewById(R.id.imageView1_gif);

            // Glide first shows a preview at a tenth of the size, then the full image, loaded from
            // the stored URI.
            Glide.with(getApplicationContext())
                    .load(Uri.parse(mediaItems.get(position).getUri()))
                    .thumbnail(0.1f)
                    .into(imageView);

            return v;
        }
    }
}
