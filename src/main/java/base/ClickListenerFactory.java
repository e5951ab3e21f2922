package base;

import android.content.DialogInterface;

/**
 * Dialog button listeners that close their dialog before they act.
 */
public final class ClickListenerFactory {

    private ClickListenerFactory() {
    }

    public static DialogInterface.OnClickListener create(DialogInterface.OnClickListener listener) {
        return (dialog, which) -> {
            dialog.dismiss();
            listener.onClick(dialog, which);
        };
    }
}
