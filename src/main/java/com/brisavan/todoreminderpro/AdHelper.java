/*
 * Declares an empty public class with no fields or methods.
 */
package com.brisavan.todoreminderpro;

public class AdHelper {
}
