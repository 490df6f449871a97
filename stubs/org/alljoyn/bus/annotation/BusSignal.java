/*
 * Stand-in for AllJoyn's annotation (AllJoyn is served by no registry here): marks a method of a
 * bus interface as a signal, named after the method unless a name is given.
 */
package org.alljoyn.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusSignal {
	String name() default "";
}
