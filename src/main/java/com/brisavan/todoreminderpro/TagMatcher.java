/*
 * Predicate that checks whether a candidate refers to the given tag. Mode 0 expects a tag id
 * string. Any other mode expects an EditText whose view tag is that id. A candidate of another
 * type throws ClassCastException.
 */
package com.brisavan.todoreminderpro;

import android.widget.EditText;

import com.brisavan.todoreminderpro.model.Tag;

import com.annimon.stream.function.Predicate;

public final class TagMatcher implements Predicate {
    public final Tag tag;


    public TagMatcher(Tag tag, int matchMode) {
        this.matchMode = matchMode;
        this.tag = tag;
    }


    public final int matchMode;

    @Override
    public final boolean test(Object candidate) {
        switch (matchMode) {
            case 0:
                return tag.getId().equals((String) candidate);
            case 1:
                return ((String) ((EditText) candidate).getTag()).equals(tag.getId());
            default:
                return ((String) ((EditText) candidate).getTag()).equals(tag.getId());
        }
    }
}
