package presenter;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivia.common.module.gdo.myqsetting.view.activity.AboutMyQConnectedGarageActivity;
import com.ralvivia.common.module.gdo.myqsetting.view.fragment.MyQConnectedDevicesFragment;
import com.ralvivia.common.module.gdo.myqsetting.view.fragment.MyQSettingsFragment;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BackendPresenter;
import binder.MyQViewBinder;
import mvp.TncView;
import session.AppSession;

/**
 * The connected-garage screens: the settings lead to the devices paired with the vehicle's garage
 * door opener (read from the backend) and to the About screen.
 */
public class MyQPresenter extends BackendPresenter {
    private final MyQSettingsFragment settings;
    private final MyQConnectedDevicesFragment devices;

    public MyQPresenter(MyQSettingsFragment settings) {
        this.settings = settings;
        this.devices = null;
    }

    public MyQPresenter(MyQConnectedDevicesFragment devices) {
        this.settings = null;
        this.devices = devices;
    }

    public TncView getView() {
        return settings != null ? settings : devices;
    }

    @Override
    public void start() {
        if (devices == null) {
            return;
        }
        String vin = AppSession.getInstance().getVehicle().getGdoVin();
        send(api().getGarageDevices(vin), devices::showDevices,
                error -> devices.showError(ApiError.messageOf(error, devices.requireContext())));
    }

    /** The devices, on top of the settings in the same screen. */
    public void openConnectedDevices(AppCompatActivity activity) {
        MyQConnectedDevicesFragment list = MyQConnectedDevicesFragment.newInstance();
        FragmentUtils.addFragment(activity.getSupportFragmentManager(), list, R.id.contentFrame);
        activity.getSupportActionBar().setTitle(R.string.gdo_connected_devices_title);
        new MyQViewBinder(new MyQPresenter(list));
    }

    public void openAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AboutMyQConnectedGarageActivity.class));
    }

    /** Leaves the connected garage for the screen that opened it. */
    public void handleBack(Activity activity, String gdoVin) {
        activity.finish();
    }
}
