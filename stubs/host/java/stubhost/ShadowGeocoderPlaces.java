// Part of the stand-in host (Robolectric runs the app here): the device's geocoder. Robolectric's
// own shadow answers only the listener form of a name lookup, set per Geocoder instance, while the
// app asks the blocking getFromLocationName(name, max) of a Geocoder it makes itself. This answers
// that from the places a test registers with place(name, lat, lon), as a device answers from its
// map data; an unknown place finds no address.
package stubhost;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoderPlaces {
    private static final Map<String, double[]> PLACES = new ConcurrentHashMap<>();

    public static void place(String name, double lat, double lon) {
        PLACES.put(name, new double[]{lat, lon});
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        double[] at = PLACES.get(name);
        if (at != null && max > 0) {
            Address address = new Address(Locale.getDefault());
            address.setFeatureName(name);
            address.setLatitude(at[0]);
            address.setLongitude(at[1]);
            found.add(address);
        }
        return found;
    }
}
