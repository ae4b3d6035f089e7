/*
 * Topic names for pro and free users, kept as constants.
 */
package com.brisavan.todoreminderpro.model;

public class FirebaseTopics {
    public static final String PRO_USER = "proUser";
    public static final String FREE_USER = "freeUser";
}
