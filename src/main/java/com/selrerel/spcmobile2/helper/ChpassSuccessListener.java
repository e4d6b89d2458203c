/*
 * Callback interface declaring one method, onSuccess, which takes no arguments.
 */
package com.selrerel.spcmobile2.helper;

public interface ChpassSuccessListener {
    void onSuccess();
}
