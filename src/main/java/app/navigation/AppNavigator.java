/*
 * Static helpers that start other screens or the dialer from a given Activity; the abstract class
 * only groups them.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.gdo.linkaccount.view.activity.MyQPurchaseCompleteActivity;
import com.ralvivia.common.module.gdo.myqsetting.view.activity.MyQConnectedGarageActivity;

/**
 * App Navigator
 */
public abstract class AppNavigator {

    public static void openDashboard(Activity activity) {
        Intent intent = new Intent(activity, DashBoardActivity.class);
        // CLEAR_TOP together with NEW_TASK brings an existing dashboard forward and closes the
        // activities above it; the caller itself is not finished here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void openConnectedGarage(Activity activity) {
        Intent myQConnectedGarageIntent = new Intent(activity, MyQConnectedGarageActivity.class);
        myQConnectedGarageIntent.putExtra("extraIsReloadMYQSetting", true);
        activity.startActivity(myQConnectedGarageIntent);
        // Finishing the caller removes it from the back stack once the new screen has been
        // started.
        activity.finish();
    }

    public static void openPurchaseComplete(Activity activity) {
        activity.startActivity(new Intent(activity, MyQPurchaseCompleteActivity.class));
        activity.finish();
    }

    public static void dialPhone(Activity activity, String number) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
        // number is parsed as a complete URI, so it carries its own scheme.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(number)));
    }
}
