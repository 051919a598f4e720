// Stand-in for the Baritone API: baritone.api.schematic.IStaticSchematic (a type only here).
package baritone.api.schematic;

public interface IStaticSchematic {}
