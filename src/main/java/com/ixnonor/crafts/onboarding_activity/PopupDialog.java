package com.ixnonor.crafts.onboarding_activity;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A popup dialog. DismissListener tells whoever opened it that the popup has been closed.
 */
public class PopupDialog extends Dialog {
    public interface DismissListener {
        void onDismiss();
    }

    public PopupDialog(@NonNull Context context) {
        super(context);
    }
}
