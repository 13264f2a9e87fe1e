package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client, for local runs and tests: receives the
 * changes made to the direct children of the reference it was added to.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
