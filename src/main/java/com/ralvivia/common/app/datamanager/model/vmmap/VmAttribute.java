package com.ralvivia.common.app.datamanager.model.vmmap;

/**
 * A service of a place, e.g. "OS" (online service scheduling).
 */
public class VmAttribute {
    private String code;

    public String getCode() {
        return code;
    }
}
