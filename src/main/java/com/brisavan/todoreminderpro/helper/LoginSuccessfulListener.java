/*
 * Callback with no arguments, run when a login completes successfully.
 */
package com.brisavan.todoreminderpro.helper;

public interface LoginSuccessfulListener {

    void onLoginSuccessful();
}
