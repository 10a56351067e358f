// Small stand-in of the Orma runtime written for this project: the connection the generated
// OrmaDatabase builds; all of its work is in OrmaConnection. (No caller uses a reactive query, so
// the RxJava 2 types appear only in OrmaDatabase's own Single and Completable methods.)
package com.github.gfx.android.orma.rx;

import com.github.gfx.android.orma.OrmaConnection;
import com.github.gfx.android.orma.OrmaDatabaseBuilderBase;
import com.github.gfx.android.orma.Schema;

import java.util.List;

public class RxOrmaConnection extends OrmaConnection {
    public RxOrmaConnection(OrmaDatabaseBuilderBase<?> settings, List<Schema<?>> schemas) {
        super(settings, schemas);
    }
}
