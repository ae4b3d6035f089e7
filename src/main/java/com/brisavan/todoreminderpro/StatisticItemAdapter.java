package com.brisavan.todoreminderpro;

import androidx.recyclerview.widget.v_2;

import com.brisavan.todoreminderpro.model.StatisticItem;

import java.util.ArrayList;

public final class StatisticItemAdapter extends v_2 {
  public final ArrayList items;

  public StatisticItemAdapter(ArrayList arrayList) {
    items = arrayList;
  }

  @Override
  public final int c(int position) {
    StatisticItem listItem = (StatisticItem) items.get(position);
    return !listItem.isSingleLine() && !listItem.isHeader() ? 1 : 2;
  }
}
