package viewcompat;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

/**
 * View helpers that go through androidx's compatibility layer.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setNestedScrollingEnabled(NestedScrollView view, boolean enabled) {
        ViewCompat.setNestedScrollingEnabled(view, enabled);
    }
}
