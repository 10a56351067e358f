/*
 * Keeps library entries in insertion order and finds them by artifact id through
 * ArtifactId.matches, scanning every entry on each lookup. The two diff methods return fresh sets,
 * leave both inputs unchanged, and pass over entries flagged skip or force-generate.
 */
package com.torvera.android.licensetools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DependencySet implements Iterable<LibraryInfo> {
    /**
     * LinkedHashSet keeps insertion order and ignores an add that is equal to an existing entry
     * under LibraryInfo's equals and hashCode.
     */
    private final Set<LibraryInfo> set = new LinkedHashSet<>();

    public boolean isEmpty() {
        return this.set.isEmpty();
    }

    public void add(LibraryInfo info) {
        this.set.add(info);
    }

    /**
     * Returns the first match in insertion order, or null when none matches.
     */
    public LibraryInfo find(ArtifactId artifactId) {
        for (LibraryInfo info : this.set) {
            if (info.getArtifactId().matches(artifactId)) {
                return info;
            }
        }
        return null;
    }

    public List<LibraryInfo> findAll(ArtifactId artifactId) {
        List<LibraryInfo> list = new ArrayList<>();
        for (LibraryInfo info : this) {
            if (info.getArtifactId().matches(artifactId)) {
                list.add(info);
            }
        }
        return list;
    }

    public boolean contains(ArtifactId artifactId) {
        for (LibraryInfo info : this) {
            if (info.getArtifactId().matches(artifactId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the entries whose id matches no entry of the argument: for this {A, B} and argument
     * {A}, the result is {B} unless B is flagged skip or force-generate.
     */
    public DependencySet notListedIn(DependencySet dependencySet) {
        DependencySet diff = new DependencySet();
        for (LibraryInfo target : this) {
            if (!dependencySet.contains(target.getArtifactId()) && !target.isSkip() && !target.isForceGenerate()) {
                diff.add(target);
            }
        }
        return diff;
    }

    @Override
    public Iterator<LibraryInfo> iterator() {
        return this.set.iterator();
    }

    /**
     * For each argument entry that is not skip or force-generate and has a non-empty license,
     * every such entry here with a matching id is added when the two normalized licenses differ
     * ignoring case; the result holds this set's entries, not the argument's.
     */
    public DependencySet licensesNotMatched(DependencySet otherDependencies) {
        DependencySet diff = new DependencySet();
        for (LibraryInfo otherInfo : otherDependencies) {
            if (!otherInfo.isSkip() && !otherInfo.isForceGenerate() && !otherInfo.getLicense().equals("")) {
                for (LibraryInfo myInfo : findAll(otherInfo.getArtifactId())) {
                    if (!myInfo.isSkip() && !myInfo.isForceGenerate() && !myInfo.getLicense().equals("")) {
                        if (!otherInfo.getNormalizedLicense().equalsIgnoreCase(myInfo.getNormalizedLicense())) {
                            diff.add(myInfo);
                        }
                    }
                }
            }
        }
        return diff;
    }

    @Override
    public String toString() {
        List<String> artifacts = new ArrayList<>();
        for (LibraryInfo each : this) {
            artifacts.add(each.getArtifactId().toString());
        }
        return artifacts.toString();
    }
}
