package com.ralvivia.common.model.notificationsettings.response.notificationsettingresponse;

/**
 * The owner's notification profile.
 */
public class GetProfileResponse {
}
