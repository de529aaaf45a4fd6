/*
 * Holds the fields the update screen reads to pick the firmware file, find the watch by its
 * Bluetooth name and send the update command. name and imei are used only for display and logging.
 * Being Serializable lets it travel inside an Intent.
 */
package com.teldalia.kt.res.lib.dfu;

import java.io.Serializable;

/**
 * What the Bluetooth update screen needs to know about one watch: which device to look for, which
 * firmware file to send and the command that puts the watch into update mode. Passed as the
 * "updata" extra.
 */
public class UpdataBleFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String imei;
    /** firmware file name without ".hex", kept under Utils.UPDATA_PATH + model */
    private String fileName;
    private String model;
    private String type;
    /** Bluetooth name the watch shows in update mode */
    private String mac;
    private String orderCode;
    /** 刷机指令 */
    private String brushOrder;

    public UpdataBleFile(String name, String imei, String fileName, String model, String type, String mac, String orderCode) {
        this.name = name;
        this.imei = imei;
        this.fileName = fileName;
        this.model = model;
        this.type = type;
        this.mac = mac;
        this.orderCode = orderCode;
    }

    /**
     * The command is not part of the constructor and must be set before the update screen
     * connects, because it is turned into bytes and written first.
     */
    public void setBrushOrder(String brushOrder) {
        this.brushOrder = brushOrder;
    }

    public String getName() {
        return name;
    }

    public String getImei() {
        return imei;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModel() {
        return model;
    }

    public String getMac() {
        return mac;
    }

    public String getBrushOrder() {
        return brushOrder;
    }
}
