/*
 * Regroups the text of one EditText into blocks of four after every edit and keeps the cursor
 * after the same digit. afterTextChanged counts the non-space characters before the cursor,
 * rebuilds the text without spaces, and writes it back only when the grouping has changed.
 */
package com.galsatra.licai.bankcard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a card number in groups of four digits ("6222 0200 1234 5") while it is typed. The
 * cursor stays behind the same digit it was behind before the regrouping.
 */
public class MyWatcher implements TextWatcher {
    private EditText editText;
    private boolean formatting = false;

    public MyWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace() below fires this watcher again, and this flag makes that nested call
        // return at once.
        if (formatting) {
            return;
        }
        int cursor = editText.getSelectionEnd();
        int digitsBeforeCursor = 0;
        for (int i = 0; i < cursor && i < s.length(); i++) {
            if (s.charAt(i) != ' ') {
                digitsBeforeCursor++;
            }
        }
        String number = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(number.charAt(i));
        }
        String text = grouped.toString();
        // An unchanged text is left alone, so an edit that already fits the grouping causes no
        // rewrite and no cursor jump.
        if (!text.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), text);
            formatting = false;
            // Each full group before the cursor adds one space, except the group the cursor ends.
            // With 5 digits before the cursor, 5 + 4/4 = 6, which is right after "6222 0". With 4
            // digits, 4 + 3/4 = 4, which is before the space.
            int position = digitsBeforeCursor == 0 ? 0 : digitsBeforeCursor + (digitsBeforeCursor - 1) / 4;
            // Clamped so the cursor can never be placed past the end of the rewritten text.
            editText.setSelection(Math.min(position, s.length()));
        }
    }
}
