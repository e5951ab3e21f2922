package com.ralvivia.common.app.datamanager.model.microserverlastmile;

import com.ralvivia.common.module.user.lastmile.guidingpojo.MicroserverGuidingResponse;

/** The last-mile guidance as the app holds it: the head unit's guiding message. */
public class VmMicroserverGuidingResponse extends MicroserverGuidingResponse {
}
