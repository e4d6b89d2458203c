package com.selrerel.spcmobile2.helper;

import java.io.Serializable;

/**
 * Extends Serializable, so every implementation and each field it holds must be serializable as
 * well.
 */
public interface ActivityListener extends Serializable {
    /**
     * Asks the listener to refresh one item of its content.
     * @param index Position of the item in the listener's list
     * @param value New value of the item
     * @param resp HTTP response code from server
     */
    void refetch(int index, int value, int resp);
}
