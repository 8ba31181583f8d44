/*
 * Moves, slows and fades one droplet on each draw call and marks it dead once it has faded. The
 * start speed and radius are scaled by screen density, with a random direction.
 */
package galsavio.bubbles_live_wallpaper;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One droplet of a burst bubble: it flies out from where the bubble popped in a random
 * direction, slows and fades, and is dead once it has faded out. Each draw advances it a frame.
 */
public class Particle {

    public boolean dead;

    private float x, y, vx, vy;
    private final float radius;
    private int alpha = 255;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Particle(float x, float y) {
        this.x = x;
        this.y = y;
        float density = Resources.getSystem().getDisplayMetrics().density;
        double angle = Math.random() * 2 * Math.PI;
        float speed = density * (1 + (float) Math.random() * 3);
        vx = (float) Math.cos(angle) * speed;
        vy = (float) Math.sin(angle) * speed;
        radius = density * (1 + (float) Math.random() * 2);
        // Opaque colour; setAlpha in draw then sets the fade.
        paint.setColor(0xFFE0F4FF);
    }

    public void draw(Canvas canvas) {
        x += vx;
        y += vy;
        // Speed falls 4% per frame.
        vx *= 0.96f;
        vy *= 0.96f;
        // Alpha falls 8 per draw, so draws 1 to 31 paint from 247 down to 7 and the 32nd marks the
        // particle dead.
        alpha -= 8;
        if (alpha <= 0) {
            dead = true;
            return;
        }
        paint.setAlpha(alpha);
        canvas.drawCircle(x, y, radius, paint);
    }
}
