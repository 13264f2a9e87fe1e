package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Stand-in for the Firebase Realtime Database client, for local runs and tests. One process-wide
 * tree of nested maps keyed by path segments, with JSON leaves. Writes replace the maps along the
 * written path (copy on write), so a snapshot never changes after it is taken. Child events are
 * queued and delivered in order on the writing thread; a write made by a listener during delivery
 * is delivered after the events already queued.
 */
public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private final Map<List<String>, List<ChildEventListener>> listeners = new LinkedHashMap<>();
    private final Queue<Runnable> pending = new ArrayDeque<>();
    private boolean dispatching;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    /**
     * Forgets the tree and every listener, as a new process would. Tests sharing one JVM call it
     * between tests.
     */
    public synchronized void reset() {
        root = null;
        listeners.clear();
        pending.clear();
    }

    void addListener(List<String> path, ChildEventListener listener) {
        synchronized (this) {
            listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
            queueDiff(Collections.emptyMap(), children(root, path), Collections.singletonList(listener));
        }
        drain();
    }

    synchronized void removeListener(List<String> path, ChildEventListener listener) {
        List<ChildEventListener> registered = listeners.get(path);
        if (registered != null) {
            registered.remove(listener);
        }
    }

    void write(List<String> path, Object value) {
        Object node = value == null ? null : toNode(GSON.toJsonTree(value));
        synchronized (this) {
            Object oldRoot = root;
            root = put(oldRoot, path, 0, node);
            for (Map.Entry<List<String>, List<ChildEventListener>> entry : listeners.entrySet()) {
                queueDiff(children(oldRoot, entry.getKey()), children(root, entry.getKey()),
                        new ArrayList<>(entry.getValue()));
            }
        }
        drain();
    }

    /**
     * Queues the events that turn the children {@code before} into {@code after} for the targets.
     */
    private void queueDiff(Map<String, Object> before, Map<String, Object> after, List<ChildEventListener> targets) {
        if (before == after) {
            return;
        }
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                for (ChildEventListener listener : targets) {
                    pending.add(() -> listener.onChildRemoved(snapshot));
                }
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            Object old = before.get(entry.getKey());
            if (!entry.getValue().equals(old)) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                String previousKey = previous;
                for (ChildEventListener listener : targets) {
                    pending.add(old == null
                            ? () -> listener.onChildAdded(snapshot, previousKey)
                            : () -> listener.onChildChanged(snapshot, previousKey));
                }
            }
            previous = entry.getKey();
        }
    }

    /**
     * Runs queued events unless an outer call on the stack (or another thread) is already doing so.
     */
    private void drain() {
        synchronized (this) {
            if (dispatching) {
                return;
            }
            dispatching = true;
        }
        try {
            Runnable event;
            while ((event = nextEvent()) != null) {
                event.run();
            }
        } catch (RuntimeException | Error e) {
            synchronized (this) {
                dispatching = false;
            }
            throw e;
        }
    }

    private synchronized Runnable nextEvent() {
        Runnable event = pending.poll();
        if (event == null) {
            dispatching = false;
        }
        return event;
    }

    /**
     * Returns a copy of {@code node} with {@code value} at {@code path} from index {@code i}; empty
     * maps are dropped, as the server keeps no empty nodes.
     */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        String key = path.get(i);
        boolean hasChild = node instanceof Map && ((Map<String, Object>) node).containsKey(key);
        if (value == null && !hasChild) {
            return node;
        }
        Map<String, Object> copy = node instanceof Map
                ? new LinkedHashMap<>((Map<String, Object>) node) : new LinkedHashMap<>();
        Object child = put(copy.get(key), path, i + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /**
     * JSON objects become maps; other values stay JSON leaves; JSON null and empty objects vanish.
     */
    private static Object toNode(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonObject()) {
            return element;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
            Object child = toNode(entry.getValue());
            if (child != null) {
                map.put(entry.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }
}
