// Stand-in for the service bus server: reference to a project or resource by type id and full
// name ("Project/folder/Name").
package com.bea.wli.config;

import java.io.Serializable;

public class Ref implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String typeId;
    private final String fullName;

    public Ref(String typeId, String fullName) {
        this.typeId = typeId;
        this.fullName = fullName;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLocalName() {
        return fullName.substring(fullName.lastIndexOf('/') + 1);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Ref)) {
            return false;
        }
        Ref ref = (Ref)other;
        return typeId.equals(ref.typeId) && fullName.equals(ref.fullName);
    }

    @Override
    public int hashCode() {
        return 31 * typeId.hashCode() + fullName.hashCode();
    }

    @Override
    public String toString() {
        return typeId + ":" + fullName;
    }
}
