/*
 * Stand-in for AllJoyn's annotation (AllJoyn is served by no registry here): names the bus
 * interface that a Java interface stands for.
 */
package org.alljoyn.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BusInterface {
	String name() default "";
}
