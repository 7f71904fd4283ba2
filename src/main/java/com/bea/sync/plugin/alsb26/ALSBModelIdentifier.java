/*
 * Wraps an ALSB config Ref as a model identifier keyed by its full name, keeping the Ref for later
 * lookups.
 */
package com.bea.sync.plugin.alsb26;

import com.bea.sync.read.BaseModelIdentifier;
import com.bea.wli.config.Ref;

public class ALSBModelIdentifier extends BaseModelIdentifier {
    private Ref ref;

    public ALSBModelIdentifier(Ref ref) {
        super(ref.getFullName());
        this.ref = ref;
}

    public Ref getRef() {
        return ref;
    }
}
