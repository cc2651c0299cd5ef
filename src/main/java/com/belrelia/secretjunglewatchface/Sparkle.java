/*
 * Animates one sparkle particle. Each calculateStep moves it along a heading that wobbles around a
 * random base angle, shrinks it and spins it; callers read position, size and rotation through the
 * getters. Note that speed is static, so it is shared by all sparkles.
 */
package com.belrelia.secretjunglewatchface;

import java.util.Random;

public class Sparkle {

    float baseAngle = 0f;
    float randomAngle = 0f;
    float randomAngleRate = 2f;
    float angleVariance = 45f;
    public static float speed = 3f;
    int posX = 50;
    int posY = 50;

    public float getSize() {
        return size;
    }

    float size = 0f;
    float sizeRate = 1f;

    public float getRotation() {
        return rotation;
    }

    float rotation = 0f;
    float rotationRate = 2f;

    public Sparkle(int originx, int originy,int mPixelWidth,int mPixelHeight) {
        posX = originx;
        posY = originy;

        // The generator is seeded with the current millisecond, so sparkles created in the same
        // millisecond get the same angles and rates.
        Random random = new Random(System.currentTimeMillis());
        baseAngle = random.nextFloat() * 360;
        randomAngle = random.nextFloat() * 360;
        // The wobble rate ranges from 3 to 6 degrees per step.
        randomAngleRate = 6f * (0.5f +random.nextFloat()/2);
        float basesize = 1f;
        // The size and its rate scale with the width: a width of 320 gives 0.8, and 454 gives 1.135.
        size = basesize * (mPixelWidth/ 400f);
        sizeRate = 0.05f * (mPixelWidth/ 400f) ;
    }


    public void calculateStep()
    {
        // The heading swings at most 45 degrees either side of baseAngle.
        double variance = angleVariance * Math.sin(Math.toRadians(randomAngle));
        double newAngle = Math.toRadians (baseAngle + variance);
        double dx = speed * Math.cos(newAngle);
        double dy = speed * Math.sin(newAngle);
        // Deltas are rounded to whole pixels; at speed 3, each step moves the sparkle about 3
        // pixels.
        posX += (int)Math.round(dx);
        posY += (int)Math.round(dy);

        randomAngle += randomAngleRate;
        if (randomAngle > 360f) randomAngle -= 360f;

        size -= sizeRate;
        // The size stops shrinking at -1.
        if (size < -1f) size = -1f;

        rotation += rotationRate;
        if (rotation > 360f) rotation -= 360f;

    }

    public int getX() {
        return posX;
    }
    public int getY() {
        return posY;
    }

}
