/*
 * Robolectric tests of the subscription detail activity against the test backend. They cover the
 * package list, each package's enrolled or unenrolled features screen, back navigation, and the
 * load error for an unknown VIN. The helpers open the activity with a VIN_ADDED extra, read the
 * action bar title, click a package row and return the fragment currently shown.
 */
package com.ralvivia.common.module.dtcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivia.common.module.dtcu.onlinestore.view.activity.BevSubscriptionDetailActivity;
import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.BevFeatureDetailFragment;
import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.BevViewAllFeaturesFragment;
import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.BevViewAllFeaturesUnenrolledFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BevSubscriptionDetailTest extends BackendTest {
    private static final String VIN = "1HGCV1F30LA000001";

    /**
     * Idles after setup so the backend's answers reach the screen before the test reads it.
     */
    private void open(String vin) {
        activity = Robolectric.buildActivity(BevSubscriptionDetailActivity.class,
                new Intent().putExtra("VIN_ADDED", vin)).setup().get();
        idle();
    }

    private String title() {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /**
     * Clicks a row through performItemClick with the child view at that position, which relies on
     * the list having laid out its rows.
     */
    private void choose(int row) {
        ListView packages = activity.findViewById(R.id.lv_packages);
        packages.performItemClick(packages.getChildAt(row), row, row);
        idle();
    }

    private Object shown() {
        return AppUtils.getCurrentFragment((AppCompatActivity) activity);
    }

    @Test
    public void packageDetailOpensTheEnrolledOrUnenrolledFeatures() {
        open(VIN);
        assertEquals("Connect Connected Services", title());
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_packages)).getCount());

        choose(0);
        assertTrue(shown() instanceof BevViewAllFeaturesFragment);
        assertEquals("Remote Services", title());
        // The expected end date is counted from the day the test runs, one year ahead.
        assertEquals("Active until " + LocalDate.now().plusYears(1), text(R.id.tv_package_status));
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_features)).getCount());

        // Back from the features screen returns to the package list and restores its title.
        activity.onBackPressed();
        idle();
        assertEquals("Connect Connected Services", title());
        choose(1);
        assertTrue(shown() instanceof BevViewAllFeaturesUnenrolledFragment);
        assertEquals("Safety and Security", title());

        // Back from the unenrolled features leaves the package list fragment on top, and one more
        // back finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof BevFeatureDetailFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anActivePackageWhoseEnrollmentEndedGoesUnenrolled() {
        // Ending the enrollment term leaves the package in the list, but the package now opens on
        // the unenrolled screen with its not-enrolled status.
        backend.endEnrollmentTerm(VIN, "REMOTE");
        open(VIN);
        choose(0);
        assertTrue(shown() instanceof BevViewAllFeaturesUnenrolledFragment);
        assertEquals("This vehicle is not enrolled in this package.", text(R.id.tv_package_status));
    }

    @Test
    public void packagesOfAnUnknownVehicleCantBeLoaded() {
        open("UNKNOWNVIN0000000");
        assertEquals("The packages of this vehicle could not be loaded. Please try again later.", message(dialog()));
    }
}
