// Stand-in for the Baritone API: baritone.api.utils.IPlayerContext (a type only here).
package baritone.api.utils;

public interface IPlayerContext {}
