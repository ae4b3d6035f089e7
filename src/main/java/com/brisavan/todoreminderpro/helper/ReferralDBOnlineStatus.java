/*
 * Process-wide online flag for the referral database, false until some code sets it.
 */
package com.brisavan.todoreminderpro.helper;

public class ReferralDBOnlineStatus {

    public static boolean isOnline = false;
}
