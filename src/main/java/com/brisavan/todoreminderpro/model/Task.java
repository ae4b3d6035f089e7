/*
 * Holds one to-do task's data as plain fields, while Lombok generates getters, setters, equals,
 * hashCode, toString, an all-fields constructor and a builder whose toBuilder starts prefilled
 * from an existing task.
 */
package com.brisavan.todoreminderpro.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@SuppressWarnings({"JavaDoc", "CanBeFinal"})
@Data
@AllArgsConstructor
@Builder(toBuilder = true)
public class Task {

  private String title;
  private String description;
  private String imagePath;
  private String dueDate;
  private String finishTime;
  private String scheduledDays;
  private String creationTime;
  private String tags;
  private String updateTime;

  private long id;

  private boolean isFinished;
  private boolean hasNotification;
  private boolean repeatFirstOfMonth;
  private boolean repeatLastOfMonth;
  private boolean repeatMiddleOfMonth;
  private int repeatHours;
  private int repeatDays;
  private int repeatWeeks;
  private int repeatMonths;
  private int repeatYears;
  private int priority;

  // Lombok's generated equals calls other.canEqual(this), so any Task instance, subclasses
  // included, can compare equal by field values.
  public boolean canEqual(Object o) {
    return o instanceof Task;
  }
}
