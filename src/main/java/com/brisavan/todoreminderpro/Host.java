package com.brisavan.todoreminderpro;

/**
 * Empty marker interface, so implementing it adds no methods or behaviour.
 */
public interface Host {
}
