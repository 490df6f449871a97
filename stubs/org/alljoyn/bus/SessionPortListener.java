/*
 * Stand-in for AllJoyn's SessionPortListener (AllJoyn is served by no registry here): the host's
 * side of a bound session port, asked for each joiner.
 */
package org.alljoyn.bus;

public class SessionPortListener {
	public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
		return false;
	}

	public void sessionJoined(short sessionPort, int id, String joiner) {
	}
}
