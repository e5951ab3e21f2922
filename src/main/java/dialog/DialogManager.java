package dialog;

import android.app.Dialog;

/** Holds the one app-wide dialog on show, so that any screen can take it down. */
public final class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();
    private Dialog dialog;

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void show(Dialog dialog) {
        dismiss();
        this.dialog = dialog;
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
