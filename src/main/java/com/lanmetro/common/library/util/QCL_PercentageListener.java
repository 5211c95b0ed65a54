package com.lanmetro.common.library.util;

/** Told how far a transfer has got, in percent (0..100). */
public interface QCL_PercentageListener {
    void onPercentageChanged(int percentage);
}
