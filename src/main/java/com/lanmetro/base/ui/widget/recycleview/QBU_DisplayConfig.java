package com.lanmetro.base.ui.widget.recycleview;

/**
 * How one list item is shown: whether it can be checked in action mode, whether it has an info
 * icon, and whether it is only bottom padding of a group.
 */
public class QBU_DisplayConfig {
    public boolean canBeCheck = true;
    public boolean hasInfoIcon = false;
    public boolean isPaddingItem = false;

    public QBU_DisplayConfig() {
    }

    /**
     * A padding item can never be checked. A non-padding item keeps the defaults: checkable, with
     * no info icon.
     */
    public QBU_DisplayConfig(boolean isPaddingItem) {
        this.isPaddingItem = isPaddingItem;
        if (isPaddingItem) {
            canBeCheck = false;
        }
    }
}
