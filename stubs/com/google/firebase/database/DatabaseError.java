/* Stand-in for Firebase Realtime Database's DatabaseError; this local database raises none. */
package com.google.firebase.database;

public class DatabaseError {
}
