/*
 * Declares the callback a subject invokes, passing itself and an untyped data object.
 */
package com.privelor.chat;

public interface Observer
{
    abstract public void update (Observable observable, Object data);
}
