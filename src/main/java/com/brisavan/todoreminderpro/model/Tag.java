/*
 * A tag with a hex background color, a default title and a custom title; toBuilder copies one with
 * fields changed.
 */
package com.brisavan.todoreminderpro.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Builder(toBuilder = true)
@Data
public class Tag {
    private String id;
    private String hexBackgroundColor;
    private String defaultTitle;
    private String customTitle;
}
