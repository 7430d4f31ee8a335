// Stand-in for the Leonids particle system (not served): a plain emitter. Particles are copies of
// one drawable, drawn on the parent view's overlay; each starts on the emitter (at its centre or
// along the edge the gravity names), moves at a constant speed in px/ms, keeps its random
// rotation and scale, fades out at the end of its life and is gone after timeToLive ms.
package com.plattysoft.leonids;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private final ViewGroup mParentView;
    private final int mMaxParticles;
    private final Drawable mDrawable;
    private final long mTimeToLive;
    private final Random mRandom = new Random();

    private boolean mByComponents;
    private float mSpeedMin, mSpeedMax;
    private float mSpeedMinX, mSpeedMaxX, mSpeedMinY, mSpeedMaxY;
    private int mRotationMin, mRotationMax;
    private float mScaleMin = 1f, mScaleMax = 1f;
    private long mFadeOut;

    private final List<Particle> mParticles = new ArrayList<>();
    /** Time since emitting started, in ms. */
    private long mNow;

    private static class Particle {
        long born;
        float x, y, vx, vy, rotation, scale;
    }

    public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        mParentView = parentView;
        mMaxParticles = maxParticles;
        mDrawable = drawable;
        mTimeToLive = timeToLive;
    }

    /** Speed between min and max px/ms, in a random direction. */
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        mByComponents = false;
        mSpeedMin = speedMin;
        mSpeedMax = speedMax;
        return this;
    }

    /** Horizontal and vertical speeds, in px/ms, each picked in its range. */
    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        mByComponents = true;
        mSpeedMinX = speedMinX;
        mSpeedMaxX = speedMaxX;
        mSpeedMinY = speedMinY;
        mSpeedMaxY = speedMaxY;
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        mRotationMin = minAngle;
        mRotationMax = maxAngle;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        mScaleMin = minScale;
        mScaleMax = maxScale;
        return this;
    }

    /** Particles fade to transparent over the last millis ms of their life. */
    public ParticleSystem setFadeOut(long millis) {
        mFadeOut = millis;
        return this;
    }

    /**
     * Emits particlesPerSecond particles a second for emittingTime ms from emitter: from its
     * centre for Gravity.CENTER, else from random points along the edge the gravity names.
     */
    public void emitWithGravity(final View emitter, final int gravity, final int particlesPerSecond, final int emittingTime) {
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        mParentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        final int left = emitterLocation[0] - parentLocation[0];
        final int top = emitterLocation[1] - parentLocation[1];

        final Drawable field = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                drawParticles(canvas);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        field.setBounds(0, 0, mParentView.getWidth(), mParentView.getHeight());
        mParentView.getOverlay().add(field);

        final long end = emittingTime + mTimeToLive;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(end);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int emitted;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mNow = (long) (animation.getAnimatedFraction() * end);
                // Particles due by now, up to the end of the emitting time.
                int due = (int) (Math.min(mNow, emittingTime) * particlesPerSecond / 1000);
                for (; emitted < due; emitted++)
                    if (mParticles.size() < mMaxParticles)
                        mParticles.add(newParticle(emitter, gravity, left, top));
                for (int i = mParticles.size() - 1; i >= 0; i--)
                    if (mNow - mParticles.get(i).born >= mTimeToLive)
                        mParticles.remove(i);
                if (mNow >= end)
                    mParentView.getOverlay().remove(field);
                else
                    field.invalidateSelf();
            }
        });
        animator.start();
    }

    private Particle newParticle(View emitter, int gravity, int left, int top) {
        Particle p = new Particle();
        p.born = mNow;
        int w = emitter.getWidth();
        int h = emitter.getHeight();
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP || vertical == Gravity.BOTTOM) {
            p.x = left + mRandom.nextFloat() * w;
            p.y = vertical == Gravity.TOP ? top : top + h;
        } else if (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT) {
            p.x = horizontal == Gravity.LEFT ? left : left + w;
            p.y = top + mRandom.nextFloat() * h;
        } else {
            p.x = left + w / 2f;
            p.y = top + h / 2f;
        }
        if (mByComponents) {
            p.vx = range(mSpeedMinX, mSpeedMaxX);
            p.vy = range(mSpeedMinY, mSpeedMaxY);
        } else {
            float speed = range(mSpeedMin, mSpeedMax);
            double angle = mRandom.nextDouble() * 2 * Math.PI;
            p.vx = (float) (speed * Math.cos(angle));
            p.vy = (float) (speed * Math.sin(angle));
        }
        p.rotation = range(mRotationMin, mRotationMax);
        p.scale = range(mScaleMin, mScaleMax);
        return p;
    }

    private float range(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }

    private void drawParticles(Canvas canvas) {
        int halfW = mDrawable.getIntrinsicWidth() / 2;
        int halfH = mDrawable.getIntrinsicHeight() / 2;
        mDrawable.setBounds(-halfW, -halfH, halfW, halfH);
        for (Particle p : mParticles) {
            long age = mNow - p.born;
            long left = mTimeToLive - age;
            mDrawable.setAlpha(mFadeOut > 0 && left < mFadeOut ? (int) (255 * left / mFadeOut) : 255);
            int saved = canvas.save();
            canvas.translate(p.x + p.vx * age, p.y + p.vy * age);
            canvas.rotate(p.rotation);
            canvas.scale(p.scale, p.scale);
            mDrawable.draw(canvas);
            canvas.restoreToCount(saved);
        }
        mDrawable.setAlpha(255);
    }
}
