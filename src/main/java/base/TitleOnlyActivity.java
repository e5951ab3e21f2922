package base;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.hondalink.connect.R;

/**
 * A screen that the first commit lacks but the app navigates to: it shows its title only, as the
 * dashboard does, so that the navigation to it runs.
 */
public abstract class TitleOnlyActivity extends BaseActivity {
    private final int title;

    protected TitleOnlyActivity(int title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onAction(Object data, int action) {
    }
}
