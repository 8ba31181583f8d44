/*
 * A moving bubble whose fields PhysicsWorld updates each step. draw reuses one RectF and one
 * Paint, so a frame allocates nothing, and a null source rectangle draws the whole bitmap into the
 * square.
 */
package physics.body;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One bubble of the gravity mode: a body of the {@link physics.PhysicsWorld}, drawn as its
 * bitmap scaled to a square of side 2 * radius centred on x, y.
 */
public class Particle {

    public float x, y, vx, vy, radius;
    public boolean dead;

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();

    public Particle(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void draw(Canvas canvas) {
        dst.set(x - radius, y - radius, x + radius, y + radius);
        canvas.drawBitmap(bitmap, null, dst, paint);
    }
}
