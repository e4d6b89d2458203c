package com.selrerel.spcmobile2.helper;

import java.io.Serializable;

/**
 * Extends Serializable, so every implementation and each field it holds must be serializable as
 * well.
 */
public interface ActivityListener extends Serializable {
    /**
     * Asks the listener to refetch its content.
     * @param expectedResult Expected result code
     * @param response HTTP response code from server
     * @param result Result code from API method
     */
    void refetch(int expectedResult, int response, int result);
}
