package com.lanmetro.glidelib.svg;

import java.util.Objects;

/** A Glide model naming a device icon: the device's model name, and the colour to draw it in (null = default). */
public class DeviceIconModelNameWrapper {
    private final String modelName;
    private final String color;

    public DeviceIconModelNameWrapper(String modelName, String color) {
        this.modelName = modelName;
        this.color = color;
    }

    public String getModelName() {
        return modelName;
    }

    public String getColor() {
        return color;
    }

    /**
     * Glide keys its caches on the model's equals and hashCode. The same name and colour share one
     * icon; another colour is a separate entry.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceIconModelNameWrapper)) return false;
        DeviceIconModelNameWrapper other = (DeviceIconModelNameWrapper) o;
        return Objects.equals(modelName, other.modelName) && Objects.equals(color, other.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(modelName, color);
    }
}
