package com.torvera.android.licensetools;

/**
 * A library's coordinates: group, name and version. "+" (or an empty part) in a part matches any
 * value, so a listed entry without a version matches every version of that library.
 */
public class ArtifactId {
    private static final String ANY = "+";

    private final String group;
    private final String name;
    private final String version;

    public ArtifactId(String group, String name, String version) {
        this.group = group == null ? "" : group;
        this.name = name == null ? "" : name;
        this.version = version == null ? "" : version;
    }

    private static boolean partMatches(String a, String b) {
        return a.isEmpty() || b.isEmpty() || ANY.equals(a) || ANY.equals(b) || a.equals(b);
    }

    /**
     * True when every part is equal or a wildcard on either side.
     */
    public boolean matches(ArtifactId other) {
        return partMatches(group, other.group) && partMatches(name, other.name) && partMatches(version, other.version);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ArtifactId)) {
            return false;
        }
        ArtifactId other = (ArtifactId) o;
        return group.equals(other.group) && name.equals(other.name) && version.equals(other.version);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * "group:name:version", the form used in dependency listings.
     */
    @Override
    public String toString() {
        return group + ":" + name + ":" + version;
    }
}
