/*
 * Always answers false, so callers keep the list in the order it was queried.
 */
package util;

/**
 * The order of the creations list.
 */
public class MediaOrder {

    /**
     * The creations query already sorts newest first, which is the order shown.
     */
    public static boolean shouldReverse() {
        return false;
    }
}
