package com.torvera.android.licensetools;

import java.util.Locale;

/**
 * One library entry of the licence list: its artifact, its licence name, and the flags that keep
 * it out of the consistency checks (skip: not listed; forceGenerate: listed whatever the check
 * says).
 */
public class LibraryInfo {
    private final ArtifactId artifactId;
    private final String license;
    private final boolean skip;
    private final boolean forceGenerate;

    public LibraryInfo(ArtifactId artifactId, String license, boolean skip, boolean forceGenerate) {
        this.artifactId = artifactId;
        this.license = license == null ? "" : license;
        this.skip = skip;
        this.forceGenerate = forceGenerate;
    }

    public ArtifactId getArtifactId() {
        return artifactId;
    }

    public String getLicense() {
        return license;
    }

    /**
     * The licence name reduced to a comparable key: lower case, letters and digits only, and
     * without the words "the", "license"/"licence" and "version", so "The Apache License,
     * Version 2.0" and "Apache 2.0" both give "apache20".
     */
    public String getNormalizedLicense() {
        String s = license.toLowerCase(Locale.ROOT).replaceAll("\\b(the|licen[cs]e|version)\\b", "");
        return s.replaceAll("[^a-z0-9]", "");
    }

    public boolean isSkip() {
        return skip;
    }

    public boolean isForceGenerate() {
        return forceGenerate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LibraryInfo)) {
            return false;
        }
        LibraryInfo other = (LibraryInfo) o;
        return artifactId.equals(other.artifactId) && license.equals(other.license)
                && skip == other.skip && forceGenerate == other.forceGenerate;
    }

    @Override
    public int hashCode() {
        return artifactId.hashCode() * 31 + license.hashCode();
    }
}
