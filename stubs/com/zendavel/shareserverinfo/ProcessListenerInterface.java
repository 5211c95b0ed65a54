// Stand-in for the vendor's server-profile sharing library: told when a shared deletion is refused.
package com.zendavel.shareserverinfo;

public interface ProcessListenerInterface {
    void onCancelled();
}
