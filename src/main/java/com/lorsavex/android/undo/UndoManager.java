/*
 * Records edits to a text field as TextChange entries on an undo stack, and replays them through
 * undo and redo. As a TextWatcher, beforeTextChanged captures removed text, onTextChanged captures
 * inserted text, and afterTextChanged pushes the combined change. Tracking starts off and must be
 * turned on with setTracking. Undo and redo switch tracking off while they edit the text, so their
 * own edits are not recorded.
 */
package com.lorsavex.android.undo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.LinkedList;

public class UndoManager implements TextWatcher {

  private static final int HISTORY_SIZE = 50;

  /**
   * The newest entry is at the head. push and pop work on the head, and removeLast drops the
   * oldest entry.
   */
  private LinkedList<TextChange> undoStack = new LinkedList<>();
  private LinkedList<TextChange> redoStack = new LinkedList<>();

  private TextChange pendingChange;
  private boolean tracking = false;

  UndoManager disableTracking() {
    tracking = false;
    return this;
  }

  public void setTracking(boolean tracking) {
    this.tracking = tracking;
  }

  public boolean undo(EditText editText) {
    if (canUndo()) {
      TextChange change = undoStack.pop();
      disableTracking();
      change.undo(editText);
      enableTracking();
      // The trim runs before the push only when the size already exceeds HISTORY_SIZE. For
      // example, at 50 entries nothing is dropped and the stack grows to 51. At 51, one entry is
      // dropped and the stack returns to 51 after the push.
      if (HISTORY_SIZE < redoStack.size()) {
        redoStack.removeLast();
      }
      redoStack.push(change);
      return true;
    }
    return false;
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (tracking && pendingChange != null) {
      // Any new user edit discards the redo history, so a redo can never replay onto text that has
      // diverged.
      if (!redoStack.isEmpty()) {
        redoStack.clear();
      }
      if (HISTORY_SIZE < undoStack.size()) {
        undoStack.removeLast();
      }
      undoStack.push(pendingChange);
    }
    // This is cleared even when tracking is off, so a partial record never carries over into the
    // next edit.
    pendingChange = null;
  }

  UndoManager enableTracking() {
    tracking = true;
    return this;
  }

  public boolean redo(EditText editText) {
    if (canRedo()) {
      TextChange change = redoStack.pop();
      disableTracking();
      change.redo(editText);
      enableTracking();
      if (HISTORY_SIZE < undoStack.size()) {
        undoStack.removeLast();
      }
      undoStack.push(change);
      return true;
    }
    return false;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // A count of 0 means this edit removes nothing, so only edits that delete or replace text
    // record a removed range.
    if (count > 0) {
      final int end = start + count;
      if (tracking) {
        if (pendingChange == null) {
          pendingChange = new TextChange();
        }
        pendingChange.setRemoved(s.subSequence(start, end), start, end);
      }
    }
  }

  public boolean canUndo() {
    return undoStack.size() > 0;
  }

  public boolean canRedo() {
    return redoStack.size() > 0;
  }

  public void clear() {
    undoStack.clear();
    redoStack.clear();
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // A count of 0 means pure deletion. The change then keeps a null insertion, and TextChange
    // uses that null to place the cursor.
    if (count > 0) {
      final int end = start + count;
      if (tracking) {
        if (pendingChange == null) {
          pendingChange = new TextChange();
        }
        pendingChange.setInserted(s.subSequence(start, end), start, end);
      }
    }
  }
}
