/*
 * Keeps one c0_2 reference, set at construction and never changed, under the a_2 interface.
 */
package com.brisavan.todoreminderpro;

import d6.a_2;

import d7.c0_2;

public final class PresenterHolder implements a_2 {
  public final c0_2 presenter;

  public PresenterHolder(c0_2 presenter) {
    this.presenter = presenter;
  }
}
