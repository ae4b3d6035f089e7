/*
 * Sort keys as lowercase string constants. Each one pairs a field (priority, creation date, due
 * date, title or description) with an ascending or descending direction.
 */
package com.brisavan.todoreminderpro.model;

public class Sort {
    public static final String PRIORITY_ASC = "priority_asc";
    public static final String PRIORITY_DESC = "priority_desc";
    public static final String CREATION_DATE_DESC = "creation_date_desc";
    public static final String CREATION_DATE_ASC = "creation_date_asc";
    public static final String DUE_DATE_DESC = "due_date_desc";
    public static final String DUE_DATE_ASC = "due_date_asc";
    public static final String TITLE_DESC = "title_desc";
    public static final String TITLE_ASC = "title_asc";
    public static final String DESCRIPTION_DESC = "description_desc";
    public static final String DESCRIPTION_ASC = "description_asc";
}
