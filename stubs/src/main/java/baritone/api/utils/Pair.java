// Stand-in for the Baritone API: baritone.api.utils.Pair (a type only here).
package baritone.api.utils;

public final class Pair<A, B> {}
