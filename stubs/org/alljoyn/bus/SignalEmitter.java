/*
 * Stand-in for AllJoyn's SignalEmitter (AllJoyn is served by no registry here): its interface
 * proxy sends each @BusSignal call to the other members of the session, from the bus attachment
 * that the source object is registered on.
 */
package org.alljoyn.bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignal;

public class SignalEmitter {
	public enum GlobalBroadcast {
		Off
	}

	private final BusObject mSource;
	private final int mSessionId;

	public SignalEmitter(BusObject source, int sessionId, GlobalBroadcast globalBroadcast) {
		mSource = source;
		mSessionId = sessionId;
	}

	public <T> T getInterface(final Class<T> intf) {
		final String ifaceName = intf.getAnnotation(BusInterface.class).name();
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				BusSignal signal = method.getAnnotation(BusSignal.class);
				if (signal == null) {
					return method.invoke(this, args);
				}
				String signalName = signal.name().length() > 0 ? signal.name() : method.getName();
				BusAttachment bus = BusAttachment.ownerOf(mSource);
				if (bus == null) {
					throw new BusException("the source object is not registered on a bus");
				}
				bus.emit(mSessionId, ifaceName, signalName, args);
				return null;
			}
		};
		return intf.cast(Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[] { intf }, handler));
	}
}
