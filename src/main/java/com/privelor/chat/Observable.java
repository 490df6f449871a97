/*
 * Declares registering and removing Observer callbacks, the subject side of an observer pairing.
 */
package com.privelor.chat;

public interface Observable
{
    abstract public void addObserver(Observer observer);
    abstract public void deleteObserver(Observer observer);
}
