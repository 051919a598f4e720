// Stand-in for the Baritone API: baritone.api.IBaritoneProvider (a type only here).
package baritone.api;

public interface IBaritoneProvider {}
