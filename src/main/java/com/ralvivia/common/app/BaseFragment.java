package com.ralvivia.common.app;

import androidx.fragment.app.Fragment;

/**
 * Base of the account screens' fragments; each handles the app events sent to it.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract void handleAppEvent(Object appEvent, int notificationID);
}
