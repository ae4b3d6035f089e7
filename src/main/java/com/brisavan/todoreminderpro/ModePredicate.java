/*
 * Predicate over Boolean values that passes exactly the true ones; every mode, listed or not,
 * behaves the same. It is used with allMatch to check that all permission grants are true, and a
 * non-Boolean value throws ClassCastException.
 */
package com.brisavan.todoreminderpro;

import java.util.function.Predicate;

public final class ModePredicate implements Predicate {
    public final int mode;

    public ModePredicate(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object value) {
        switch (mode) {
            default:
                return ((Boolean) value).booleanValue();

            case 0:
                return ((Boolean) value).booleanValue();

            case 1:
                return ((Boolean) value).booleanValue();
        }
    }
}
