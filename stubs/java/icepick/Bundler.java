// Stand-in of the Icepick library (not served by any registry), written for this project:
// a custom way to put a value into, and get it from, a Bundle.
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
