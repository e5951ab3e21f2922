package base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * A modal spinning progress indicator shown in a themed dialog.
 */
public class ProgressDialogHelper {

    private final Dialog dialog;

    private ProgressDialogHelper(Dialog dialog) {
        this.dialog = dialog;
    }

    public static Builder create(WeakReference<? extends Context> context, int themeResId) {
        return new Builder(context, themeResId);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Options of the dialog; show() and build() both create and show it.
     */
    public static class Builder {
        private final WeakReference<? extends Context> context;
        private final int themeResId;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        Builder(WeakReference<? extends Context> context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public ProgressDialogHelper show() {
            Context ctx = context == null ? null : context.get();
            // A context that is gone, or an activity that is closing, can't show a window.
            if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing())) {
                return new ProgressDialogHelper(null);
            }
            Dialog dialog = new Dialog(ctx, themeResId);
            ProgressBar progressBar = new ProgressBar(ctx);
            progressBar.setIndeterminate(true);
            dialog.setContentView(progressBar);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            ProgressDialogHelper helper = new ProgressDialogHelper(dialog);
            // The screens hold the helper only weakly: the shown dialog's view keeps it alive, so
            // it can still be dismissed for as long as it is on screen.
            progressBar.setTag(helper);
            dialog.show();
            return helper;
        }

        public ProgressDialogHelper build() {
            return show();
        }
    }
}
