/*
 * Sizes a tag view uses to pick its title text dimension.
 */
package tags;

public enum TagSize {
    LARGE,
    NORMAL,
    SMALL
}
