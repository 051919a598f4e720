// Stand-in for galroren core: com.github.galroren.core.util.math.MBlockPos (only its no-arg constructor is used).
package com.github.galroren.core.util.math;

public class MBlockPos {}
