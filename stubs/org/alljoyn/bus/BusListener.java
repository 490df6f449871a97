/*
 * Stand-in for AllJoyn's BusListener (AllJoyn is served by no registry here): told of advertised
 * names that match a prefix passed to findAdvertisedName.
 */
package org.alljoyn.bus;

public class BusListener {
	public void foundAdvertisedName(String name, short transport, String namePrefix) {
	}
}
