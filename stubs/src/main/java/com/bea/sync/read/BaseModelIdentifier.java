// Stand-in for the sync host: a model identifier holding a plain id.
package com.bea.sync.read;

public class BaseModelIdentifier implements ModelIdentifier {

    private final String id;

    public BaseModelIdentifier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
