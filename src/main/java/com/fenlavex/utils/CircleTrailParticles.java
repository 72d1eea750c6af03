/*
 * Draws a ring of 25 particles circling a center point, advancing their angles each frame and
 * drawing the trailing ones smaller and fainter. Callers pass position, radius and style into
 * render every frame. The inner Particle objects read those values from the outer instance's
 * fields, so render must set them before it loops over the particles.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;

public class CircleTrailParticles extends BaseClass {
    float centerX, centerY, radius, scale;
    float speedModifier = 1f;
    boolean pulse = true;
    boolean reverse;
    Color color = new Color(1, 1, 1, 1);

    public static final int PARTICLES = 25;

    Array<Particle> particles = new Array<Particle>();

    public CircleTrailParticles(Game game) {
        super(game);

        for (int f = 0; f < PARTICLES; f++) {
            particles.add(new Particle(f));
        }
    }

    /**
     * Resets every style field to its default on each call, so an earlier call to the longer
     * overload leaves no reverse, color or speed setting behind.
     */
    public void render(float delta, float x, float y, float radius, float scale) {
        this.delta = delta;
        this.centerX = x;
        this.centerY = y;
        this.radius = radius;
        this.scale = scale;
        this.reverse = false;
        this.speedModifier = 1f;
        this.color = Color.WHITE;
        this.pulse = true;
        for (Particle particle : particles) {
            particle.render();
        }
    }

    public void render(float delta, float x, float y, float radius, float scale, boolean pulse, boolean reverse, float speedModifier, Color color) {
        this.delta = delta;
        this.centerX = x;
        this.centerY = y;
        this.radius = radius;
        this.scale = scale;
        this.pulse = pulse;
        this.reverse = reverse;
        this.speedModifier = speedModifier;
        this.color = color;
        for (Particle particle : particles) {
            particle.render();
        }
    }

    class Particle {
        int index;
        float size, deg;

        Particle(int index) {
            this.index = index;
            // Example: index 0 gets size 1 and angle 0, while index 24 gets size 0.4 and angle
            // 192. The trail therefore spans just over half a circle and thins toward its tail.
            size = 1 - index * .025f;
            deg = index * 8;
        }

        void render() {
            // Turns 200 degrees per second times speedModifier, clockwise unless reverse flips the
            // sign.
            deg -= delta * 200 * (reverse ? -1 : 1) * speedModifier;
            // With pulse on, the radius swells by g.iconPulse. Size is reused as the alpha in the
            // setColor call below.
            float x = centerX + MathUtils.cosDeg(deg) * radius * (1 + (pulse ? g.iconPulse : 0));
            float y = centerY + MathUtils.sinDeg(deg) * radius * (1 + (pulse ? g.iconPulse : 0));
            b.setColor(color.r, color.g, color.b, size);
            m.drawTexture(a.statsParticleR, x, y, size * .5f * scale, 0f);
            b.setColor(Color.WHITE);
        }
    }
}
