package com.quabefen.wetravel.otherSetting;

/**
 * A bounce: a cosine of the given frequency whose swing dies away with the given amplitude as
 * the time constant, settling at 1.
 */
public class Interpolator implements android.view.animation.Interpolator {
    private double amplitude = 1;
    private double frequency = 10;

    public Interpolator(double amplitude, int frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
