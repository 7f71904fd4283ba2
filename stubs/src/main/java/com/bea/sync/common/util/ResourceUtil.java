// Stand-in for the sync host: messages from the resource bundle named after a class, formatted
// with MessageFormat.
package com.bea.sync.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceUtil {

    private final ResourceBundle bundle;

    /**
     * Loads the bundle with the class's own name, e.g. Foo.properties beside Foo.
     */
    public ResourceUtil(Class<?> clazz) {
        bundle = ResourceBundle.getBundle(clazz.getName(), Locale.getDefault(),
                                          clazz.getClassLoader());
    }

    public String getString(String key, Object[] args) {
        return MessageFormat.format(bundle.getString(key), args);
    }
}
