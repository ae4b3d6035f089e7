/*
 * Lets streams read a StatisticItem's value as a double; any other element type throws
 * ClassCastException.
 */
package com.brisavan.todoreminderpro;

import com.brisavan.todoreminderpro.model.StatisticItem;

import java.util.function.ToDoubleFunction;

public final class StatisticValueFunction implements ToDoubleFunction {

    @Override
    public double applyAsDouble(Object o) {
        return ((StatisticItem)o).getValue();
    }
}
