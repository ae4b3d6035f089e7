/*
 * Mutable record for one row of a task list, holding the task's text fields, tags, colour,
 * priority, image path and status flags; rows flagged isHeader carry headerText. equals compares
 * every field, with null-safe checks for the object fields, and hashCode mixes the same fields, so
 * items with equal content are equal and hash alike. All fields are public and mutable, so
 * changing an item kept in a hash-based collection changes its hash and can make it unfindable
 * there.
 */
package com.brisavan.todoreminderpro;

import java.util.List;

public final class RowItem {

    public String title;
    public String description;
    public String dueDate;
    public String headerText;
    public List tags;
    public int textColor;
    public String imagePath;
    public int id;
    public int priority;
    public boolean isFinished;
    public boolean hasNotification;
    public boolean isHeader;
    public boolean isRepeating;

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RowItem)) return false;
        final RowItem other = (RowItem) o;
        // Primitive fields are compared first, since they are cheap and reject most unequal items
        // early.
        if (this.id != other.id) return false;
        if (this.textColor != other.textColor) return false;
        if (this.priority != other.priority) return false;
        if (this.isFinished != other.isFinished) return false;
        if (this.hasNotification != other.hasNotification) return false;
        if (this.isHeader != other.isHeader) return false;
        if (this.isRepeating != other.isRepeating) return false;
        final Object this$title = this.title;
        final Object other$title = other.title;
        // Null-safe check: two nulls match, a null and a value don't; the same pattern repeats for
        // each object field below.
        if (this$title == null) {
            if (other$title != null) {
                return false;
            }
        } else if (!this$title.equals(other$title)) {
            return false;
        }
        final Object this$description = this.description;
        final Object other$description = other.description;
        if (this$description == null) {
            if (other$description != null) {
                return false;
            }
        } else if (!this$description.equals(other$description)) {
            return false;
        }
        final Object this$dueDate = this.dueDate;
        final Object other$dueDate = other.dueDate;
        if (this$dueDate == null) {
            if (other$dueDate != null) {
                return false;
            }
        } else if (!this$dueDate.equals(other$dueDate)) {
            return false;
        }
        final Object this$headerText = this.headerText;
        final Object other$headerText = other.headerText;
        if (this$headerText == null) {
            if (other$headerText != null) {
                return false;
            }
        } else if (!this$headerText.equals(other$headerText)) {
            return false;
        }
        final Object this$imagePath = this.imagePath;
        final Object other$imagePath = other.imagePath;
        if (this$imagePath == null) {
            if (other$imagePath != null) {
                return false;
            }
        } else if (!this$imagePath.equals(other$imagePath)) {
            return false;
        }
        // tags uses List.equals, which needs the same elements in the same order and relies on the
        // elements' own equals.
        final Object this$tags = this.tags;
        final Object other$tags = other.tags;
        if (this$tags == null) {
            if (other$tags != null) {
                return false;
            }
        } else if (!this$tags.equals(other$tags)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 59 and adds the next field; booleans add 79 or 97 and null
        // object fields add 43. Example: id 2 gives 1 * 59 + 2 = 61 after the first step.
        int result = 1;
        result = result * 59 + this.id;
        result = result * 59 + this.textColor;
        result = result * 59 + this.priority;
        result = result * 59 + (this.isFinished ? 79 : 97);
        result = result * 59 + (this.hasNotification ? 79 : 97);
        result = result * 59 + (this.isHeader ? 79 : 97);
        result = result * 59 + (this.isRepeating ? 79 : 97);
        final Object $title = this.title;
        result = result * 59 + (($title == null) ? 43 : $title.hashCode());
        final Object $description = this.description;
        result = result * 59 + (($description == null) ? 43 : $description.hashCode());
        final Object $dueDate = this.dueDate;
        result = result * 59 + (($dueDate == null) ? 43 : $dueDate.hashCode());
        final Object $headerText = this.headerText;
        result = result * 59 + (($headerText == null) ? 43 : $headerText.hashCode());
        final Object $imagePath = this.imagePath;
        result = result * 59 + (($imagePath == null) ? 43 : $imagePath.hashCode());
        final Object $tags = this.tags;
        // List.hashCode depends on element order and on each tag's own hashCode, matching the
        // equals check above.
        result = result * 59 + (($tags == null) ? 43 : $tags.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Fields print in a different order from their declaration; tags print through the list's
        // own toString.
        return "RowItem(id=" + this.id + ", title=" + this.title + ", description=" + this.description + ", dueDate=" + this.dueDate + ", headerText=" + this.headerText + ", imagePath=" + this.imagePath + ", tags=" + this.tags + ", textColor=" + this.textColor + ", priority=" + this.priority + ", isFinished=" + this.isFinished + ", hasNotification=" + this.hasNotification + ", isHeader=" + this.isHeader + ", isRepeating=" + this.isRepeating + ")";
    }
}
