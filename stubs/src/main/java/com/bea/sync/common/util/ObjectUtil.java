// Stand-in for the sync host: an unchecked cast in one place.
package com.bea.sync.common.util;

public class ObjectUtil {

    @SuppressWarnings("unchecked")
    public static <T> T unsafeCast(Object object) {
        return (T) object;
    }
}
