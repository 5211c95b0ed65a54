package com.lanmetro.base.ui.activity.about;

/**
 * Base of the app's software update manager.
 */
public class QBU_SoftwareUpdateManager {
}
