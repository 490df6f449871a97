package com.privelor.chat;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignal;

/**
 * AllJoyn bus interface through which chat messages are sent as signals.
 */
@BusInterface (name = "com.privelor.majhong")
public interface ChatInterface {
    // Sent as a one-way signal with no reply, so a failed delivery surfaces only as BusException.
    @BusSignal
    public void Chat(String str) throws BusException;
}
