/*
 * Gives headers and single-line statistic items a span size of 2 in a GridLayoutManager and all
 * other items 1, looked up in the list by position.
 */
package com.brisavan.todoreminderpro;

import androidx.recyclerview.widget.GridLayoutManager;

import com.brisavan.todoreminderpro.model.StatisticItem;

import java.util.ArrayList;

public final class StatisticItemAdapter extends GridLayoutManager.SpanSizeLookup {
  public final ArrayList items;

  public StatisticItemAdapter(ArrayList arrayList) {
    items = arrayList;
  }

  @Override
  public final int getSpanSize(int position) {
    StatisticItem listItem = (StatisticItem) items.get(position);
    return !listItem.isSingleLine() && !listItem.isHeader() ? 1 : 2;
  }
}
