/*
 * Checks the licence tool's DependencySet with three entries, the third repeating the first.
 * toString keeps the insertion order without the repeat. find matches a library by group and name
 * whatever the version. The two comparisons against a second set separate the libraries absent
 * from it from those listed there under another licence.
 */
package jp.co.quarivia.nilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvera.android.licensetools.ArtifactId;
import com.torvera.android.licensetools.DependencySet;
import com.torvera.android.licensetools.LibraryInfo;

import org.junit.Test;

/** The licence list keeps its libraries in order, drops a repeated one and finds them by artifact id. */
public class DependencySetTest {

    @Test
    public void keepsOrderDropsRepeatsAndFinds() {
        DependencySet set = new DependencySet();
        set.add(new LibraryInfo(new ArtifactId("com.squareup.okhttp3", "okhttp", "3.14.9"), "Apache License 2.0", false, false));
        set.add(new LibraryInfo(new ArtifactId("io.reactivex.rxjava2", "rxjava", "2.2.21"), "Apache 2.0", false, false));
        set.add(new LibraryInfo(new ArtifactId("com.squareup.okhttp3", "okhttp", "3.14.9"), "Apache License 2.0", false, false));

        assertEquals("[com.squareup.okhttp3:okhttp:3.14.9, io.reactivex.rxjava2:rxjava:2.2.21]", set.toString());
        // Searching with version "+" still finds the entry added with a concrete version.
        assertEquals("Apache 2.0", set.find(new ArtifactId("io.reactivex.rxjava2", "rxjava", "+")).getLicense());
        assertNull(set.find(new ArtifactId("commons-lang", "commons-lang", "2.6")));

        DependencySet listed = new DependencySet();
        listed.add(new LibraryInfo(new ArtifactId("com.squareup.okhttp3", "okhttp", null), "MIT", false, false));
        // The okhttp entry with a null version counts as listed, so only rxjava is missing.
        // okhttp's licence in that set is MIT, not Apache License 2.0, so it is the mismatch.
        assertEquals("[io.reactivex.rxjava2:rxjava:2.2.21]", set.notListedIn(listed).toString());
        assertEquals("[com.squareup.okhttp3:okhttp:3.14.9]", set.licensesNotMatched(listed).toString());
    }
}
