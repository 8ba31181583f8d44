/*
 * A pull point with its own position and velocity. PhysicsWorld moves it each step and skips it
 * once dead; draw paints it with one Paint set up in the constructor.
 */
package physics.body;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A point of the {@link physics.PhysicsWorld} that pulls the particles toward it with its
 * strength, drawn as a small filled circle of its radius.
 */
public class Attractor {

    public float x, y, vx, vy, radius, strength;
    public boolean dead;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Attractor() {
        paint.setColor(0xB0FFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(x, y, radius, paint);
    }
}
