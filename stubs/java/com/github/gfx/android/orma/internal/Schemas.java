// Small stand-in of the Orma runtime written for this project: the generated schemas register
// their shared INSTANCE here. Nothing in this project looks schemas up by class, so registering
// hands the instance straight back.
package com.github.gfx.android.orma.internal;

import com.github.gfx.android.orma.Schema;

public final class Schemas {
    private Schemas() {
    }

    public static <S extends Schema<?>> S register(S schema) {
        return schema;
    }
}
