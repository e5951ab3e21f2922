package adapters;

import java.util.List;

/**
 * The charging networks' checkbox rows under the charger screen's names: the included networks
 * ticked, or with all selected every network but the excluded ones.
 */
public class NetworkAdapter extends adapter.NetworkAdapter {

    /** Told of each network that the user ticks (includes) or un-ticks (excludes). */
    public interface Listener {
        void onNetworkIncluded(String name);

        void onNetworkExcluded(String name);
    }

    public NetworkAdapter(List<String> networks, Listener listener, boolean selectable,
                          List<String> included, List<String> excluded) {
        super(selectable, networks, new NetworkSelectionListener() {
            @Override
            public void onNetworkSelected(String name) {
                listener.onNetworkIncluded(name);
            }

            @Override
            public void onNetworkExcluded(String name) {
                listener.onNetworkExcluded(name);
            }
        }, included, excluded);
    }

    public void setAllSelected(boolean allSelected) {
        tick(allSelected);
    }
}
