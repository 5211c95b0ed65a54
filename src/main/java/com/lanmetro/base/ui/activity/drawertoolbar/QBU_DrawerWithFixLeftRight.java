package com.lanmetro.base.ui.activity.drawertoolbar;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Base of the toolbar screens with fixed left and right drawers; the action bar home helpers
 * come from QBU_Base.
 */
public abstract class QBU_DrawerWithFixLeftRight extends QBU_Toolbar {
}
