/*
 * The fixed-point rules the throw and the jump rest on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks the fixed-point helpers on a 3-4-5 triangle and checks that the sine and cosine tables
 * take whole degrees, with exact values at 30, 90, 180 and 270 and the co-function and mirror
 * rules between angles.
 */
public class FixedMathTest {

	@Test
	public void offsetsOfThreeAndFourGiveFiveAndSixAndEightTenths() {
		int three = FixedMath.toFixed(3);
		int four = FixedMath.toFixed(4);
		// The root of 9 plus 16 must come out exactly five, so dividing three and four by it gives
		// 0.6 and 0.8.
		int dist = FixedMath.sqrt(FixedMath.multiply(three, three) + FixedMath.multiply(four, four));
		assertEquals(FixedMath.toFixed(5), dist);
		assertEquals(0.6, FixedMath.divideInt(three, dist) / (double) FixedMath.UNIT, 0.001);
		assertEquals(0.8, FixedMath.divideInt(four, dist) / (double) FixedMath.UNIT, 0.001);
		int screenWide = FixedMath.toFixed(240);
		// A 240-unit offset squared, 57600, must still come out exact.
		assertEquals(FixedMath.toFixed(240 * 240), FixedMath.multiply(screenWide, screenWide));
	}

	@Test
	public void sinAndCosAreIndexedByWholeDegrees() {
		assertEquals(FixedMath.UNIT, FixedMath.sinTable[90]);
		assertEquals(-FixedMath.UNIT, FixedMath.sinTable[270]);
		assertEquals(FixedMath.UNIT / 2, FixedMath.sinTable[30]);
		assertEquals(-FixedMath.UNIT, FixedMath.cosTable[180]);
		assertEquals(FixedMath.sinTable[80], FixedMath.cosTable[10]);
		assertEquals(FixedMath.cosTable[80], FixedMath.cosTable[280]);
	}
}
