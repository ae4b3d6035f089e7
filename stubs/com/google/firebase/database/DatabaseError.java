// Stand-in for Firebase Realtime Database's error (see FirebaseDatabase); the local tree raises none.
package com.google.firebase.database;

public final class DatabaseError {
}
