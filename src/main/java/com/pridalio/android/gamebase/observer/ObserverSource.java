/*
 * Contract for the observer registry: add, remove or clear observers, feed in raw ObserverData,
 * and broadcast an ObserverMessage to every observer.
 */
package com.pridalio.android.gamebase.observer;

/**
 * Where observers are registered and observer data is turned into messages for them.
 */
public interface ObserverSource {
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    void clearObservers();

    void registerObserverData(ObserverData observerData);

    void notifyObservers(ObserverMessage observerMessage);
}
