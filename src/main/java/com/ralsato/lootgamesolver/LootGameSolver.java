package com.ralsato.lootgamesolver;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LootGameSolver {
    public static final String MODID = "lootgamesolver";
    public static final Logger LOG = LogManager.getLogger("LootGameSolver");
}
