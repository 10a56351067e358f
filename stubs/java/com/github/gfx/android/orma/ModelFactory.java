// Small stand-in of the Orma runtime written for this project: makes the model that
// OrmaConnection.createModel inserts.
package com.github.gfx.android.orma;

public interface ModelFactory<Model> {
    Model call();
}
