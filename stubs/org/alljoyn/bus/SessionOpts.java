/*
 * Stand-in for AllJoyn's SessionOpts (AllJoyn is served by no registry here): what kind of
 * session is bound or joined.
 */
package org.alljoyn.bus;

public class SessionOpts {
	public static final byte TRAFFIC_MESSAGES = 0x01;
	public static final byte PROXIMITY_ANY = (byte) 0xFF;
	public static final short TRANSPORT_ANY = (short) 0xFFFF;

	public boolean isMultipoint;

	public SessionOpts(byte traffic, boolean isMultipoint, byte proximity, short transports) {
		this.isMultipoint = isMultipoint;
	}
}
