// Stand-in for the sync host: keeps a description with a model entity as a sync:description
// child element.
package com.bea.sync.model.util;

import com.bea.sync.model.SyncModel;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ExtensionHelper {

    private static final QName DESCRIPTION = new QName(SyncModel.SYNC_NAMESPACE, "description");

    /**
     * Replaces the entity's description, or adds one as its last child. Does nothing for a null
     * entity.
     */
    public static void setSyncDescription(XmlObject entity, String description) {
        if (entity == null) {
            return;
        }
        XmlCursor cursor = entity.newCursor();
        if (cursor.toChild(DESCRIPTION)) {
            cursor.setTextValue(description);
        }
        else {
            cursor.toEndToken();
            cursor.beginElement(DESCRIPTION);
            cursor.insertChars(description);
        }
        cursor.dispose();
    }
}
