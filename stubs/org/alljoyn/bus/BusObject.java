/*
 * Stand-in for AllJoyn's BusObject (AllJoyn is served by no registry here): an object that is
 * registered on a bus attachment and can be the source of signals.
 */
package org.alljoyn.bus;

public interface BusObject {
}
