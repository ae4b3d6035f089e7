package com.brisavan.todoreminderpro;

/**
 * Keeps a reference to MainActivity and adds no methods of its own.
 */
public final class MainActivityDelegate extends t5.n_2 {
    public final MainActivity mainActivity;

    public MainActivityDelegate(MainActivity paramMainActivity) {
        mainActivity = paramMainActivity;
    }
}
