/*
 * Shows one saved image, passed in as a media_object extra, and lets the user set it as the live
 * wallpaper, share it, go home, and either delete it or see a Save state, depending on the isfrom
 * extra. Every action button stores a numeric code in pendingAction and starts the shared click
 * animation, and the work itself runs when that animation ends. Deletion goes through a
 * confirmation dialog. When ImageSaver supplies a system request, deletion also passes through
 * onActivityResult before the list position is returned to the caller. A native ad is either taken
 * from the ads manager's holder or loaded on demand, and is then placed into the ad_lay container.
 */
package galsavio.bubbles_live_wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import imageutils.BitmapLoader;
import imageutils.ImageSaver;
import media.MediaObject;
import network.NetworkChecker;

public class MyShareActivity extends AppCompatActivity {

	/**
	 * Request code for the system delete request that the dialog's delete button starts;
	 * onActivityResult acts only on this code.
	 */
	private static final int WRITE_REQUEST_CODE = 10036;

	ImageButton homeButton;
	/**
	 * Ad taken from the ads manager's shared holder in onCreate; onDestroy only drops this
	 * reference and does not destroy it, unlike pendingNativeAd.
	 */
	private NativeAd nativeAd;
	ImageView facebookButton, whatsappButton, twitterButton, instagramButton, moreButton;
	private ImageButton deleteButton;
	private Dialog confirmDialog;
	private View adView;
	SharedPreferences prefs;
	/**
	 * Code of the action to run when clickAnimation ends: 1 wallpaper, 2 delete dialog, 3 home, 4
	 * to 7 share to one fixed app each, 8 system chooser. Each listener writes it just before
	 * starting the animation, so the value read holds the latest tap.
	 */
	private int pendingAction;
	/**
	 * Ad delivered by the on-demand load callback; this activity owns it and destroys it in
	 * onDestroy, or at once if it arrives after the activity stopped being usable.
	 */
	private NativeAd pendingNativeAd;
	private NativeAdView nativeAdView;
	/**
	 * List position from the delete_pos extra, sent back unchanged in the result intent after a
	 * deletion.
	 */
	private int deletePosition;
	private TextView loadingText;
	private Animation clickAnimation;
	private Uri imageUri;
	private MediaObject mediaObject;
    /**
     * True when the isfrom extra is set, which gives the Delete mode; otherwise a blinking Save
     * icon is shown, and tapping it does nothing beyond the animation.
     */
    private boolean openedFromList = false;

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception becomes false; each app-specific share case checks this first and shows a toast
	 * instead.
	 */
	private boolean isPackageInstalled(String pkgName) {
		PackageManager packageManager = getPackageManager();
		try {
			packageManager.getPackageInfo(pkgName,
				PackageManager.GET_META_DATA
			);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Callback target for an ad loaded on demand. The ad is stored in pendingNativeAd before
	 * inflating, because attachAdView falls back to it when nativeAd is null, which is always the
	 * case on this path.
	 */
	private void showNativeAd(RelativeLayout adLay, NativeAd loadedAd) {
		try {
			// Check if activity is in a valid state
			if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
				loadedAd.destroy(); // Destroy ad if activity is not valid
				return;
			}
			
			pendingNativeAd = loadedAd;
			adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
			nativeAdView = adView.findViewById(R.id.ad);
			attachAdView(adView, adLay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as PNG to the fixed name wallpaper1.png, replacing the previous file. The
	 * "wall" key is updated only if writing finishes without an exception; returns whether it was.
	 */
	private boolean saveWallpaperBitmap(Bitmap bitmap) {
		try {
			// The folder is requested under the app storage path on every call; mkdirs simply
			// returns false when the folder already exists.
			File appDir = new File(AppStorage.getStoragePath(getApplicationContext()) + "/Photo Bubbles Live Wallpaper");
			appDir.mkdirs();
			File file = new File(appDir, "wallpaper1.png");
			// The same file name is reused on every save, so the path stored under the wall key
			// stays the same between saves.
			if (file.exists()) file.delete();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				// For lossless PNG the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("wall", file.getAbsolutePath());
				editor.apply();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fills the already inflated nativeAdView with nativeAd when present, else with
	 * pendingNativeAd, then makes adView the only child of adLay. Callers must set nativeAdView
	 * from adView first; any exception is only logged.
	 */
	private void attachAdView(View adView, RelativeLayout adLay) {
		try {
			if (nativeAd != null) {
				PhotoBubbleApplication.getInstance().getAdsManager().populateNativeAdView(nativeAd, nativeAdView);
			} else {
				PhotoBubbleApplication.getInstance().getAdsManager().populateNativeAdView(pendingNativeAd, nativeAdView);
			}
			adLay.removeAllViews();
			adLay.addView(adView);
			adLay.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WRITE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        final IntentSender sender = ImageSaver.createDeleteRequest(getApplicationContext(), mediaObject);
                        if (sender == null) {
                            try {
                                new FileDeleter(getApplicationContext(), imageUri.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The launching intent is reused as the result, so the caller gets
                            // back its own extras plus delete_pos.
                            Intent dataIntent =  getIntent();
                            dataIntent.putExtra("delete_pos", deletePosition);
                            setResult(Activity.RESULT_OK, dataIntent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                        
                }
                break;
        }
        
    }

	@Override
	public void onBackPressed() {
		// The slide transition is set before finishing so it applies to this back navigation.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		super.onBackPressed();
	}

	/**
	 * Sets up the screen in this order: the ad container, Save or Delete mode, the image from the
	 * extras, the confirmation dialog, the shared click animation with its dispatcher, then the
	 * button listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		loadingText = findViewById(R.id.loading_text);
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		Animation blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_new_alpha);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
		// isfrom defaults to false, which selects Save mode below.
		openedFromList = getIntent().getExtras().getBoolean("isfrom", false);
		deleteButton = findViewById(R.id.delete);
		final ImageButton setWallButton = findViewById(R.id.setwall);
		TextView text = findViewById(R.id.tv_app_name3);
		final View saveLay = findViewById(R.id.save_lay);
		homeButton = findViewById(R.id.home);
		final LinearLayout homeLay = findViewById(R.id.home_lay);
		final RelativeLayout adLay = findViewById(R.id.ad_lay);

		// Three cases: a ready ad from the shared holder is shown at once; with no ad but a
		// network connection, the container is made visible and showNativeAd runs when a new ad
		// arrives; offline, the container is hidden.
		NativeAdHolder adHolder = PhotoBubbleApplication.getInstance().getAdsManager().getNativeAdHolder();
		if(adHolder != null){
			nativeAd = adHolder.getNativeAd();
		}
		if (nativeAd != null) {
			if(adLay.getVisibility() == View.GONE){
				adLay.setVisibility(View.VISIBLE);
			}
			adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
			nativeAdView = adView.findViewById(R.id.ad);
			attachAdView(adView, adLay);
		} else {
            if (NetworkChecker.isConnected(getApplicationContext())) {
                if(adLay.getVisibility() == View.GONE){
                    adLay.setVisibility(View.VISIBLE);
                }
                PhotoBubbleApplication.getInstance().getAdsManager().loadNativeAdFor(getString(R.string.common_native_id), ad -> showNativeAd(adLay, ad));
            } else {
                adLay.setVisibility(View.GONE);
            }
		}

        // In Save mode the delete button is reused as a blinking save icon and the home row
        // replaces the save row; Delete mode is the reverse.
        if (!openedFromList) {
            text.setText("Save");
            deleteButton.setImageResource(R.drawable.ic_save);
            deleteButton.startAnimation(blinkAnimation);
            saveLay.setVisibility(View.GONE);
            homeLay.setVisibility(View.VISIBLE);
        } else {
            saveLay.setVisibility(View.VISIBLE);
            homeLay.setVisibility(View.GONE);
            text.setText("Delete");
            deleteButton.setImageResource(R.drawable.ic_delete1);
        }
       
		ImageView imageContent = findViewById(R.id.image_content);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mediaObject = extras.getParcelable("media_object");
			deletePosition = extras.getInt("delete_pos");
		}
		// Without a media_object the activity finishes, but finish() does not end onCreate, so the
		// steps below still run with imageUri left null.
		if (mediaObject != null) {
			imageUri = Uri.parse(mediaObject.getUri());
			imageContent.setImageURI(imageUri);
		} else {
			finish();
		}
		// One dialog is built per activity and reused for every delete confirmation; onDestroy
		// dismisses it.
		confirmDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog, null);
		confirmDialog.setContentView(view);
		confirmDialog.setCancelable(true);
		if (confirmDialog.getWindow() != null) {
			confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			confirmDialog.getWindow().setGravity(Gravity.CENTER);
		}
		Button cancelBtn = view.findViewById(R.id.no);
		Button deleteBtn = view.findViewById(R.id.yes);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null IntentSender means FileDeleter is run directly, the position is returned
				// and the screen closes. A non-null sender is launched for a result and completed
				// in onActivityResult.
				final IntentSender sender = ImageSaver.createDeleteRequest(getApplicationContext(), mediaObject);
				if (sender == null) {
					try {
						new FileDeleter(getApplicationContext(), imageUri.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent dataIntent =  getIntent();
					dataIntent.putExtra("delete_pos", deletePosition);
					setResult(Activity.RESULT_OK, dataIntent);
					finish();
				} else {
					try {
						startIntentSenderForResult(sender, WRITE_REQUEST_CODE, null, 0, 0, 0, null);
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}
				}
				// The dialog closes on both paths, including when sending the request throws.
				confirmDialog.cancel();
			}
		});
		// All action buttons share this one animation object, so its end callback is the single
		// dispatcher for pendingAction, and a tap takes effect only after the scale animation
		// finishes.
		clickAnimation.setAnimationListener(new Animation.AnimationListener(){
		@Override
		public void onAnimationEnd(Animation animation) {
			switch (pendingAction) {

				// Loads the image as a bitmap, writes it through saveWallpaperBitmap, clears the
				// imageee flag and opens the system live wallpaper preview for LeafFallingService.
				// A failed save is turned into an IOException so it reaches the same error toast
				// as a load failure.
				case 1:
					loadingText.setText("LOADING.....");
					loadingText.setVisibility(View.VISIBLE);
					try {
						Bitmap b = BitmapLoader.loadBitmap(getApplicationContext(), imageUri);
						if (!saveWallpaperBitmap(b)) {
							throw new IOException("wallpaper not saved");
						}
						Intent intent = new Intent();
						SharedPreferences.Editor editor= prefs.edit();
						editor.putBoolean("imageee", false);
						editor.apply();
						intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
						// The component is derived from the service class itself, so it follows
						// any rename of the class or its package.
						String packageName = LeafFallingService.class.getPackage().getName();
						String className = LeafFallingService.class.getCanonicalName();
						intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
						startActivityForResult(intent, 0);
					} catch(Exception e) {
						Toast.makeText(MyShareActivity.this, "Error setting Wallpaper", Toast.LENGTH_SHORT).show();
					} finally {
						// The loading text is hidden on both success and error.
						loadingText.setVisibility(View.INVISIBLE);
					}
					break;

				case 2:
					// Only in Delete mode does this tap open the dialog; in Save mode nothing
					// happens.
					if(openedFromList){
						confirmDialog.show();
					}
					break;

				case 3:
					// CLEAR_TOP together with SINGLE_TOP returns to an existing LauncherActivity
					// in the back stack and closes the activities above it, rather than stacking a
					// new one.
					Intent homeIntent = new Intent(getApplicationContext(), LauncherActivity.class);
					homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(homeIntent);
					break;

				case 4:
					if (isPackageInstalled("com.facebook.katana")) {
						try {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_STREAM, imageUri);
							intent.setType("image/*");
							intent.setPackage("com.facebook.katana");
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
					}
				break;
					
				case 5:
				if (isPackageInstalled("com.whatsapp")) {
					try {
						Intent sharingIntent = new Intent();
						sharingIntent.setAction(Intent.ACTION_SEND);
						sharingIntent.setPackage("com.whatsapp");
						sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						sharingIntent.setType("image/*");
						// Lets the receiving app read the image URI.
						sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(sharingIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
				}
				break;

				case 6:
				if (isPackageInstalled("com.twitter.android")) {
					Intent tweetIntent = new Intent(Intent.ACTION_SEND);
					tweetIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					tweetIntent.setType("image/*");
					tweetIntent.setPackage("com.twitter.android");
					startActivity(tweetIntent);
				} else {
					Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
				}
				break;

				case 7:
				if (isPackageInstalled("com.instagram.android")) {
					try {
						Intent share = new Intent();
						share.setAction(Intent.ACTION_SEND);
						share.setPackage("com.instagram.android");
						share.putExtra(Intent.EXTRA_STREAM, imageUri);
						share.setType("image/*");
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(share);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
				}
				break;

				case 8:
					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_STREAM, imageUri);
					share.setType("image/*");
					// setFlags replaces any earlier flags, leaving only NEW_TASK.
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(share, "Sending email..."));
				break;

			}
		}
		@Override
			public void onAnimationRepeat(Animation animation) {
			}
		@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		// Like the other action buttons, this one only records its code and starts clickAnimation;
		// the dispatcher above does the work.
		setWallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = 1;
				setWallButton.startAnimation(clickAnimation);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				pendingAction = 2;
				deleteButton.startAnimation(clickAnimation);
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = 3;
				homeButton.startAnimation(clickAnimation);
			}
		});
		// Asks the media scanner to index the displayed image's URI.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(imageUri);
		sendBroadcast(mediaScanIntent);
		facebookButton = findViewById(R.id.facebook);
		whatsappButton = findViewById(R.id.whatsapp);
		twitterButton = findViewById(R.id.twitter);
		instagramButton = findViewById(R.id.instagram);
		moreButton = findViewById(R.id.more);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				pendingAction = 4;
				facebookButton.startAnimation(clickAnimation);
			}
		});
		whatsappButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				pendingAction = 5;
				whatsappButton.startAnimation(clickAnimation);
			}
		});
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				pendingAction = 6;
				twitterButton.startAnimation(clickAnimation);
			}
		});
		instagramButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				pendingAction = 7;
				instagramButton.startAnimation(clickAnimation);
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				pendingAction = 8;
				moreButton.startAnimation(clickAnimation);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		// Clean up ad views to prevent memory leaks
		if (nativeAdView != null) {
			nativeAdView.destroy();
			nativeAdView = null;
		}
		if (nativeAd != null) {
			nativeAd = null;
		}
		if (pendingNativeAd != null) {
			pendingNativeAd.destroy();
			pendingNativeAd = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
