/*
 * Keeps a set of observers and turns observer data into both an app event and observer
 * notifications. registerObserverData hands the data to the dispatcher, which calls
 * messageCallback. That callback builds a JSON event named from the message type with code,
 * message and extras fields, sends it to the event handler manager, and then calls
 * notifyObservers. Observers are held in a copy-on-write set, so equal observers are stored once.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverCallbacks;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverDispatcher;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.ObserverSource;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

final class ObserverManager implements ObserverSource {

    private static final String TAG = "GamebaseObserverManager";
    private static final String EVENT_NAME_PREFIX = "observer";

    /**
     * Iteration works on a snapshot, so observers added or removed while notifyObservers runs do
     * not disturb the loop.
     */
    private Set<Observer> observers = new CopyOnWriteArraySet<>();
    public ObserverDispatcher dataRegistry = new ObserverDispatcher();
    private ObserverCallbacks.MessageCallback messageCallback =
            message -> dispatchToEventHandler(message);

    private ObserverManager() {

    }

    public static ObserverManager getInstance() {
        return ObserverManagerHolder.instance;
    }

    @Override
    public void addObserver(final Observer observer) {
        if (observer == null) {
            Logger.w(TAG, "The observer can not be null.");
            return;
        }
        
        // add returns false when an equal observer is already present. That case is only logged.
        boolean isAdded = observers.add(observer);
        if (isAdded == false) {
            Logger.w(TAG, "Adding Observer failed. Gamebase already have a same observer.");
            return;
        }
    }

    @Override
    public void removeObserver(final Observer observer) {
        if (observer == null) {
            Logger.w(TAG, "The observer can not be null.");
            return;
        }

        boolean isRemoved = observers.remove(observer);
        if (isRemoved == false) {
            Logger.w(TAG, "Removing Observer failed. Gamebase does not have the observer(" + observer.toString() + ").");
            return;
        }
    }

    @Override
    public void clearObservers() {
        observers.clear();
    }

    @Override
    public void registerObserverData(ObserverData observerData) {
        dataRegistry.parse(observerData)
                .handle(messageCallback);
    }

    @Override
    public void notifyObservers(final ObserverMessage observerMessage) {
        // An exception from one observer is caught and logged, so the observers after it are still
        // called.
        for (Observer observer : observers) {
            try {
                observer.onUpdate(observerMessage);
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "The GamebaseObserver is null. Please check the observer callee.");
            }
        }
    }

    /**
     * Missing keys get defaults: code -1, message "", and extras "". The map's data entry is sent
     * under the name extras. For example, data {code: 3} produces code 3, an empty message and
     * empty extras.
     */
    private void dispatchToEventHandler(final ObserverMessage observerMessage) {
        JSONObject responseObject = new JSONObject();
        // A null message or null data skips the event, but observers are still notified with the
        // same message.
        if (observerMessage != null && observerMessage.data != null) {
            try {
                Map<String, Object> dataMap = observerMessage.data;
                String event = EVENT_NAME_PREFIX + StringUtil.capitalize(observerMessage.type);
                if (dataMap.containsKey("code")) {
                    responseObject.put("code", dataMap.get("code"));
                } else {
                    responseObject.put("code", -1);
                }
                if (dataMap.containsKey("message")) {
                    responseObject.put("message", dataMap.get("message"));
                } else {
                    responseObject.put("message", "");
                }
                if (dataMap.containsKey("data")) {
                    responseObject.put("extras", dataMap.get("data"));
                } else {
                    responseObject.put("extras", "");
                }

                GamebaseEventMessage eventMessage = new GamebaseEventMessage(event, responseObject.toString());
                GamebaseEventHandlerManager.sendEvent(eventMessage);
            } catch (Exception e) {
                // A failed event dispatch does not stop the observers from being notified.
            }
        }

        notifyObservers(observerMessage);
    }

    private static class ObserverManagerHolder {
        public static final ObserverManager instance = new ObserverManager();
    }
}
