/*
 * Rewrites an EditText's content through PhoneFormatter as the user types, masking only when the
 * unmasked text grows and then moving the cursor to the end.
 */
package br.com.renvitix.sercomtelrecargaapp.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Aplica uma máscara ao texto digitado no EditText
 */
public class PhoneMaskWatcher implements TextWatcher {

    private EditText editText;
    private String mask;
    private String lastText = "";
    private boolean selfChange;

    public PhoneMaskWatcher(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = PhoneFormatter.unmask(s.toString());
        // setText below triggers this watcher again during that call; selfChange marks the nested
        // callback so it only records the new unmasked text in lastText instead of rewriting the
        // field again without end.
        if (selfChange) {
            lastText = text;
            selfChange = false;
        } else {
            if (text.length() > lastText.length()) {
                text = PhoneFormatter.applyMask(mask, text);
            } else {
                text = s.toString();
            }
            selfChange = true;
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
