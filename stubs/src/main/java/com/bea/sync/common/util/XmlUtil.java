// Stand-in for the sync host: XML name helpers.
package com.bea.sync.common.util;

public class XmlUtil {

    /**
     * Makes a valid NCName: characters not allowed become '_', and a name that cannot start
     * with its first character gets a leading '_'. "My Project/1" gives "My_Project_1".
     */
    public static String toNCName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean allowed = Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
            buf.append(allowed ? c : '_');
        }
        if (buf.length() == 0 || !(Character.isLetter(buf.charAt(0)) || buf.charAt(0) == '_')) {
            buf.insert(0, '_');
        }
        return buf.toString();
    }
}
