/*
 * Lists the units in which a repeat interval can be counted.
 */
package com.brisavan.todoreminderpro;

/**
 * The unit of a repeat rule's interval.
 */
public enum Interval {
    HOURS, DAY, WEEK, MONTH, YEAR
}
