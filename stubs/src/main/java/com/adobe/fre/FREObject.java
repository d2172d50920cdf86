// Stand-in for the Adobe AIR runtime (FlashRuntimeExtensions.jar, com.adobe.fre): an ActionScript value
// handed to a native function. It carries an ActionScript String, int, Number or Boolean; the host
// makes one with newObject, as AIR's FREObject.newObject does. getAsX of another type throws
// FRETypeMismatchException, as AIR does (an int also reads as a Number, and an integral Number as an int).
package com.adobe.fre;

public class FREObject {
	private final Object mValue;

	private FREObject(Object aValue) {
		mValue = aValue;
	}

	public static FREObject newObject(String aValue) {
		return new FREObject(aValue);
	}

	public static FREObject newObject(int aValue) {
		return new FREObject(Integer.valueOf(aValue));
	}

	public static FREObject newObject(double aValue) {
		return new FREObject(Double.valueOf(aValue));
	}

	public static FREObject newObject(boolean aValue) {
		return new FREObject(Boolean.valueOf(aValue));
	}

	public String getAsString() throws FRETypeMismatchException {
		if (mValue instanceof String) {
			return (String) mValue;
		}
		throw new FRETypeMismatchException("not a String: " + mValue);
	}

	public int getAsInt() throws FRETypeMismatchException {
		if (mValue instanceof Integer) {
			return (Integer) mValue;
		}
		if (mValue instanceof Double && ((Double) mValue) == Math.rint((Double) mValue)
				&& Math.abs((Double) mValue) <= Integer.MAX_VALUE) {
			return ((Double) mValue).intValue();
		}
		throw new FRETypeMismatchException("not an int: " + mValue);
	}

	public double getAsDouble() throws FRETypeMismatchException {
		if (mValue instanceof Number) {
			return ((Number) mValue).doubleValue();
		}
		throw new FRETypeMismatchException("not a Number: " + mValue);
	}

	@Override
	public String toString() {
		return String.valueOf(mValue);
	}
}
