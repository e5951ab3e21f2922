package base;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Hands a screen the result of an action that it started, with the action's id.
     */
    protected abstract void onAction(@Nullable Object data, int action);

    /**
     * Leaves the flow that this screen belongs to.
     */
    protected void exitFlow() {
        finish();
    }
}
