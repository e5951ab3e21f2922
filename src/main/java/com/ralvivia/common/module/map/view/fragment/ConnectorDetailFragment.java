/*
 * Builds a connector from the string extras passed in as arguments and shows its five values. When
 * the extras name none of them, it hides the details block and shows the unavailable text instead.
 * readConnector decides between the two cases. showConnector fills each text view through show,
 * which swaps an empty value for the missing-value text.
 */
package com.ralvivia.common.module.map.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralvivia.common.module.map.model.CurrentChargeSessionObject;
import com.ralvivia.hondalink.connect.R;

/**
 * A charging connector's details from the host's extras: the station, the connector's name and
 * type, its power and its price. Without any of them it says that the details are not available;
 * a single missing value shows as a dash.
 */
public class ConnectorDetailFragment extends Fragment {
    /**
     * These are the key names the host must use when it puts the connector's values in its extras.
     * All five are read as strings.
     */
    public static final String EXTRA_STATION_NAME = "stationName";
    public static final String EXTRA_CONNECTOR_NAME = "connectorName";
    public static final String EXTRA_CONNECTOR_TYPE = "connectorType";
    public static final String EXTRA_POWER = "power";
    public static final String EXTRA_PRICE = "price";

    /**
     * Kept from onCreateView so that show can find the text views.
     */
    private View root;

    public static ConnectorDetailFragment newInstance(Bundle extras) {
        ConnectorDetailFragment fragment = new ConnectorDetailFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_connector_detail, container, false);
        CurrentChargeSessionObject connector = readConnector(getArguments());
        if (connector == null) {
            root.findViewById(R.id.lyt_connector_details).setVisibility(View.GONE);
            root.findViewById(R.id.txt_connector_unavailable).setVisibility(View.VISIBLE);
        } else {
            showConnector(connector);
        }
        return root;
    }

    /** The connector that the extras describe, or null when they name none of its details. */
    private static CurrentChargeSessionObject readConnector(Bundle extras) {
        // Having no arguments at all is treated the same as having five empty values.
        if (extras == null) {
            return null;
        }
        CurrentChargeSessionObject connector = new CurrentChargeSessionObject();
        connector.setStationName(extras.getString(EXTRA_STATION_NAME));
        connector.setConnectorName(extras.getString(EXTRA_CONNECTOR_NAME));
        connector.setConnectorType(extras.getString(EXTRA_CONNECTOR_TYPE));
        connector.setPower(extras.getString(EXTRA_POWER));
        connector.setPrice(extras.getString(EXTRA_PRICE));
        // TextUtils.isEmpty treats null and "" alike, so at least one non-empty value is needed.
        // For example, extras with only a price give a connector whose other four fields show the
        // missing-value text.
        boolean any = !TextUtils.isEmpty(connector.getStationName())
                || !TextUtils.isEmpty(connector.getConnectorName())
                || !TextUtils.isEmpty(connector.getConnectorType())
                || !TextUtils.isEmpty(connector.getPower())
                || !TextUtils.isEmpty(connector.getPrice());
        return any ? connector : null;
    }

    private void showConnector(CurrentChargeSessionObject connector) {
        show(R.id.txt_station_name, connector.getStationName());
        show(R.id.txt_connector_name, connector.getConnectorName());
        show(R.id.txt_connector_type, connector.getConnectorType());
        show(R.id.txt_connector_power, connector.getPower());
        show(R.id.txt_connector_price, connector.getPrice());
    }

    /**
     * Fills one text view, and falls back to the connector_value_missing string when the value is
     * null or empty.
     */
    private void show(int viewId, String value) {
        ((TextView) root.findViewById(viewId)).setText(
                TextUtils.isEmpty(value) ? getString(R.string.connector_value_missing) : value);
    }
}
