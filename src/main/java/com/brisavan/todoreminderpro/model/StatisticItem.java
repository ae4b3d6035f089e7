/*
 * One statistics row: a title and a count, with header and single-line layout flags.
 */
package com.brisavan.todoreminderpro.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Builder
@Data
public class StatisticItem {
    private String title;
    private int value;
    private boolean header;
    private boolean singleLine;
}
