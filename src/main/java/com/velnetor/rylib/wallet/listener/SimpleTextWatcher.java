/*
 * Empty implementation of all three TextWatcher callbacks, so a subclass overrides only the ones
 * it needs.
 */
package com.velnetor.rylib.wallet.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that does nothing, so a listener overrides only the steps it needs.
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
