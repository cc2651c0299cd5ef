/*
 * Checks that on a 320 px face a Sparkle's size starts at 0.8 and each calculateStep lowers it by
 * 0.04.
 */
package com.belrelia.secretjunglewatchface;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SparkleTest {
    @Test
    public void sparkleOnAFaceNarrowerThan400HasASizeAndShrinksStepByStep() {
        Sparkle sparkle = new Sparkle(160, 160, 320, 320);
        assertEquals(0.8f, sparkle.getSize(), 1e-6f);
        sparkle.calculateStep();
        assertEquals(0.76f, sparkle.getSize(), 1e-6f);
        sparkle.calculateStep();
        assertEquals(0.72f, sparkle.getSize(), 1e-6f);
    }
}
