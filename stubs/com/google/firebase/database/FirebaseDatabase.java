// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not served
// here and whose server can't be reached: the tree is kept on the device (a JSON file in the app's
// files folder) and serves reads, writes and value listeners from it; ".info/connected" follows
// goOnline and goOffline.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseDatabase {
    private static final String CONNECTED = ".info/connected";
    private static FirebaseDatabase instance;
    private final File file = new File(ActivityThread.currentApplication().getFilesDir(), "firebase_database.json");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> listeners = new ArrayList<>();
    private JsonObject root = new JsonObject();
    /**
     * Starts false and turns true only on goOnline, unlike Firebase, which connects by itself once
     * it is used.
     */
    private boolean connected;

    private FirebaseDatabase() {
        try {
            if (file.exists()) {
                root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Ignored here, and the tree is always written to the file, whereas in Firebase only enabled
     * persistence keeps data on disk.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /**
     * Paths are not checked here; Firebase rejects path names containing . # $ [ or ].
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    public void goOnline() {
        setConnected(true);
    }

    public void goOffline() {
        setConnected(false);
    }

    private synchronized void setConnected(boolean value) {
        if (connected != value) {
            connected = value;
            notifyListeners(CONNECTED);
        }
    }

    synchronized JsonElement read(String path) {
        if (path.equals(CONNECTED)) {
            return new JsonPrimitive(connected);
        }
        JsonElement node = root;
        for (String name : path.split("/")) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(name);
        }
        return node == null ? null : node.deepCopy();
    }

    synchronized void write(String path, JsonElement value) {
        String[] names = path.split("/");
        JsonObject node = root;
        for (int i = 0; i < names.length - 1; i++) {
            JsonElement next = node.get(names[i]);
            if (next == null || !next.isJsonObject()) {
                next = new JsonObject();
                node.add(names[i], next);
            }
            node = next.getAsJsonObject();
        }
        if (value == null) {
            node.remove(names[names.length - 1]);
        } else {
            node.add(names[names.length - 1], value);
        }
        try {
            Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyListeners(path);
    }

    synchronized void listen(DatabaseReference reference, ValueEventListener listener) {
        listeners.add(new Object[]{reference.path, listener});
        post(reference.path, listener);
    }

    /** A change at path reaches the listeners of path, of the nodes above it and of those below it. */
    private void notifyListeners(String path) {
        for (Object[] entry : listeners) {
            String listened = (String) entry[0];
            if (listened.equals(path) || path.startsWith(listened + "/") || listened.startsWith(path + "/")) {
                post(listened, (ValueEventListener) entry[1]);
            }
        }
    }

    private void post(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(read(path));
        mainHandler.post(() -> listener.onDataChange(snapshot));
    }
}
