// Stand-in for Forge 1.7.10 (net.minecraftforge.fluids.Fluid): a named fluid.
package net.minecraftforge.fluids;

public class Fluid {
    private final String name;

    public Fluid(String name) { this.name = name; }

    public String getName() { return name; }
}
