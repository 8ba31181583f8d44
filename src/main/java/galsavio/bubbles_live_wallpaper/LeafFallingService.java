/*
 * Runs a live wallpaper that draws, on each frame, a background (a decoded image file, a bundled
 * resource with parallax, or plain black), then a stream of falling sprites, optional physics
 * bodies and short-lived burst particles. The service itself only builds the inner engine. The
 * engine reads its settings from the default shared preferences in onCreate and keeps them current
 * through its preference listener. onSurfaceCreated measures the canvas, loads bitmaps sized to it
 * and posts handler message 0. Each drawFrame then reposts message 0 after 10 ms, so frames loop
 * until visibility is lost or the surface is destroyed, which remove pending messages.
 */
package galsavio.bubbles_live_wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import imageutils.BitmapLoader;
import physics.PhysicsWorld;
import physics.ScreenSize;
import physics.body.Attractor;

public class LeafFallingService extends WallpaperService {

	/**
	 * Holds the latest engine: each onCreateEngine call overwrites it and onDestroy clears it.
	 */
	private LiveEngine engine;
	/**
	 * Static sprite list that every engine constructor replaces with an empty list. drawFrame
	 * grows it, and most preference changes clear it so that new sprites pick up the new settings.
	 */
	static ArrayList<FallingLeaf> fallingLeaves;
	/**
	 * Set by setBubbleBitmap to "0", "1" or "2" to match the drawable chosen; any unrecognised
	 * preference value ends up as "2".
	 */
	public static String bubbleType;
	/**
	 * Decoded either from a full file path or from profile.jpg inside a directory; it is left
	 * unchanged when that file does not exist.
	 */
	public static Bitmap profileImage;
    public static boolean selectEnabled;
    public static boolean soundEnabled = true;
    /**
     * Reassigned by every engine constructor.
     */
    public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		// Each call builds a fresh engine and replaces the stored reference.
		engine = new LiveEngine();
		return engine;
	}

	@Override
	public void onDestroy() {
		engine = null;
		super.onDestroy();
	}

	/**
	 * One object handles the surface lifecycle, frame drawing, preference changes and gesture
	 * callbacks, so all of them share the fields below.
	 */
	private class LiveEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener,
			GestureDetector.OnGestureListener {

		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private GestureDetector gestureDetector;
        /**
         * Burst particles created when a sprite finishes in burst mode; drawParticles draws the
         * live ones and removes the dead ones.
         */
        private ArrayList<Particle> particles;
        /**
         * Caps how many sprites from the front of the list are updated, drawn and hit-tested, and
         * sets how many physics particles spawnBubbles adds. setQuantity maps "0" to 20, "1" to 30
         * and anything else to 50.
         */
        private int quantityCount = 20;
        private SharedPreferences prefs;
        /**
         * size comes from the "size" preference and is passed to each new sprite; frameCounter
         * paces sprite creation.
         */
        private int size, frameCounter;
        private boolean flipDirection = false, burstEnabled;
        private Bitmap bubbleBitmap, bubbleBitmap1, bubbleBitmap2, bubbleBitmap3, backgroundImage;
        /**
         * Stay at -1 until onSurfaceChanged reports the real surface size.
         */
        private int surfaceWidth = -1;
        private int surfaceHeight = -1;
        private boolean visible = true;
        private boolean flowEnabled = false, gravityEnabled = false;
        private String sizeValue, directionValue, quantityValue, bubbleTypeValue, backgroundType, backgroundPath, imagePath, wallPath;
        private boolean useCustomImage, backgroundLoaded;
        /**
         * alignX and alignY are fractions of the spare width and height used to place the file
         * background, so 0 pins it to the top-left. parallaxOffset is the launcher's horizontal
         * page offset.
         */
        private float downX, downY, alignX = 0, alignY = 0, touchX, touchY, parallaxOffset;
        /**
         * Pixel position of the file background, computed in decodeBackground.
         */
        private int offsetX = 0, offsetY = 0;
        private Bitmap backgroundBitmap;
        private Paint backgroundPaint = new Paint();

        /**
         * Decodes immediately, so backgroundBitmap always matches the path just stored. The
         * collection request comes before the new bitmap is allocated.
         */
        private void setBackgroundPath(String path) {
            this.backgroundPath = path;
            System.gc();
            decodeBackground();
        }

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0) {
					try {
						drawFrame();
					} catch (NullPointerException e) {
						drawFrame();
					}
				}
			}
		};

		/**
		 * Reads the full display size that computeScale uses and resets the shared sprite list.
		 */
		LiveEngine() {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            deviceWidth = displayMetrics.widthPixels;
            deviceHeight = displayMetrics.heightPixels;
			fallingLeaves = new ArrayList<>();
			appContext = getApplicationContext();
		}

		private final Runnable frameRunnable = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};

        /**
         * Full display size in pixels, unlike canvasWidth and canvasHeight, which come from the
         * surface.
         */
        private int deviceWidth;
        private final int deviceHeight;
        /*--------------------------/.............Framedraw................/----------------*/
		private void drawFrame() {
            // Wrapping at 10000, a multiple of 10, keeps the every-tenth-frame rhythm unbroken:
            // 9990 spawns, then 10000 resets to 0, which spawns again 10 frames later.
            if(++frameCounter >= 10000) frameCounter = 0;
            // On every tenth frame a sprite is added while the list holds 100 or fewer, so it
            // never exceeds 101. With at least 10 ms between frames, that is at most one sprite
            // per 100 ms.
            if(frameCounter%10==0) {
                if(fallingLeaves.size()<101) {
                    // The sprite captures the current bitmap, canvas size and size setting, so
                    // later changes reach only sprites created afterwards.
                    FallingLeaf fallingLeaf = new FallingLeaf(bubbleBitmap, canvasHeight, canvasWidth, size);
                    fallingLeaves.add(fallingLeaf);
                }
            }
            // Re-reads the "image" directory and reloads profile.jpg on every frame.
            imagePath = prefs.getString("image",null);
            loadProfileImage(imagePath);
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
                    try {
                                // If lockCanvas returns null, the later calls throw and are caught
                                // below, and the finally block posts nothing. The loop then waits
                                // for a new message from onVisibilityChanged or onSurfaceCreated.
                                c = holder.lockCanvas();
                                // The physics world advances once per frame whether or not gravity
                                // bodies are drawn.
                                PhysicsWorld.step();
                                drawBackground(c);
                                if (flowEnabled) {

                                    // Only the first count sprites are handled. For example,
                                    // quantityCount 30 with 101 sprites processes indices 0 to 29.
                                    int count = Math.min(quantityCount, fallingLeaves.size());
                                    for (int i = 0; i < count; i++) {
                                        try {
                                            FallingLeaf leaf = fallingLeaves.get(i);
                                            if (burstEnabled) {
                                                leaf.update(flipDirection);
                                                leaf.draw(c, this.paint, burstEnabled);
                                                // A sprite is removed only when it is both offscreen
                                                // and finished; every other sprite stays for the
                                                // next frame.
                                                if (!leaf.isOffscreen() || !leaf.finished) {
                                                    continue;
                                                }
                                                try {
                                                    // The finally block steps i back so that the sprite
                                                    // shifted into slot i is visited next; count stays
                                                    // as computed before the loop.
                                                    fallingLeaves.remove(i);
                                                    for (int j = 0; j < 15; j++) {
                                                        // Fifteen burst particles start at the sprite's
                                                        // position plus its offset.
                                                        particles.add(new Particle(leaf.getX() + leaf.offsetX, leaf.getY() + leaf.offsetY));
                                                    }
                                                    leaf.release();
                                                } catch (ArrayIndexOutOfBoundsException e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    --i;
                                                }
                                            } else {
                                                // Without burst, offscreen sprites are passed their
                                                // current position to keepInside instead of
                                                // advancing, and onscreen ones update normally.
                                                float oldX = leaf.getX();
                                                float oldY = leaf.getY();
                                                if (leaf.isOffscreen()) {
                                                    leaf.keepInside(oldX, oldY);
                                                } else {
                                                    leaf.update(flipDirection);
                                                }
                                                leaf.draw(c, this.paint, burstEnabled);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Physics bodies are drawn only in gravity mode, and dead ones are
                                // skipped.
                                if (gravityEnabled) {
                                    for (Attractor attractor : PhysicsWorld.attractors) {
                                        if (attractor.dead) continue;
                                        attractor.draw(c);
                                    }
                                    for (physics.body.Particle particle : PhysicsWorld.particles) {
                                        if (particle.dead) continue;
                                        particle.draw(c);
                                    }
                                }
                                // Burst particles are drawn on every frame, whether or not flow
                                // mode is on.
                                drawParticles(c);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                            finally{
                                if(c!=null){
                                    try{
                                        // The next frame is scheduled only after a successful
                                        // post, 10 ms later.
                                        holder.unlockCanvasAndPost(c);
                                        handler.sendEmptyMessageDelayed(0, 10);
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
        }

        /**
         * When useCustomImage is false, the image decoded from the wallpaper file path is drawn,
         * falling back to black when there is no path. When it is true, the resource background is
         * drawn with a parallax shift.
         */
        private void drawBackground(Canvas c) {
            if(!useCustomImage) {
                if(backgroundPath!=null) {
                if(backgroundBitmap==null) decodeBackground();
                }
                else
                {
                    c.drawColor(Color.BLACK);
                }
                // The first frame outside preview loads the "wall" path once; backgroundLoaded
                // then stays true so this is not repeated.
                if(!backgroundLoaded && !isPreview()) {
                    setBackgroundPath(wallPath);
                    decodeBackground();
                    backgroundLoaded = true;
                }

                if(backgroundBitmap!=null)
                {
                    // Rescales on every frame to the canvas height. For a 2000x1000 bitmap on a
                    // 1080x1920 canvas the scale is 1.92, giving 3840x1920; a bitmap already at
                    // canvas height keeps its size.
                    backgroundBitmap = scaleBackground(backgroundBitmap);
                    c.drawBitmap(backgroundBitmap,offsetX,offsetY,backgroundPaint);
                }
            } else {
                c.save();
                // Shifts left by the display width times the page offset; with a width of 1080 and
                // an xOffset of 0.5, the shift is 540 px.
                c.translate(-deviceWidth * parallaxOffset, 0);
                // The source is the whole image. The destination keeps the image width but
                // stretches its height to the canvas.
                Rect src = new Rect(0, 0, backgroundImage.getWidth(),
                        backgroundImage.getHeight());
                Rect dst = new Rect(0, 0, backgroundImage.getWidth(),
                        c.getHeight());
                c.drawBitmap(backgroundImage, src, dst, null);
                c.restore();
            }
        }

        private void drawParticles(Canvas c) {
            // Dead particles are removed in place, and i steps back so the next particle is not
            // skipped.
            for(int i = 0; i < particles.size(); i++){
                try {
                    Particle p = particles.get(i);
                    if(!p.dead) {
                        p.draw(c);
                    } else {
                        particles.remove(i);
                        --i;
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        /*-------------------/..............subFUnctions................/-------------------*/
        private void spawnBubbles() {

            // Clears the world, then adds quantityCount resting particles at random positions and
            // one attractor at the surface centre.
            PhysicsWorld.clear();
            // The base radius is the shorter surface side divided by 200, with a minimum of 2. On
            // 1080x1920 it is 5, giving radii from 5 up to just under 15. While the size is still
            // -1, it becomes 2.
            int size = ((surfaceHeight < surfaceWidth) ? surfaceHeight: surfaceWidth) / 200;
            if(size < 2) size = 2;
            for(int i = 0; i < quantityCount; i++){
                physics.body.Particle p = new physics.body.Particle(getApplicationContext(), bubbleBitmap);
                p.x = (int)(Math.random() * surfaceWidth);
                p.y = (int)(Math.random() * surfaceHeight);
                p.vx = 0.00f;
                p.vy = 0.00f;
                p.radius = size + (float)(Math.random() * 2.00 * size);
                PhysicsWorld.addParticle(p);
            }
            Attractor a = new Attractor();
            a.strength = 10;
            a.x = surfaceWidth / 2;
            a.y = surfaceHeight / 2;
            a.radius = 5;
            a.vx = 0;
            a.vy = 0;
            PhysicsWorld.addAttractor(a);

        }

        /**
         * Decodes at no more than the larger canvas side, then scales to canvas height and
         * recomputes the draw offsets. An OutOfMemoryError is printed and leaves backgroundBitmap
         * as it was last assigned.
         */
        private void decodeBackground() {
            if(backgroundPath!=null) {
                int maxSide = Math.max(canvasWidth, canvasHeight);
                try {
                    backgroundBitmap = BitmapLoader.decodeScaled(backgroundPath,maxSide);
                    if(backgroundBitmap!=null)
                    backgroundBitmap = scaleBackground(backgroundBitmap);
                    if(backgroundBitmap!=null)
                    {
                        // With alignX 0.5, a 1080 canvas and a 3840 bitmap, offsetX is -1380,
                        // which centres the image; the default of 0 gives 0.
                        offsetX = (int) (alignX * (canvasWidth - backgroundBitmap.getWidth()));
                        offsetY = (int) (alignY * (canvasHeight-backgroundBitmap.getHeight()));
                    }
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                }
            }
            else backgroundBitmap = null;
        }

        /**
         * Looks for profile.jpg inside the given directory and decodes it only if it exists.
         * try-with-resources closes the stream even if decoding fails.
         */
        private void loadProfileImage(String imagePath) {
            try {
                File file = new File(imagePath, "profile.jpg");
                if (file.exists()) {
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        profileImage = BitmapFactory.decodeStream(fileInputStream);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * The result is always exactly canvas height tall and at least canvas width wide. An
         * 800x1600 input on a 1080x1920 canvas scales to 960 wide, which is raised to 1080,
         * stretching it horizontally.
         */
        private Bitmap scaleBackground(Bitmap input) {
            int w = input.getWidth(), h = input.getHeight();
            double scale = canvasHeight/(double)h;
            int newWidth = (int) (w*scale);
            if(newWidth<canvasWidth) newWidth = canvasWidth;
            return Bitmap.createScaledBitmap(input, newWidth, canvasHeight, false);
        }
    /*---------------/...............onCreate................../--------------------*/
        int canvasHeight, canvasWidth;
        @Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
            prefs = PreferenceManager.getDefaultSharedPreferences(LeafFallingService.this);
            prefs.registerOnSharedPreferenceChangeListener(this);

            backgroundType = prefs.getString("background","0");
			bubbleTypeValue = prefs.getString("bubble","0");
            quantityValue = prefs.getString("quantity","1");
			flowEnabled = prefs.getBoolean("flow", true);
			gravityEnabled = prefs.getBoolean("gravity", false);
            directionValue = prefs.getString("direction","0");
            burstEnabled =  prefs.getBoolean("burst", true);
            selectEnabled = prefs.getBoolean("select", false);
            soundEnabled = prefs.getBoolean("sound", true);
            flipDirection = directionValue.equals("1");
            sizeValue = prefs.getString("size", "1");
            // Integer.parseInt throws on a value that is not a number.
            size = Integer.parseInt(sizeValue);
			gestureDetector = new GestureDetector(this);
            particles = new ArrayList<>();
            // Also keeps the bitmap in one of bubbleBitmap1 to bubbleBitmap3 so onSurfaceDestroyed
            // can recycle it; an unknown value leaves bubbleBitmap unset here. onSurfaceCreated
            // later decodes a fresh one through setBubbleBitmap.
            switch (bubbleTypeValue) {
                case "0":
                    bubbleBitmap = bubbleBitmap3 = BitmapFactory.decodeResource(getResources(),
                            R.drawable.water_bubble_3);
                    break;
                case "1":
                    bubbleBitmap = bubbleBitmap2 = BitmapFactory.decodeResource(getResources(),
                            R.drawable.water_bubble_2);
                    break;
                case "2":
                    bubbleBitmap = bubbleBitmap1 = BitmapFactory.decodeResource(getResources(),
                            R.drawable.water_bubble);
                    break;
            }
            // "img_path" holds a full file path. The fallback "image" holds a directory searched
            // for profile.jpg.
            imagePath = prefs.getString("img_path", null);
            if (imagePath != null) {
                profileImage = BitmapFactory.decodeFile(imagePath);
            } else {
                imagePath = prefs.getString("image", null);
                loadProfileImage(imagePath);
            }
            // "imageee" selects resource-background mode. The "wall" file path is read only when
            // it is false.
            useCustomImage = prefs.getBoolean("imageee", false);
            if(!useCustomImage) wallPath = prefs.getString("wall",null);
			setTouchEventsEnabled(true);
		}

    @Override
		public void onDestroy() {
			// Pending frames are dropped before the listener is unregistered and the engine is
			// torn down.
			handler.removeMessages(0);
			prefs = PreferenceManager
					.getDefaultSharedPreferences(LeafFallingService.this);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			System.gc();
			super.onDestroy();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
									 float xOffsetStep, float yOffsetStep, int xPixelOffset,
									 int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
            // Kept for drawBackground's parallax shift in resource-background mode.
            parallaxOffset = xOffset;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

			switch (key) {
				case "bubble":
                bubbleTypeValue = sharedPreferences.getString(key, "0");
                setBubbleBitmap(bubbleTypeValue);
                // Clearing the list makes every sprite from now on use the new bitmap.
                fallingLeaves.clear();
				break;
                case "quantity":
                quantityValue = sharedPreferences.getString(key,"1");
                setQuantity(quantityValue);
                break;
                case "background":
                backgroundType = sharedPreferences.getString(key,"0");
                // Reloads the resource background, stretched to the current canvas height.
                loadBackgroundBitmap(backgroundType);
                break;
				case "sound":
					soundEnabled = sharedPreferences.getBoolean(key, true);
                fallingLeaves.clear();
					break;
				case "flow":
				flowEnabled = sharedPreferences.getBoolean(key, true);
                if(flowEnabled) {
                    fallingLeaves.clear();
                }
				break;
				case "gravity":
				gravityEnabled = sharedPreferences.getBoolean(key, true);
                if(gravityEnabled) {
                    fallingLeaves.clear();
                }
				break;
                case "size":
                // The default here is "3", while onCreate uses "1".
                sizeValue = sharedPreferences.getString(key,"3");
                size = Integer.parseInt(sizeValue);
                fallingLeaves.clear();
				break;
                case "direction":
                directionValue = sharedPreferences.getString(key,"1");
                flipDirection = directionValue.equals("1");
                fallingLeaves.clear();
                break;
                case "burst":
                burstEnabled = sharedPreferences.getBoolean(key, true);
                break;
                case "select":
                // Turning selection on or off reloads the profile image and restarts the sprites;
                // any exception is only printed.
                selectEnabled = sharedPreferences.getBoolean("select",false);
                    try {
                        imagePath = sharedPreferences.getString("image", null);
                        loadProfileImage(imagePath);
                        fallingLeaves.clear();
                    } catch (Exception e){e.printStackTrace();}
                break;

			}
            // Runs after every key, including unrelated ones, so the profile image is reloaded on
            // each preference change.
            imagePath = sharedPreferences.getString("image", null);
            loadProfileImage(imagePath);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
									 int width, int height) {
			// surfaceWidth and surfaceHeight feed spawnBubbles, and ScreenSize passes the same
			// size to the physics package.
			this.surfaceWidth = width;
			this.surfaceHeight = height;
			// The background and new leaves are sized from the canvas, e.g. after a rotation.
			canvasWidth = width;
			canvasHeight = height;
			ScreenSize.width = width;
			ScreenSize.height = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			Canvas canvas = null;
			try {
				// Locks the canvas once just to measure it, then loads the background, sprite
				// bitmap and quantity for that size. The first frame is requested only if
				// unlocking succeeds; drawFrame keeps the loop going after that.
				canvas = holder.lockCanvas();
                canvasHeight = canvas.getHeight();
                canvasWidth = canvas.getWidth();
                loadBackgroundBitmap(backgroundType);
                setBubbleBitmap(bubbleTypeValue);
                setQuantity(quantityValue);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
						handler.sendEmptyMessage(0);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}

        /**
         * Maps the quantity preference to a count: "0" gives 20, "1" gives 30, and any other
         * value, including unknown ones, gives 50.
         */
        private void setQuantity(String quantityValue) {
            switch(quantityValue)
            {
                case "0":
                quantityCount = 20;
                    break;
                case "1":
                quantityCount = 30;
                    break;
                default:
                quantityCount = 50;
            }
        }

        /**
         * Any value other than "0" or "1" falls to the default drawable and type "2".
         */
        private void setBubbleBitmap(String bubbleTypeValue) {
            switch (bubbleTypeValue) {
                case "0":
                    bubbleBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.water_bubble_3);
                    bubbleType = "0";
                    break;
                case "1":
                    bubbleBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.water_bubble_2);
                    bubbleType = "1";
                    break;
                default:
                    bubbleBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.water_bubble);
                    bubbleType = "2";
                    break;
            }
        }

        /**
         * Maps "0" to "7" to bundled backgrounds. An unknown value leaves backgroundImage
         * unchanged, and an OutOfMemoryError is printed and leaves it unchanged too. The result
         * keeps its scaled width and takes the canvas height.
         */
        private void loadBackgroundBitmap(String backType) {
            Bitmap bitmap = null;
            try {
                switch (backType) {
                    case "0":
                        bitmap = decodeScaledBitmap(getResources(),
                                R.drawable.bg_1);
                        break;
                    case "1":
                        bitmap = decodeScaledBitmap(getResources(),
                                R.drawable.bg_2);
                        break;

                    case "2":
                        bitmap = decodeScaledBitmap(getResources(),
                                R.drawable.bg_4);
                        break;

                    case "3":
                        bitmap = decodeScaledBitmap(getResources(),
                                R.drawable.bg_5);
                        break;

                    case "4":
                        bitmap = decodeScaledBitmap(getResources(),
                                R.drawable.bg_6);
                        break;
                    case "5":
                        bitmap = decodeScaledBitmap(getResources(),
                                R.drawable.bg_7);
                        break;
                    case "6":
                        bitmap = decodeScaledBitmap(getResources(),
                                R.drawable.bg_8);
                        break;
                    case "7":
                        bitmap = decodeScaledBitmap(getResources(),
                                R.drawable.bg_9);
                        break;
                }
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    backgroundImage = Bitmap.createScaledBitmap(bitmap,
                            width, canvasHeight, true);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        /**
         * The first pass reads only the bounds, so no pixels are decoded. The second pass decodes
         * fully and scales to the computed size. If scaling runs out of memory, it waits 500 ms
         * and returns the unscaled bitmap.
         */
        Bitmap decodeScaledBitmap(Resources resources, int id) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeResource(resources, id, options)
					;
			int height = options.outHeight;
			int width = options.outWidth;
			float scale = computeScale(width, height);
			width = (int) (width * scale);
			height = (int) (height * scale);
			options = new BitmapFactory.Options();
			options.inDither = false;
			bitmap = BitmapFactory.decodeResource(resources, id, options);
			try {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			} catch (OutOfMemoryError e) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					e.printStackTrace();
				}
			}
            return bitmap;
        }

		/**
		 * Fits the image to the display height but makes it at least twice the display width. On a
		 * 1080x1920 display, a 1000x2000 image gets 0.96, only 960 wide, so the scale becomes 2.16
		 * for 2160x4320. With an xOffset of 1, the 1080 px parallax shift still leaves 1080 px of
		 * image to cover the screen.
		 */
		float computeScale(int width, int height) {
            float scale = (deviceHeight / (float) height);
            float w = scale * width;
			if (w < deviceWidth * 2)
				scale = (deviceWidth * 2) / (float) width;
			return scale;
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {

			// Stops pending frames before recycling the bitmaps they draw with.
			handler.removeMessages(0);

            if (backgroundImage != null) {
                backgroundImage.recycle();
                backgroundImage = null;
            }

            if (bubbleBitmap3 != null) {
                bubbleBitmap3.recycle();
                bubbleBitmap3 = null;
            }
            if (bubbleBitmap2 != null) {
                bubbleBitmap2.recycle();
                bubbleBitmap2 = null;
            }
            if (bubbleBitmap1 != null) {
                bubbleBitmap1.recycle();
                bubbleBitmap1 = null;
            }

            super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(frameRunnable);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {

			int action = event.getAction();

            // Gesture callbacks, which is to say sprite selection in onDown, run only in flow
            // mode.
            if(flowEnabled)
			gestureDetector.onTouchEvent(event);

			// In gravity mode, a press sets a 50 px touch radius and activates the touch, a move
			// updates its position, and a release deactivates it.
			if (gravityEnabled) {
                if (action == MotionEvent.ACTION_MOVE) {
                    float x = event.getX();
                    float y = event.getY();
                    PhysicsWorld.touchX = x;
                    PhysicsWorld.touchY = y;
                    PhysicsWorld.touchActive = true;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                    PhysicsWorld.touchX = downX;
                    PhysicsWorld.touchY = downY;
                    PhysicsWorld.touchRadius = 50;
                    PhysicsWorld.touchActive = true;
                } else if (action == MotionEvent.ACTION_UP) {
                    PhysicsWorld.touchActive = false;
                }
            }
		}

		@Override
		public void onVisibilityChanged(boolean visible){
			super.onVisibilityChanged(visible);
			this.visible=visible;
			if (visible) {
                useCustomImage = prefs.getBoolean("imageee", false);
                if(!useCustomImage) {
                    wallPath = prefs.getString("wall", null);
                    setBackgroundPath(wallPath);
                    decodeBackground();
                }
				spawnBubbles();
				handler.sendEmptyMessage(0);
			} else {
                System.gc();
				handler.removeMessages(0);
			}
		}

		@Override
		public boolean onDown(MotionEvent e) {
			touchX = e.getX();
			touchY = e.getY();
            int count = Math.min(quantityCount, fallingLeaves.size());
            for (int i = 0; i < count; i++) {
                FallingLeaf leaf = fallingLeaves.get(i);
                if (!leaf.isOffscreen()) {
					if (touchX >= leaf.getX() && touchX <= leaf.getX() + leaf.getBitmap().getWidth()
                            && touchY >= leaf.getY() && touchY <= leaf.getY() + leaf.getBitmap().getHeight()) {
                        leaf.setSelected(true);
					}
				}
			}
			// The result is ignored, because onTouchEvent discards the detector's return value.
			return false;
		}

		/**
		 * This and the remaining gesture callbacks take no action; onDown is the only one that
		 * responds.
		 */
		@Override
		public boolean onFling(MotionEvent e1,MotionEvent e2, float velocityX,float velocityY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,	float distanceY)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
    }
}
