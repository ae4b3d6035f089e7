package app.libraries;

import t.h_2;

/**
 * Value pair of a library name and its version. Both are required and compared by value, so
 * instances can serve as set elements and map keys.
 */
public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    /**
     * Throws NullPointerException for either null argument, so equals and hashCode never meet a
     * null field.
     */
    public LibraryVersion(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion that = (LibraryVersion) obj;
        return this.libraryName.equals(that.libraryName) && this.version.equals(that.version);
    }

    @Override
    public int hashCode() {
        // Mixes both field hashes with the multiplier 1000003, in step with equals. Keep equal
        // objects hashing alike if the fields change.
        int h = 1;
        h *= 1000003;
        h ^= this.libraryName.hashCode();
        h *= 1000003;
        h ^= this.version.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return h_2.b(new StringBuilder("LibraryVersion{libraryName=").append(this.libraryName).append(", version="), this.version, "}");
    }
}
