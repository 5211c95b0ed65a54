package com.lanmetro.common.library.util;

import android.os.Message;

/** An EventBus event that carries one Message (what + obj). */
public class QCL_MessageEvent {
    /**
     * Public and mutable; the sender fills it in before posting.
     */
    public Message message;
}
