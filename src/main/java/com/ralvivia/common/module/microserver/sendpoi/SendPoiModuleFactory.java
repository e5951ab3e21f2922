/*
 * Gives the microserver the SendPoiModule singleton for any WebSocket path; the path is only
 * logged, so every socket shares one module and one connection slot.
 */
package com.ralvivia.common.module.microserver.sendpoi;

import com.dalvavan.microserver.MSWebSocket;
import com.dalvavan.microserver.MSWebSocketFactory;

import logging.AppLogger;

public class SendPoiModuleFactory implements MSWebSocketFactory {
    public SendPoiModuleFactory() {
        AppLogger.getInstance().info("HondaApp","SendPoiModuleFactory -> onOpen");

    }
    @Override
    public MSWebSocket create(String path) {
        AppLogger.getInstance().info("HondaApp","SendPoiModuleFactory -> create - " + path);
        return SendPoiModule.getInstance();
    }
}
