// Small stand-in of the Orma runtime written for this project: what a generated OrmaDatabase
// exposes, its schemas and its connection.
package com.github.gfx.android.orma;

import java.util.List;

public interface DatabaseHandle {
    List<Schema<?>> getSchemas();

    OrmaConnection getConnection();
}
