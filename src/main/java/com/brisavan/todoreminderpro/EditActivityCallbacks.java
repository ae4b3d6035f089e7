/*
 * Connects EditActivity's tag, speech, repeat and attachment flows to library callback interfaces.
 * It turns Tag objects into removable chips, keeps selectedTags in step with chip selection,
 * filters tags against that selection, opens the attachment picker from a result map, and routes
 * dialog button presses. Every method reads or writes fields of the one EditActivity passed in, so
 * the views and lists it touches must exist before any callback fires.
 */
package com.brisavan.todoreminderpro;

import android.content.Intent;
import android.widget.EditText;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Predicate;
import com.brisavan.todoreminderpro.model.Tag;

import tags.ChipCloseListener;

import tags.OnSelectListener;
import tags.TagSize;
import tags.TagView;

import java.util.List;
import java.util.Map;

/**
 * One class serves several callbacks; mode only changes the behaviour of handleDialog.
 */
public final class EditActivityCallbacks
    implements ActivityResultCallback, OnSelectListener, TaskCallback,
    Predicate, Consumer {
  public final int mode;
  public final EditActivity activity;

  public EditActivityCallbacks(EditActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void accept(Object value) {
    // The chip shows the custom title unless it is empty, then the default title, and it starts
    // unselected.
    Tag tag = (Tag) value;
    EditActivity editActivity = this.activity;
    TagView chip = new TagView(editActivity
                                         .getApplicationContext(), tag.getId(), tag
                                         .getHexBackgroundColor(),
                                         tag.getCustomTitle().isEmpty() ? tag.getDefaultTitle() : tag.getCustomTitle(), TagSize.NORMAL, true, false, true);
    chip.setTagSelected(false);
    chip.updateStroke();
    chip.setOnCloseListener(new ChipCloseListener(editActivity, chip));
    editActivity.tagLayout.addView(chip);
  }

  @Override
  public final void onActivityResult(Object result) {
    Map map = (Map) result;
    EditActivity editActivity = this.activity;
    // An empty map also passes, since allMatch is true when there are no elements.
    if (map.values().stream().allMatch(new ModePredicate(2))) {
      editActivity.showAttachmentPicker();
    }
  }

  @Override
  public final void handleDialog(AlertDialog popupDialog) {
    EditActivity editActivity = this.activity;
    // Modes 0, 1 and any value not listed below open the tag settings; only 2 to 5 have their own
    // branch.
    switch(mode) {
      default:
        Intent intent = new Intent(editActivity.getApplicationContext(),
                                   SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showTagSettings", true);
        editActivity.startActivityWithFade(intent);
        popupDialog.dismiss();
        break;
      case 2:
        EditText editText;
        // The recognised text is appended to the title when it has focus, otherwise always to the
        // description.
        if(editActivity.titleEditText.hasFocus()) {
          editText = editActivity.titleEditText;
          editText.setText(String.format("%s%s",
                                         editText.getText().toString(), editActivity.updateTimeText));
        }
        else {
          editText = editActivity.descriptionEditText;
          editText.setText(String.format("%s%s",
                                         editText.getText().toString(), editActivity.updateTimeText));
        }
        // Puts the cursor after the appended text.
        editText.setSelection(editText.getText().length());
        // Closes speechDialog, not the dialog passed in.
        editActivity.speechDialog.dismiss();
        break;
      case 3:
        // The dialog stays open while recognition starts.
        editActivity.speechResultTextView.setText(R.string.listening);
        editActivity.startSpeechRecognizer();
        break;
      case 4:
        editActivity.updateRepeatSummary();
        popupDialog.dismiss();
        break;
      case 5:
        // Unlike mode 4, the dialog closes before the tag section is rebuilt.
        popupDialog.dismiss();
        editActivity.refreshTagSection();
        break;
    }
  }

  @Override
  public final void onSelect(String tagId, boolean selected) {
    // Keeps selectedTags in step with chip selection, keyed by tag id.
    if (selected) {
      activity.selectedTags.add(tagId);
    }
    else {
      activity.selectedTags.remove(tagId);
    }
  }

  @Override
  public final boolean test(Object value) {
    Tag tag = (Tag) value;
    // A tag passes when TagMatcher in mode 0 accepts any entry of selectedTags; with nothing
    // selected no tag passes, since anyMatch is false on an empty stream.
    return Stream.of((List) activity.selectedTags).anyMatch(new TagMatcher(
             tag, 0));
  }
}
