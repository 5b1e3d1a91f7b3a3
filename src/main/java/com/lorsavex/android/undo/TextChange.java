/*
 * Records one edit to an EditText as a removed range and an inserted range, either of which can be
 * absent, and can reverse or replay that edit. UndoManager fills both parts from TextWatcher
 * callbacks and calls undo or redo on the stored record. A replacement of "ab" at offset 3 with
 * "x" records removed "ab" at [3,5) and inserted "x" at [3,4).
 */
package com.lorsavex.android.undo;

import android.text.Editable;
import android.widget.EditText;

import java.io.Serializable;

public class TextChange implements Serializable {
  private int insertStart;
  private int insertEnd;
  private String insertedText;

  private int removeStart;
  private int removeEnd;
  private String removedText;

  TextChange setRemoved(CharSequence s, int start, int end) {
    removedText = (s == null) ? "" : s.toString();
    removeStart = start;
    removeEnd = end;
    return this;
  }

  /**
   * Undo deletes the inserted range, then puts back the removed text. In the example above, "x" at
   * [3,4) is deleted, "ab" is inserted at 3, and the cursor moves to 5. If nothing was removed,
   * the cursor goes to the start of the deleted insertion.
   */
  void undo(EditText view) {
    int selectionPosition = -1;
    Editable editable = view.getText();
    if (insertEnd > 0) {
      editable.delete(insertStart, insertEnd);
      if (this.removedText == null) {
        selectionPosition = insertStart;
      }
    }
    if (this.removedText != null) {
      editable.insert(removeStart, removedText);
      selectionPosition = removeStart + removedText.length();
    }
    if (selectionPosition >= 0) {
      view.setSelection(selectionPosition);
    }
  }

  TextChange setInserted(CharSequence s, int start, int end) {
    insertedText = (s == null) ? "" : s.toString();
    insertStart = start;
    insertEnd = end;
    return this;
  }

  /**
   * Redo mirrors undo. It deletes the removed range, then re-inserts the inserted text, leaving
   * the cursor after it.
   */
  void redo(EditText view) {
    int selectionPosition = -1;
    Editable editable = view.getText();
    if (removeEnd > 0) {
      editable.delete(removeStart, removeEnd);
      if (this.insertedText == null) {
        selectionPosition = removeStart;
      }
    }
    if (this.insertedText != null) {
      editable.insert(insertStart, insertedText);
      selectionPosition = insertStart + insertedText.length();
    }
    if (selectionPosition >= 0) {
      view.setSelection(selectionPosition);
    }
  }
}
