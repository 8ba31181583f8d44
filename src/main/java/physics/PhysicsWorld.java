/*
 * Runs a frame-by-frame simulation on shared static lists: callers fill particles and attractors,
 * set the touch fields from input, and call step once per frame. Each step first moves the live
 * attractors by their velocity. Then, for each live particle, it adds the pull, damps the
 * velocity, adds the touch push, moves the particle and clamps it to the surface. Dead bodies stay
 * in the lists and are only skipped; clear() removes everything.
 */
package physics;

import java.util.ArrayList;

import physics.body.Attractor;
import physics.body.Particle;

/**
 * The gravity mode's world: bubbles ({@link Particle}) pulled toward {@link Attractor}s, pushed
 * away from the finger while it touches, and kept inside the {@link ScreenSize} surface.
 * {@link #step()} advances it by one frame.
 */
public class PhysicsWorld {

    public static ArrayList<Particle> particles = new ArrayList<>();
    public static ArrayList<Attractor> attractors = new ArrayList<>();

    /**
     * Touch circle in surface pixels; read only while touchActive is true.
     */
    public static float touchX, touchY, touchRadius;
    public static boolean touchActive;

    /** Pull per frame of an attractor of strength 1, far away. */
    private static final float PULL = 0.02f;
    /** Distance in pixels at which the pull is half its far value, so it fades to 0 at the centre. */
    private static final float SOFTENING = 50f;
    /** Share of the velocity kept each frame. */
    private static final float DAMPING = 0.95f;
    /** Push per frame for each pixel a particle lies inside the touch circle. */
    private static final float PUSH = 0.2f;

    public static void addParticle(Particle p) {
        particles.add(p);
    }

    public static void addAttractor(Attractor a) {
        attractors.add(a);
    }

    public static void clear() {
        particles.clear();
        attractors.clear();
    }

    public static void step() {
        for (Attractor a : attractors) {
            if (a.dead) continue;
            a.x += a.vx;
            a.y += a.vy;
        }
        for (Particle p : particles) {
            if (p.dead) continue;
            for (Attractor a : attractors) {
                if (a.dead) continue;
                float dx = a.x - p.x;
                float dy = a.y - p.y;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                if (dist == 0) continue;
                // Full pull far away, fading to nothing at the attractor, so nothing overshoots.
                float pull = a.strength * PULL * dist / (dist + SOFTENING);
                p.vx += dx / dist * pull;
                p.vy += dy / dist * pull;
            }
            // Damping comes before the touch push, so the push lands in full this frame; with no
            // forces a speed halves in about 14 frames (0.95^14 ≈ 0.49).
            p.vx *= DAMPING;
            p.vy *= DAMPING;
            if (touchActive) {
                float dx = p.x - touchX;
                float dy = p.y - touchY;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                float reach = touchRadius + p.radius;
                // The push grows with overlap: touchRadius 100, radius 20 and dist 60 give reach
                // 120 and a push of (120 - 60) * 0.2 = 12 px per frame away from the finger.
                if (dist < reach) {
                    if (dist == 0) {
                        // Right under the finger: push straight up.
                        dx = 0;
                        dy = -1;
                        dist = 1;
                    }
                    float push = (reach - dist) * PUSH;
                    p.vx += dx / dist * push;
                    p.vy += dy / dist * push;
                }
            }
            p.x += p.vx;
            p.y += p.vy;
            // A size of 0 means the surface size is not known yet, so that axis is left unclamped.
            if (ScreenSize.width > 0) {
                // Hitting an edge pins the centre one radius inside it and stops motion on that
                // axis only.
                if (p.x < p.radius) {
                    p.x = p.radius;
                    p.vx = 0;
                } else if (p.x > ScreenSize.width - p.radius) {
                    p.x = ScreenSize.width - p.radius;
                    p.vx = 0;
                }
            }
            if (ScreenSize.height > 0) {
                if (p.y < p.radius) {
                    p.y = p.radius;
                    p.vy = 0;
                } else if (p.y > ScreenSize.height - p.radius) {
                    p.y = ScreenSize.height - p.radius;
                    p.vy = 0;
                }
            }
        }
    }
}
