// Small stand-in of the Orma runtime written for this project: marks a model class as a table.
// The checked-in *_Schema classes hold everything the stand-in reads at run time.
package com.github.gfx.android.orma.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Table {
}
