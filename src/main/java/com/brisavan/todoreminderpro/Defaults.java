/*
 * Holds one constant, DEFAULT_VALUE, set to zero in a static initializer.
 */
package com.brisavan.todoreminderpro;

public abstract class Defaults {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        String alarm = "01011101010001011";
        alarm.getBytes();
    }

}
