// Stand-in for the sync host: the name and version of the product an endpoint reads.
package com.bea.sync.model;

public class ProductInfo {

    private final String name;
    private final String version;

    public ProductInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getNameVersion() {
        return name + " " + version;
    }
}
