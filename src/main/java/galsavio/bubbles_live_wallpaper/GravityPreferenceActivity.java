/*
 * Settings screen for the wallpaper. It loads preferences from XML, keeps list-preference
 * summaries in step through a shared-preference listener, shows or hides the flow options and the
 * gallery entry, and keeps the flow and gravity checkboxes opposite. A chosen picture comes either
 * from the camera (request 5, written to tempPhotoFile) or from the gallery (request 4, copied
 * into tempPhotoFile), and both go to CropImage (request 6). The crop result sets the wallpaper's
 * profile image and stores paths in preferences. A native ad is shown from a cached holder or
 * loaded when the network is up.
 */
package galsavio.bubbles_live_wallpaper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import network.NetworkChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GravityPreferenceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	SharedPreferences prefs;
	SharedPreferences.Editor prefEditor;
	
	/**
	 * Static, so the chosen image path stays visible outside this activity. It is set from
	 * preferences at creation and after a crop.
	 */
	public static String imagePath;

	/**
	 * Order matters: the dialog handlers treat index 0 as the camera and any other index as the
	 * gallery.
	 */
	final String [] items = new String [] {"Take from camera", "Select from gallery"};
	private File tempPhotoFile;
	/**
	 * Copies in 1024-byte chunks until read returns -1. Only count bytes are written, since the
	 * last chunk is usually partial. Neither stream is closed here; the caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		final int BUFFER_SIZE = 1024;

		byte[] buffer = new byte[BUFFER_SIZE];

		while (true) {
			int count = input.read(buffer);
			if (count == -1) {
				break;
			}

			output.write(buffer, 0, count);
		}
	}
	
	/**
	 * The ad is kept in pendingNativeAd, which attachAdView uses when no cached nativeAd exists.
	 * Any exception while inflating or attaching is only printed.
	 */
	private void showNativeAd(RelativeLayout relativeLayout, NativeAd nativeAd) {
		try{
		// An ad that arrives after the activity started finishing or being recreated is handed to
		// destroy() and never attached.
		if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
			nativeAd.destroy();
			return;
		}
		pendingNativeAd=nativeAd;
		adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
		nativeAdView = adView.findViewById(R.id.ad);
		attachAdView(adView,relativeLayout);
		}
		catch(Exception e){e.printStackTrace();}
	}
	private NativeAd pendingNativeAd;
	private NativeAdView nativeAdView;
	private View adView;
	
	/**
	 * Writes the bitmap into the app-private "imageDir" directory and returns the directory path,
	 * not the file path. A failed write is only printed and the path is still returned.
	 */
	private String saveProfileBitmap(Bitmap bitmap) {
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File file = new File(directory, "profile.jpg");
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return directory.getAbsolutePath();
	}

	/**
	 * Values "0" to "8" pick a name. Any other value leaves the name empty, so the summary ends
	 * with ": ".
	 */
	private void setBackgroundSummary(final String value) {
		String backgroundName = "";
		switch (value) {
		case "0": backgroundName = getString(R.string.background_1); break;
		case "1": backgroundName = getString(R.string.background_2); break;
		case "2": backgroundName = getString(R.string.background_3); break;
		case "3": backgroundName = getString(R.string.background_4); break;
		case "4": backgroundName = getString(R.string.background_5); break;
		case "5": backgroundName = getString(R.string.background_6); break;
		case "6": backgroundName = getString(R.string.background_7); break;
		case "7": backgroundName = getString(R.string.background_8); break;
		case "8": backgroundName = getString(R.string.background_9); break;
		}
		backgroundPref.setSummary(getString(R.string.backgrounds_summary_prefix)
				+ ": " + backgroundName);
	}

	/**
	 * Only "0" and "1" are matched exactly; any other value, including an unexpected one, shows
	 * the large label.
	 */
	private void setQuantitySummary(final String value) {
		String quantityName = "";
		switch (value) {
		case "0": quantityName = getString(R.string.few); break;
		case "1": quantityName = getString(R.string.middle); break;
		default: quantityName = getString(R.string.large); break;
		}
		quantityPref.setSummary(getString(R.string.quantity_summary_prefix)
				+ ": " + quantityName);
	}

	/**
	 * "0" to "5" pick a name and every other value falls back to the seventh bubble name.
	 */
	private void setBubbleSummary(final String value) {
		String bubbleName = "";
		switch (value) {
		case "0": bubbleName = getString(R.string.bubble_1); break;
		case "1": bubbleName = getString(R.string.bubble_2); break;
		case "2": bubbleName = getString(R.string.bubble_3); break;
		case "3": bubbleName = getString(R.string.bubble_4); break;
		case "4": bubbleName = getString(R.string.bubble_5); break;
		case "5": bubbleName = getString(R.string.bubble_6); break;
		default: bubbleName = getString(R.string.bubble_7); break;
		}
		bubblePref.setSummary(getString(R.string.bubbles_summary_prefix)
				+ ": " + bubbleName);
	}

	/**
	 * Unmatched values leave the name empty.
	 */
	private void setDirectionSummary(final String value) {
		String directionName = "";
		switch (value) {
		case "0": directionName = getString(R.string.Upword); break;
		case "1": directionName = getString(R.string.Downword); break;
		}
		directionPref.setSummary(getString(R.string.direction_summary_prefix)
				+ ": " + directionName);
	}

	/**
	 * Values "0" to "3" map to large, medium, small and random. Other values leave the name empty.
	 */
	private void setSizeSummary(final String value) {
		String sizeName = "";
		switch (value) {
		case "0": sizeName = getString(R.string.Large); break;
		case "1": sizeName = getString(R.string.Medium); break;
		case "2": sizeName = getString(R.string.Small); break;
		case "3": sizeName = getString(R.string.Random); break;
		}
		sizePref.setSummary(getString(R.string.size_summary_prefix) + ": "
				+ sizeName);
	}
	
	/**
	 * The chooser is titled with the activity title, and the text is the prefix joined directly to
	 * the content.
	 */
	private void shareApp() {
		String shareTitle = getString(R.string.share_title);
		String shareText1 = getString(R.string.share_text_prefix);
		String shareText2 = getString(R.string.share_text_content);
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		String shareText = shareText1   + shareText2;
		
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	private MyImagePreference sharingPref;
	/**
	 * These are looked up by key in onCreate and used by the summary setters and the change
	 * listener, so they must be set before any preference change arrives.
	 */
	private ListPreference bubblePref, backgroundPref, quantityPref;
	private ListPreference directionPref, sizePref;
	private PreferenceCategory flowCategory, imageCategory;
	private CheckBoxPreference flowPref, gravityPref, soundPref, burstPref;
	private Preference galleryPref;
	/**
	 * nativeAd comes from the ads manager's cached holder, while pendingNativeAd comes from an
	 * on-demand load.
	 */
	private NativeAd nativeAd;
	private NativeAdHolder adHolder;
	/**
	 * The cached ad is preferred over a freshly loaded one. All children of the container are
	 * removed first, so only one ad view is ever shown.
	 */
	private void attachAdView(View adView, RelativeLayout relativeLayout) {
		try{
		if (nativeAd != null) {
			PhotoBubbleApplication.getInstance().getAdsManager().populateNativeAdView(nativeAd, nativeAdView);
		}else{PhotoBubbleApplication.getInstance().getAdsManager().populateNativeAdView(pendingNativeAd, nativeAdView);}

		relativeLayout.removeAllViews();
		relativeLayout.addView(adView);
		relativeLayout.invalidate();
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * CropImage reads the temp file path and the size extras: a 2:2 aspect, so a square, with
	 * 320x320 output. The falling-leaves list is cleared before launch, and any failure there is
	 * only printed. The result arrives as request 6.
	 */
	private void startCrop() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", tempPhotoFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		try{
		LeafFallingService.fallingLeaves.clear();}
		catch(Exception e){e.printStackTrace();}
		startActivityForResult(intent, 6);
	}

	public void showImageSourceDialog(){
		   ArrayAdapter<String> adapter  = new ArrayAdapter<>(this, android.R.layout.select_dialog_item,items);

		   AlertDialog.Builder builder   = new AlertDialog.Builder(this);



		   builder.setTitle("Select Image");

		   // For the camera, a FileProvider content Uri is used on API levels above LOLLIPOP_MR1,
		   // with the authority from R.string.provider; older devices get a plain file Uri. The
		   // capture app writes straight to tempPhotoFile. If no camera app exists, this is only
		   // logged.
		   builder.setAdapter( adapter, (dialog, item) -> {
			   if (item == 0) {
				   Intent intent = new Intent(
						   MediaStore.ACTION_IMAGE_CAPTURE);
				   try {
					   Uri imageCaptureUri;
					   if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
						   imageCaptureUri = FileProvider.getUriForFile(
							   GravityPreferenceActivity.this,
								   getString(R.string.provider),
							   tempPhotoFile);

					   } else {
						   imageCaptureUri = Uri.fromFile(tempPhotoFile);

					   }

					   intent.putExtra(MediaStore.EXTRA_OUTPUT,
							   imageCaptureUri);
					   intent.putExtra("return-data", true);

					   startActivityForResult(intent, 5);
				   } catch (ActivityNotFoundException e) {
					   Log.d("MainActivity", "cannot take picture", e);

				   }

			   } else {
				   Intent intent = new Intent(Intent.ACTION_PICK);
				   intent.setType("image/*");

				   startActivityForResult(intent, 4);
			   }
		   });
			builder.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results of all three requests are ignored, so nothing changes on the
		// screen or in preferences.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 4:
			// The picked content is copied into tempPhotoFile so the crop screen always works on
			// the same file. If the open or the copy fails, it is logged and no crop starts.
			try (InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						tempPhotoFile)) {
				copyStream(inputStream, fileOutputStream);
				startCrop();
			} catch (Exception e) {
				Log.e("MainActivity", "Error while creating temp file", e);
			}
			break;

		case 5:
			// The camera has already written to tempPhotoFile through EXTRA_OUTPUT, so the crop
			// can start at once.
			startCrop();
			break;

		case 6:
			// A missing image-path extra aborts. Otherwise the image is decoded from
			// tempPhotoFile, the file given to the crop screen. "image" stores the private
			// directory and "img_path" stores the temp file path that onCreate reloads.
			String path = data.getStringExtra("image-path");
			if (path == null) {
				return;
			}
			 Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath()); 
			 LeafFallingService.profileImage = bitmap;
			 imagePath = tempPhotoFile.getPath();
			String imageDir = saveProfileBitmap(bitmap);
			prefEditor = prefs.edit();
			prefEditor.putString("image", imageDir);
			prefEditor.putString("img_path", imagePath);
			prefEditor.apply();
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Preferences are added before the content view is set, and findPreference below depends
		// on that.
		addPreferencesFromResource(R.xml.prefs);
		setContentView(R.layout.preference_main);
		RelativeLayout relativeLayout = findViewById(R.id.ad_lay);
		adHolder = PhotoBubbleApplication.getInstance().getAdsManager().getNativeAdHolder();
		 // The cached ad is shown at once. Without one, a load is started only when the network is
		 // available, and the container is hidden when it is not.
		 if(adHolder!=null){
		 nativeAd = adHolder.getNativeAd(); }
		if (nativeAd != null) {
			if(relativeLayout.getVisibility() == View.GONE) {
		    	 relativeLayout.setVisibility(View.VISIBLE);
		    }
			adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
			nativeAdView = adView.findViewById(R.id.ad);
			attachAdView(adView, relativeLayout);

		} else {


			if(NetworkChecker.isNetworkAvailable(getApplicationContext())) {
				if(relativeLayout.getVisibility() == View.GONE) {
					relativeLayout.setVisibility(View.VISIBLE);
				}
				String adUnitId = getString(R.string.common_native_id);
				PhotoBubbleApplication.getInstance().getAdsManager().loadNativeAdFor(adUnitId, loadedAd -> showNativeAd(relativeLayout, loadedAd));

			} else {
				relativeLayout.setVisibility(View.GONE);
			}

				}
		
		final ListView listView = this.getListView().findViewById(android.R.id.list);

		// Get the shared preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Register listener for changes on Sharedpreferences
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		bubblePref = (ListPreference) findPreference("bubble");
		backgroundPref = (ListPreference) findPreference("background");
		quantityPref = (ListPreference) findPreference("quantity");

		// The defaults given here are used only for the initial summaries when nothing is stored
		// yet.
		setBubbleSummary(prefs.getString("bubble", "0"));
		setQuantitySummary(prefs.getString("quantity", "1"));
		setBackgroundSummary(prefs.getString("background", "0"));
		
		sharingPref = (MyImagePreference) findPreference("sharing");	
		sharingPref.setOnPreferenceClickListener(this);
		sharingPref.labelText = getResources().getString(R.string.paper_share_to);
		sharingPref.iconResId = R.drawable.share;
		
		flowPref = (CheckBoxPreference) findPreference("flow");
		gravityPref = (CheckBoxPreference) findPreference("gravity");
		directionPref = (ListPreference) findPreference("direction");
		sizePref = (ListPreference) findPreference("size");
		flowCategory = (PreferenceCategory) findPreference("cate1");
		imageCategory = (PreferenceCategory) findPreference("cate3");
		burstPref = (CheckBoxPreference) findPreference("burst");
		galleryPref = findPreference("gallery");
		soundPref = (CheckBoxPreference) findPreference("sound");
		

		setDirectionSummary(prefs.getString("direction", "0"));
		setSizeSummary(prefs.getString("size", "3"));
		
		 FrameLayout frameLayout = findViewById(R.id.content_frame);
		 
		 LinearLayout linear = findViewById(R.id.main_layout);
		 // After the first layout, the frame holding the list is resized to fit all the rows.
		 linear.getViewTreeObserver().addOnGlobalLayoutListener(new ListHeightFitter(this, listView, frameLayout, linear));

		// One fixed temp file serves as the camera target, the gallery copy and the crop input.
		tempPhotoFile = new File(AppStorage.getStoragePath(getApplicationContext())
				+ "/Photo Bubbles Live Wallpaper/temp_photo.jpg");
		
		// When "select" is on, the profile image is reloaded from the stored img_path and the
		// gallery entry is shown.
		if (prefs.getBoolean("select", false)) {
			 LeafFallingService.profileImage =  BitmapFactory.decodeFile(prefs.getString( "img_path",  null));
			 imagePath = prefs.getString( "img_path",  null);
			imageCategory.addPreference(galleryPref);
		} else
			imageCategory.removePreference(galleryPref);
		
		// The flow-only options appear only while flow is on, and the two checkboxes are forced to
		// opposite states.
		if (prefs.getBoolean("flow", false)) {
			flowCategory.addPreference(directionPref);
			flowCategory.addPreference(burstPref);
			flowCategory.addPreference(soundPref);
			flowCategory.addPreference(sizePref);
			if (flowPref.isChecked()) gravityPref.setChecked(false);
			else gravityPref.setChecked(true); 
		}else {
		flowCategory.removePreference(directionPref);
		flowCategory.removePreference(burstPref);
		flowCategory.removePreference(soundPref);
		flowCategory.removePreference(sizePref);
		}
		if (prefs.getBoolean("gravity", false)) {
			if (gravityPref.isChecked()) flowPref.setChecked(false);
			else flowPref.setChecked(true); 
		}
		
    	// Returning false leaves default click handling in place after the dialog opens.
    	galleryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	showImageSourceDialog();
                return false;
            }
        });

    	 // setMusicVolume replaces this manager with one from LeafFallingService.appContext.
    	 audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
         setMusicVolume();
		
	}

    /**
     * Sets music volume to 70% of the maximum, truncated. A maximum of 15 gives 0.15 * 70 = 10.5,
     * so level 10 is set. Any exception, including an unset appContext, is only printed.
     */
    public void setMusicVolume() {

    	try{
        audioManager = (AudioManager) LeafFallingService.appContext.getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / 100;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (volume * 70), 0);
    	}catch( Exception e){

    		e.printStackTrace();
    	}
    }

	private AudioManager audioManager;
	/**
	 * The listener is unregistered so no summary updates run on a destroyed screen. nativeAd is
	 * only dropped, while nativeAdView and pendingNativeAd are destroyed first.
	 */
	@Override
	protected void onDestroy() {
		// Unregister listener for changes on Sharedpreferences
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == sharingPref){					
			shareApp();
		}
		else{	

			ArrayAdapter<String> adapter  = new ArrayAdapter<>(this, android.R.layout.select_dialog_item,items);

			AlertDialog.Builder builder   = new AlertDialog.Builder(this);
		 
			 

			   builder.setTitle("Select Image");

			   builder.setAdapter( adapter, (dialog, item) -> {
				   if (item == 0) {
					   Intent intent = new Intent(
							   MediaStore.ACTION_IMAGE_CAPTURE);
					   try {
						   Uri imageCaptureUri;
						   if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
							   imageCaptureUri = FileProvider.getUriForFile(
								   GravityPreferenceActivity.this,
									 getString(R.string.provider),
									   tempPhotoFile);

						   } else {
							   imageCaptureUri = Uri.fromFile(tempPhotoFile);

						   }

						   intent.putExtra(MediaStore.EXTRA_OUTPUT,
								   imageCaptureUri);
						   intent.putExtra("return-data", true);

						   startActivityForResult(intent, 5);

					   } catch (ActivityNotFoundException e) {
						   Log.d("MainActivity", "cannot take picture", e);

					   }

				   } else {
					   Intent intent = new Intent(Intent.ACTION_PICK);
					   intent.setType("image/*");

					   startActivityForResult(intent, 4);

				   }
			   });
			builder.create().show();
		
		}
		return false;
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		switch (key) {
		case "background":
			setBackgroundSummary(backgroundPref.getValue());
			break;
		case "bubble":
			setBubbleSummary(bubblePref.getValue());
			break;
		case "quantity":
			setQuantitySummary(quantityPref.getValue());
			break;
		case "direction":
			setDirectionSummary(directionPref.getValue());
			break; 
		case "size":
			setSizeSummary(sizePref.getValue());
			break;
		case "select": 
			if (prefs.getBoolean("select", false)) {
				imageCategory.addPreference(galleryPref);
			} else
				imageCategory.removePreference(galleryPref);
			break;	
	    	// Flow and gravity flip each other until they settle. Checking flow unchecks gravity.
	    	// That fires "gravity", which calls flowPref.setChecked(true); flow is already true,
	    	// so nothing more is stored and the chain stops.
	    	case "flow":
	    		if (flowPref.isChecked()) gravityPref.setChecked(false);
	    		else gravityPref.setChecked(true); 
	    			
	    		if (prefs.getBoolean("flow", false)) {
	    			flowCategory.addPreference(directionPref);
	    			flowCategory.addPreference(burstPref);
	    			flowCategory.addPreference(soundPref);
	    			flowCategory.addPreference(sizePref);
	    		} else { 
					flowCategory.removePreference(directionPref);
	    			flowCategory.removePreference(burstPref); 
	    			flowCategory.removePreference(soundPref);
	    			flowCategory.removePreference(sizePref);}
			break;
	    	case "gravity":
	    		if (gravityPref.isChecked()) flowPref.setChecked(false);
	    		else flowPref.setChecked(true); 
			
	    			break;

	}
	}
}
