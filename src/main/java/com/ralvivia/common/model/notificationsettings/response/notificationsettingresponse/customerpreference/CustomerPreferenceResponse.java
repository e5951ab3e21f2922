/*
 * Wraps the preferences in responseBody, which holds a list of Preference entries, each with its
 * mute-all flag. A caller reaches the flag through getResponseBody().getPreferences() and an entry
 * of that list.
 */
package com.ralvivia.common.model.notificationsettings.response.notificationsettingresponse.customerpreference;

import java.util.List;

/**
 * The owner's notification preferences for a vehicle: whether all its notifications are muted.
 */
public class CustomerPreferenceResponse {
    private ResponseBody responseBody;

    public ResponseBody getResponseBody() {
        return responseBody;
    }

    public static class ResponseBody {
        private List<Preference> preferences;

        public List<Preference> getPreferences() {
            return preferences;
        }
    }

    public static class Preference {
        /**
         * A primitive boolean, so it reads false unless set.
         */
        private boolean muteAllNotification;

        public boolean getMuteAllNotification() {
            return muteAllNotification;
        }
    }
}
