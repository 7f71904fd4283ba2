// Stand-in for the sync host: identifies one model an endpoint can read.
package com.bea.sync.read;

public interface ModelIdentifier {

    String getId();
}
