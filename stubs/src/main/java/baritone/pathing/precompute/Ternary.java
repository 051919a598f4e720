// Stand-in for the Baritone API: baritone.pathing.precompute.Ternary.
package baritone.pathing.precompute;

public enum Ternary {
    YES, MAYBE, NO
}
