package com.zendavel.deviceicon.imp;

/**
 * Device icon library callbacks.
 */
public interface IDeviceIcon {
    interface DataChangeCallback {
        /**
         * Runs on the notifying thread, so UI work must be posted to the main thread.
         */
        void onDeviceIconDataChanged();
    }
}
