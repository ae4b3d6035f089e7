package com.brisavan.todoreminderpro;

import java.util.function.Predicate;

/**
 * Every mode applies the same test: the element cast to Boolean must be true. A non-Boolean
 * element throws.
 */
public final class ModePredicate implements Predicate {
    public final int mode;

    public ModePredicate(int paramMode) {
        mode = paramMode;
    }

    @Override
    public final boolean test(Object param) {
        switch (mode) {
            default:
                int k = EditActivity.UNSET;
                return ((Boolean) param).booleanValue();

            case 0:
                return ((Boolean) param).booleanValue();

            case 1:
                return ((Boolean) param).booleanValue();
        }
    }
}
