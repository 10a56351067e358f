// Small stand-in of the Orma runtime written for this project: the table alias a schema is built
// with (the generated schemas take a null path, i.e. no alias).
package com.github.gfx.android.orma.internal;

public class Aliases {
    public static class ColumnPath {
        private final String alias;

        public ColumnPath(String alias) {
            this.alias = alias;
        }

        public String getAlias() {
            return alias;
        }
    }
}
