package com.lanmetro.base.wrapper.qid;

/** Told when a cloud ID's token has expired: sign in again, or remove the ID. */
public interface QBW_QidTokenExpireCallback {
    /**
     * Given the expired ID, so the caller can sign in again with it.
     */
    void onQidSignIn(String qid);

    void onRemoveQid();
}
