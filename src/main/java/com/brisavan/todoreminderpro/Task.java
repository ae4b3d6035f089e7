/*
 * Holds one to-do task as a mutable record whose text fields, date strings, flags and repeat
 * counts are stored exactly as given. Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString. The annotated constructor supplies a builder and toBuilder, so tasks can
 * be created or copied with selected fields changed.
 */
package com.brisavan.todoreminderpro;

import lombok.Builder;
import lombok.Data;

@Data
public class Task {

    private String title;
    private String description;
    private String imagePath;
    /**
     * Dates and times are plain strings, and no format is checked or parsed here.
     */
    private String dueDate;
    private String finishTime;
    private String scheduledDays;
    private String creationTime;
    private long id;

    /**
     * Because the name starts with "is", Lombok generates isFinished() and setFinished().
     */
    private boolean isFinished;
    private boolean hasNotification;

    private boolean repeatFirstOfMonth;
    private boolean repeatLastOfMonth;
    private boolean repeatMiddleOfMonth;

    /**
     * Fields left unset by the builder default to zero, and no range is enforced.
     */
    private int repeatHours;
    private int repeatDays;
    private int repeatWeeks;
    private int repeatMonths;
    private int repeatYears;

    @Builder(toBuilder = true)
    public Task(String title, String description, String imagePath,
                String dueDate, String finishTime, String scheduledDays, String creationTime, long id,
                boolean isFinished, boolean hasNotification, boolean repeatFirstOfMonth, boolean repeatLastOfMonth,
                boolean repeatMiddleOfMonth, int repeatHours, int repeatDays, int repeatWeeks, int repeatMonths, int repeatYears) {
        this.title = title;
        this.description = description;
        this.imagePath = imagePath;
        this.creationTime = creationTime;
        this.dueDate = dueDate;
        this.finishTime = finishTime;
        this.id = id;
        this.isFinished = isFinished;
        this.hasNotification = hasNotification;
        this.scheduledDays = scheduledDays;
        this.repeatFirstOfMonth = repeatFirstOfMonth;
        this.repeatLastOfMonth = repeatLastOfMonth;
        this.repeatMiddleOfMonth = repeatMiddleOfMonth;
        this.repeatHours = repeatHours;
        this.repeatDays = repeatDays;
        this.repeatWeeks = repeatWeeks;
        this.repeatMonths = repeatMonths;
        this.repeatYears = repeatYears;
    }
}
