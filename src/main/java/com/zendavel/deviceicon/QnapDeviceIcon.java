package com.zendavel.deviceicon;

import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Device icon library: looks up the icon file of a NAS model in the app's "deviceicon" folder
 * (one <model>.svg a model), keeps the region, gives the icon style colour, and tells observers when
 * the icon data changes.
 */
public class QnapDeviceIcon {
    public static final String ICON_FOLDER = "deviceicon";
    public static final String DEFAULT_STYLE_COLOR = "#4A4A4A";

    /**
     * Only the application context is kept, so this static field holds no activity.
     */
    private static Context sContext;
    private static boolean sChina = false;
    private static final List<IDeviceIcon.DataChangeCallback> sCallbacks = new ArrayList<>();

    public static void initContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setChina(boolean china) {
        // Observers are told only when the value actually changes.
        if (sChina != china) {
            sChina = china;
            notifyDataChanged();
        }
    }

    public static boolean isChina() {
        return sChina;
    }

    /** The icon of a model, or null when this device holds none for it. */
    public static IconPath getPath(String modelName) {
        // Null until initContext has been called, and for a null or empty model name.
        if (sContext == null || modelName == null || modelName.isEmpty()) {
            return null;
        }
        // The model name is used as given, case included. Example: "TS-453D" maps to
        // files/deviceicon/TS-453D.svg.
        File icon = new File(new File(sContext.getFilesDir(), ICON_FOLDER), modelName + ".svg");
        return icon.isFile() ? new IconPath(modelName, icon.getAbsolutePath()) : null;
    }

    public static String getCurrentStyleColorString() {
        return DEFAULT_STYLE_COLOR;
    }

    /** The callback stays registered until the owner, when it has a lifecycle, is destroyed. */
    public static void observeDataChange(Object owner, final IDeviceIcon.DataChangeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (sCallbacks) {
            // A callback registered twice is kept once.
            if (!sCallbacks.contains(callback)) {
                sCallbacks.add(callback);
            }
        }
        // Without a LifecycleOwner the callback stays registered; nothing in this class removes
        // it.
        if (owner instanceof LifecycleOwner) {
            ((LifecycleOwner) owner).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner lifecycleOwner) {
                    synchronized (sCallbacks) {
                        sCallbacks.remove(callback);
                    }
                }
            });
        }
    }

    public static void notifyDataChanged() {
        List<IDeviceIcon.DataChangeCallback> callbacks;
        synchronized (sCallbacks) {
            // The copy is taken under the lock, so callbacks run without holding it and may add or
            // remove callbacks themselves.
            callbacks = new ArrayList<>(sCallbacks);
        }
        for (IDeviceIcon.DataChangeCallback callback : callbacks) {
            // Callbacks run on the thread that called notifyDataChanged or setChina.
            callback.onDeviceIconDataChanged();
        }
    }
}
