package com.brasavo.smarty.sdk.internal.utils;

import android.app.Dialog;

/**
 * Shows one dialog at a time: showing a dialog dismisses the one shown before.
 */
public class DialogPresenter {

    private Dialog dialog;

    public void show(Dialog dialog) {
        dismiss();

        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Does nothing when no dialog is shown.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
