/*
 * A deprecated, empty subclass of u1.c_2 that adds no members of its own.
 */
package legacy;

@Deprecated
public final class LegacyAlias extends u1.c_2 {
}
