/*
 * Stand-in for AllJoyn's Mutable (AllJoyn is served by no registry here): values that a bus call
 * fills in.
 */
package org.alljoyn.bus;

public class Mutable {
	public static class ShortValue {
		public short value;

		public ShortValue(short v) {
			value = v;
		}
	}

	public static class IntegerValue {
		public int value;

		public IntegerValue() {
		}
	}
}
