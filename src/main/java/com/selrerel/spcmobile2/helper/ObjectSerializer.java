package com.selrerel.spcmobile2.helper;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads back a Serializable that was written out as a string: the Base64 text of its object stream.
 */
public class ObjectSerializer {

    /**
     * Empty input gives null. Text that is not such a stream throws IOException.
     */
    public static Object deserialize(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream objStream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            return objStream.readObject();
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
