/*
 * Maps each message id to its listeners and delivers a dispatched message to them on the main
 * thread. register and unregister change the map under the instance lock; dispatch copies the id's
 * listeners under that lock, then posts a single Runnable to a main-looper Handler that calls
 * handleMsg on each copied listener in registration order.
 */
package com.obsavel.videoeditor.event;

import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.message.IMsgListener;
import com.obsavel.videoeditor.message.MyMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers messages by id to the listeners registered for that id, on the main thread.
 */
public class EventDispatcher {
    private static EventDispatcher instance;

    private final Map<Integer, List<IMsgListener>> listeners = new HashMap<Integer, List<IMsgListener>>();
    /**
     * Bound to the main looper, so the dispatcher can be created on any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public synchronized void register(int id, IMsgListener listener) {
        List<IMsgListener> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<IMsgListener>();
            listeners.put(id, list);
        }
        // Registering the same listener twice for an id adds it only once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(int id, IMsgListener listener) {
        List<IMsgListener> list = listeners.get(id);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Sends obj under id to every listener of id. */
    public void dispatch(int id, Object obj) {
        final List<IMsgListener> targets;
        synchronized (this) {
            List<IMsgListener> list = listeners.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            // The copy lets listeners register or unregister while the Runnable runs; a listener
            // removed after this point still gets this message.
            targets = new ArrayList<IMsgListener>(list);
        }
        final MyMsg message = new MyMsg(id, obj);
        // Delivery is posted even when dispatch is called on the main thread, so dispatch returns
        // before any listener runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IMsgListener listener : targets) {
                    listener.handleMsg(message);
                }
            }
        });
    }
}
