/*
 * Event type whose nested OnLoaded carries a VmMicroserverGuidingResponse, handing it unchanged to
 * the OnDone constructor.
 */
package com.ralvivia.common.callbacks.events;

import com.ralvivia.common.app.datamanager.model.microserverlastmile.VmMicroserverGuidingResponse;

public class LastMileNotificationEvent extends BaseEvent {
    public static class OnLoaded extends OnDone<VmMicroserverGuidingResponse> {
        public OnLoaded(VmMicroserverGuidingResponse data) {
            super(data);
        }
    }
}
