// Stand-in for the Baritone API: baritone.api.cache.ICachedRegion (a type only here).
package baritone.api.cache;

public interface ICachedRegion {}
