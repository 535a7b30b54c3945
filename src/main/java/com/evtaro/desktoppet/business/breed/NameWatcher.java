package com.evtaro.desktoppet.business.breed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evtaro.desktoppet.util.Utils;

/**
 * Enables adopting only while the text passes Utils.isValidName, and shows the warning otherwise.
 */
final class NameWatcher implements TextWatcher {
    final BreedView owner;

    NameWatcher(BreedView breedView) {
        owner = breedView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (Utils.isValidName(editable.toString())) {
            owner.warnText.setVisibility(View.GONE);
            owner.adoptButton.setEnabled(true);
            return;
        }
        owner.warnText.setVisibility(View.VISIBLE);
        owner.adoptButton.setEnabled(false);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
