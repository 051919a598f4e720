package com.ralsato.lootgamesolver.client;

import com.ralsato.lootgamesolver.explorer.Explorer;

/** Deprecated alias for Explorer. */
@Deprecated
public final class ExplorationBeta extends Explorer {
}
