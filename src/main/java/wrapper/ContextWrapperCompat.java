package wrapper;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The base context of a screen from API 29 on, where the font library's wrapper no longer works:
 * a plain wrapper that leaves the fonts to the theme.
 */
public final class ContextWrapperCompat {

    private ContextWrapperCompat() {
    }

    public static Context wrap(Context base) {
        return new ContextWrapper(base);
    }
}
