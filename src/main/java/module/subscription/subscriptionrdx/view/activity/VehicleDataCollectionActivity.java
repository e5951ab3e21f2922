/*
 * An empty activity that adds nothing to AppCompatActivity.
 */
package module.subscription.subscriptionrdx.view.activity;

import androidx.appcompat.app.AppCompatActivity;

public class VehicleDataCollectionActivity extends AppCompatActivity {
}
