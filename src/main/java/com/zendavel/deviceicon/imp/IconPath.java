package com.zendavel.deviceicon.imp;

/**
 * Where the icon of one device model is stored on this device.
 */
public class IconPath {
    public String modelName;
    /**
     * When made by QnapDeviceIcon.getPath, this is the absolute path of an existing .svg file.
     */
    public String path;

    public IconPath(String modelName, String path) {
        this.modelName = modelName;
        this.path = path;
    }
}
