/*
 * Fixed-point numbers for positions, speeds and times: an int holds a value times UNIT. Ten
 * fraction bits keep multiply(d, d) of any on-screen distance d within an int (up to about 1448
 * whole units), which the aimed throw in Companion relies on.
 */
package unnamed;

public final class FixedMath {

	/**
	 * Number of fraction bits of every fixed-point value.
	 */
	private static final int FRACTION_BITS = 10;
	/**
	 * The fixed-point value of 1.
	 */
	public static final int UNIT = 1 << FRACTION_BITS;
	/**
	 * The unit speed factor: a speed multiplied by it stays the same.
	 */
	public static final int DEFAULT_SPEED = UNIT;
	/**
	 * Sine of each whole degree from 0 to 359, as fixed-point values.
	 */
	public static final int[] sinTable = new int[360];
	/**
	 * Cosine of each whole degree from 0 to 359, as fixed-point values.
	 */
	public static final int[] cosTable = new int[360];

	static {
		for (int degree = 0; degree < 360; degree++) {
			double angle = Math.toRadians(degree);
			sinTable[degree] = (int) Math.floor(Math.sin(angle) * UNIT + 0.5);
			cosTable[degree] = (int) Math.floor(Math.cos(angle) * UNIT + 0.5);
		}
	}

	private FixedMath() {
	}

	/**
	 * The whole number n as a fixed-point value.
	 */
	public static int toFixed(int n) {
		return n << FRACTION_BITS;
	}

	/**
	 * The whole part of a fixed-point value, rounded down.
	 */
	public static int toInt(int value) {
		return value >> FRACTION_BITS;
	}

	/**
	 * Product of two fixed-point values. The long intermediate keeps large factors from
	 * overflowing before the shift.
	 */
	public static int multiply(int a, int b) {
		return (int) (((long) a * b) >> FRACTION_BITS);
	}

	/**
	 * Quotient a / b of two fixed-point values, computed in long for any int operands.
	 */
	public static int divide(int a, int b) {
		return (int) (((long) a << FRACTION_BITS) / b);
	}

	/**
	 * The same quotient as divide, in int arithmetic only: for a within plus or minus 2^21 (2048
	 * whole units), as on-screen offsets are, and cheaper than long division on a phone.
	 */
	public static int divideInt(int a, int b) {
		return (a << FRACTION_BITS) / b;
	}

	/**
	 * Square root of a non-negative fixed-point value: offsets of 3 and 4 squared and added give 5.
	 */
	public static int sqrt(int value) {
		return (int) Math.sqrt((double) value * UNIT);
	}
}
