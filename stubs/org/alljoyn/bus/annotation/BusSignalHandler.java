/*
 * Stand-in for AllJoyn's annotation (AllJoyn is served by no registry here): marks the method that
 * receives a signal of an interface.
 */
package org.alljoyn.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusSignalHandler {
	String iface();

	String signal();
}
