/*
 * Stand-in for AllJoyn's SessionListener (AllJoyn is served by no registry here): told when a
 * joined session ends.
 */
package org.alljoyn.bus;

public class SessionListener {
	public void sessionLost(int sessionId, int reason) {
	}
}
