/*
 * Maps animation time t to 1 - e^(-t/amplitude)·cos(frequency·t): 0 at t=0, then oscillating
 * around 1 with swings that shrink as t grows.
 */
package com.ralvatro.shareit.bussiness;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
