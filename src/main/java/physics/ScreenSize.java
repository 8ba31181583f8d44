/*
 * Both fields start at 0, which PhysicsWorld reads as no known size and so does no clamping.
 */
package physics;

/**
 * The wallpaper surface size in pixels, set by the engine's onSurfaceChanged and read by
 * {@link PhysicsWorld} to keep its particles on screen.
 */
public class ScreenSize {
    public static int width;
    public static int height;
}
