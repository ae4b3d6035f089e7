package app.libraries;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionSet {
    public final String description;
    public final TaggedHolder source;

    /**
     * The description is fixed here. Later changes to the given set do not reach it, while the
     * source is read again on every describe call.
     */
    public LibraryVersionSet(Set<LibraryVersion> libraries, TaggedHolder source) {
        this.description = joinLibraries(libraries);
        this.source = source;
    }

    // Formats the libraries as "name/version" entries separated by spaces.
    public static String joinLibraries(Set<LibraryVersion> libraries) {
        StringBuilder sb = new StringBuilder();
        // Follows the set's iteration order. An empty set gives "".
        Iterator i = libraries.iterator();
        while (i.hasNext()) {
            LibraryVersion library = (LibraryVersion) i.next();
            sb.append(library.libraryName).append('/').append(library.version);
            if (i.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Appends the source's current libraries after the fixed text with one space between. For
     * "a/1" and a source holding b/2 the result is "a/1 b/2". An empty source returns the
     * description alone.
     */
    public String describe() {
        Set<LibraryVersion> currentLibraries = this.source.getUnmodifiableSet();
        return currentLibraries.isEmpty() ? this.description : this.description + ' ' + joinLibraries(this.source.getUnmodifiableSet());
    }
}
