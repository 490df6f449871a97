/*
 * Stand-in for AllJoyn's BusException (AllJoyn is served by no registry here).
 */
package org.alljoyn.bus;

public class BusException extends Exception {
	public BusException(String msg) {
		super(msg);
	}
}
