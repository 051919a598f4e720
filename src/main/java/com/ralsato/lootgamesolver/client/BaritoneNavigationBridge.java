/*
 * Drives the optional Baritone pathing library entirely through reflection, so the mod loads and
 * runs whether or not Baritone is installed. The public start variants all funnel into one private
 * start that picks a goal type from a kind code (0 exact block, 1 adjacent block, 2 X/Z column, 3
 * exact block with placement, 4 adjacent block with floor protection) and forbid, preserve and
 * inventory flags. A successful start records the custom goal process, its goal object, the
 * pathing behavior and the input handler in fields. setPaused, state, completed, route,
 * isBreaking, setSprinting and renderOverlay reuse those fields and return neutral defaults until
 * start has succeeded and after stop clears them. Ownership is judged by whether the process's
 * current goal is the identical goal object this bridge created. isCached keeps its own cache,
 * separate from the goal fields and keyed by the game world.
 */
package com.ralsato.lootgamesolver.client;

import com.ralsato.lootgamesolver.LootGameSolver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;

/** Optional Baritone integration through reflection. */
public final class BaritoneNavigationBridge {
    /**
     * Goal object created by the last successful start; it is compared by identity against the
     * process's current goal to decide whether this bridge still owns the navigation.
     */
    private Object process;
    private Object goal;
    private Class<?> processApi;
    private Class<?> goalApi;
    private Object pathing;
    private Class<?> pathingApi;
    private Object inputHandler;
    private Class<?> inputHandlerApi;
    /**
     * Input enum constants resolved at start; clickSprint stays null when the enum has no SPRINT
     * constant, which makes setSprinting and the sprint release in stop do nothing.
     */
    private Object clickLeft;
    private Object clickRight;
    private Object clickSprint;
    private Object cachedWorld;
    private Object cachedGameWorld;
    private Method isCachedMethod;
    /**
     * Remembered from the last start so that setPaused can turn inventory handling back on only
     * for goals that were started with it.
     */
    private boolean inventoryHandlingForGoal;

    /** Disables Baritone's embedded chat commands and its inventory handling. */
    public static void disableChatCommands() {
        // Turned off before the reflective block and independently of it, since
        // setInventoryHandling swallows its own failures; this also runs when Baritone is missing.
        setInventoryHandling(false);
        try {
            Class<?> api = Class.forName("baritone.api.BaritoneAPI");
            Object settings = api.getMethod("getSettings").invoke(null);
            Object setting = settings.getClass().getField("embeddedChatDisabled").get(settings);
            setting.getClass().getField("value").set(setting, true);
        } catch (ReflectiveOperationException | LinkageError failure) {
            LootGameSolver.LOG.warn("Could not disable embedded Baritone chat commands", failure);
        }
    }

    /**
     * Result of a start request: ABSENT when the Baritone API class cannot be found, BUSY when
     * another process holds control or an active goal must be kept, FAILED when the reflective
     * calls break, STARTED once the goal is set and the handles are stored.
     */
    public enum Start { STARTED, ABSENT, BUSY, FAILED }

    /** Current ownership state of the custom-goal process. */
    public enum State { RUNNING, STOPPED, LOST }

    /**
     * Whether Baritone has cached the chunk at a block position. {@code false} also means unknown.
     */
    public boolean isCached(int blockX, int blockZ) {
        try {
            // The resolved cached world and method are reused on later calls in the same game
            // world. Any failure or world change clears both, so the chain is resolved again.
            Object gameWorld = Minecraft.func_71410_x().field_71441_e;
            // Worlds are compared by identity, so loading a new world object discards the resolved
            // method even if the old one is still stored in cachedWorld.
            if (gameWorld != cachedGameWorld) {
                cachedGameWorld = gameWorld;
                isCachedMethod = null;
            }
            if (isCachedMethod == null) {
                Class<?> api = Class.forName("baritone.api.BaritoneAPI");
                Object provider = api.getMethod("getProvider").invoke(null);
                // An early false here leaves isCachedMethod null, so the whole chain is resolved
                // again on the next call instead of caching a missing link.
                if (provider == null) {
                    return false;
                }

                Class<?> providerApi = Class.forName("baritone.api.IBaritoneProvider");
                Object baritone = providerApi.getMethod("getPrimaryBaritone").invoke(provider);
                if (baritone == null) {
                    return false;
                }

                Class<?> baritoneApi = Class.forName("baritone.api.IBaritone");
                Object worldProvider = baritoneApi.getMethod("getWorldProvider").invoke(baritone);
                if (worldProvider == null) {
                    return false;
                }

                Class<?> worldProviderApi = Class.forName("baritone.api.cache.IWorldProvider");
                Object currentWorld = worldProviderApi.getMethod("getCurrentWorld").invoke(worldProvider);
                if (currentWorld == null) {
                    return false;
                }

                Class<?> worldDataApi = Class.forName("baritone.api.cache.IWorldData");
                cachedWorld = worldDataApi.getMethod("getCachedWorld").invoke(currentWorld);
                if (cachedWorld == null) {
                    return false;
                }

                Class<?> cachedWorldApi = Class.forName("baritone.api.cache.ICachedWorld");
                isCachedMethod = cachedWorldApi.getMethod("isCached", int.class, int.class);
            }
            return (Boolean) isCachedMethod.invoke(cachedWorld, blockX, blockZ);
        } catch (Throwable failure) {
            cachedWorld = null;
            isCachedMethod = null;
            return false;
        }
    }

    /** Starts Baritone's custom block goal unless another process is in control. */
    public Start start(int x, int y, int z) {
        return start(x, y, z, 0, false);
    }

    /** Navigates to a block without breaking terrain. */
    public Start startWithoutBreaking(int x, int y, int z) {
        return start(x, y, z, 0, true);
    }

    /**
     * Navigates to a puzzle tile without breaking terrain and without inventory handling.
     */
    public Start startPuzzleTileApproach(int x, int y, int z) {
        // Unlike start and startWithoutBreaking, this passes inventoryHandling false, so the goal
        // runs with Baritone inventory handling off and setPaused never re-enables it.
        return start(x, y, z, 0, true, false, false);
    }

    /** Navigates to the exact block without breaking terrain, allowing block placement. */
    public Start startWithPlacementWithoutBreaking(int x, int y, int z) {
        // Kind 3 forbids breaking yet still sets allowPlace true, because the allowPlace
        // expression treats kind 3 as an exception to the forbid flag.
        return start(x, y, z, 3, true);
    }

    /** Navigates to any free block adjacent to the given block. */
    public Start startAdjacent(int x, int y, int z) {
        return start(x, y, z, 1, false);
    }

    /** Approaches the given block while protecting the puzzle floor around it. */
    public Start startStructureApproach(int x, int y, int z) {
        return start(x, y, z, 4, false);
    }

    /** Navigates to any free block adjacent to the given block without breaking. */
    public Start startAdjacentWithoutBreaking(int x, int y, int z) {
        // Same goal as startAdjacent but with breaking forbidden, allowPlace false and inventory
        // handling off.
        return start(x, y, z, 1, true, false, false);
    }

    /** Starts navigation to an X/Z column. */
    public Start startHorizontal(int x, int z) {
        // The y value 0 is never read, because kind 2 builds a GoalXZ from x and z only.
        return start(x, 0, z, 2, false);
    }

    /** Disables Baritone's global block placement setting. */
    public void disablePlacement() {
        try {
            Class<?> api = Class.forName("baritone.api.BaritoneAPI");
            Object settings = api.getMethod("getSettings").invoke(null);
            Object allowPlace = settings.getClass().getField("allowPlace").get(settings);
            allowPlace.getClass().getField("value").set(allowPlace, false);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    /**
     * Writes the allowInventory setting's value field; any reflective failure leaves the setting
     * unchanged without reporting it.
     */
    private static void setInventoryHandling(boolean enabled) {
        try {
            Class<?> api = Class.forName("baritone.api.BaritoneAPI");
            Object settings = api.getMethod("getSettings").invoke(null);
            Object allowInventory = settings.getClass().getField("allowInventory").get(settings);
            allowInventory.getClass().getField("value").set(allowInventory, enabled);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    /**
     * Defaults used by most public entry points: an already active custom goal is cancelled rather
     * than kept, and inventory handling is enabled for the new goal.
     */
    private Start start(int x, int y, int z, int kind, boolean forbidBreaking) {
        return start(x, y, z, kind, forbidBreaking, false, true);
    }

    private Start start(int x, int y, int z, int kind, boolean forbidBreaking,
                        boolean preserveActiveGoal) {
        return start(x, y, z, kind, forbidBreaking, preserveActiveGoal, true);
    }

    private Start start(int x, int y, int z, int kind, boolean forbidBreaking,
                        boolean preserveActiveGoal, boolean inventoryHandling) {
        Class<?> api;
        try {
            // A missing class is reported as ABSENT, while a class that exists but fails to link
            // is reported as FAILED, so callers can tell an absent library from a broken one.
            api = Class.forName("baritone.api.BaritoneAPI");
        } catch (ClassNotFoundException absent) {
            return Start.ABSENT;
        } catch (LinkageError failure) {
            return Start.FAILED;
        }

        // Every handle is first held in a local candidate; the fields are assigned only after the
        // goal has been set, so a failure part way leaves the previous handles intact.
        try {
            Object provider = api.getMethod("getProvider").invoke(null);
            Class<?> providerApi = Class.forName("baritone.api.IBaritoneProvider");
            Object baritone = providerApi.getMethod("getPrimaryBaritone").invoke(provider);
            Class<?> baritoneApi = Class.forName("baritone.api.IBaritone");
            Object candidatePathing = baritoneApi.getMethod("getPathingBehavior").invoke(baritone);
            Object candidateInput = baritoneApi.getMethod("getInputOverrideHandler").invoke(baritone);
            Class<?> candidateInputApi = Class.forName("baritone.api.utils.IInputOverrideHandler");
            Class<?> inputType = Class.forName("baritone.api.utils.input.Input");
            Object candidateClick = inputType.getField("CLICK_LEFT").get(null);
            Object candidateRightClick = inputType.getField("CLICK_RIGHT").get(null);
            Object candidateSprint = null;
            try {
                // SPRINT is looked up separately and its absence is tolerated, unlike CLICK_LEFT
                // and CLICK_RIGHT, whose absence fails the whole start.
                candidateSprint = inputType.getField("SPRINT").get(null);
            } catch (ReflectiveOperationException ignored) {
            }
            Class<?> candidatePathingApi = Class.forName("baritone.api.behavior.IPathingBehavior");
            Object manager = baritoneApi.getMethod("getPathingControlManager").invoke(baritone);
            Class<?> managerApi = Class.forName("baritone.api.pathing.calc.IPathingControlManager");
            @SuppressWarnings("unchecked")
            Optional<?> owner = (Optional<?>) managerApi.getMethod("mostRecentInControl").invoke(manager);
            Object candidate = baritoneApi.getMethod("getCustomGoalProcess").invoke(baritone);
            Class<?> baseProcessApi = Class.forName("baritone.api.process.IBaritoneProcess");

            // An empty owner passes this check; only a different process in control blocks the
            // start, while the custom goal process itself being in control is allowed.
            if (owner.isPresent() && owner.get() != candidate) {
                return Start.BUSY;
            }
            // With preserveActiveGoal the running custom goal is kept and BUSY returned; otherwise
            // all pathing is cancelled first, and a failed cancel does not stop the new goal from
            // being set.
            if ((Boolean) baseProcessApi.getMethod("isActive").invoke(candidate)) {
                if (preserveActiveGoal) {
                    return Start.BUSY;
                }
                try {
                    candidatePathingApi.getMethod("cancelEverything").invoke(candidatePathing);
                } catch (ReflectiveOperationException | LinkageError ignored) {
                }
            }

            Class<?> customApi = Class.forName("baritone.api.process.ICustomGoalProcess");
            Class<?> goalType = Class.forName("baritone.api.pathing.goals.Goal");
            Object next;
            // Kinds 1 and 4 accept any block next to the target via GoalGetToBlock, kind 2 only
            // the column, and kinds 0 and 3 (and any other value) require standing in the exact
            // block via GoalBlock.
            if (kind == 1 || kind == 4) {
                Class<?> posType = Class.forName("baritone.api.utils.BetterBlockPos");
                Object pos = posType.getConstructor(int.class, int.class, int.class)
                    .newInstance(x, y, z);
                next = Class.forName("baritone.api.pathing.goals.GoalGetToBlock")
                    .getConstructor(posType).newInstance(pos);
            } else if (kind == 2) {
                next = Class.forName("baritone.api.pathing.goals.GoalXZ")
                    .getConstructor(int.class, int.class).newInstance(x, z);
            } else {
                next = Class.forName("baritone.api.pathing.goals.GoalBlock")
                    .getConstructor(int.class, int.class, int.class).newInstance(x, y, z);
            }

            // These global settings are best effort: a missing setting skips the rest of this
            // block but never fails the start, and sprint has its own inner guard so its absence
            // does not skip allowPlace.
            try {
                Object settings = api.getMethod("getSettings").invoke(null);
                Object surfaceOnly = settings.getClass().getField("surfaceOnly").get(settings);
                surfaceOnly.getClass().getField("value").set(surfaceOnly, false);
                Object allowPlace = settings.getClass().getField("allowPlace").get(settings);
                // For example forbidBreaking true with kind 0 gives false, forbidBreaking true
                // with kind 3 gives true, and forbidBreaking false gives true for every kind.
                allowPlace.getClass().getField("value").set(allowPlace,
                    !forbidBreaking || kind == 3);
                try {
                    Object sprint = settings.getClass().getField("sprint").get(settings);
                    sprint.getClass().getField("value").set(sprint, true);
                } catch (ReflectiveOperationException | LinkageError ignored) {
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }

            // Kind 4 passes the target block as the centre of the protected floor in addition to
            // the adjacent-block goal built above.
            if (kind == 4) {
                Class<?> posType = Class.forName("baritone.api.utils.BetterBlockPos");
                Object center = posType.getConstructor(int.class, int.class, int.class)
                    .newInstance(x, y, z);
                customApi.getMethod("setGoalAndPathProtectingPuzzleFloor", goalType, posType)
                    .invoke(candidate, next, center);
            } else {
                // Kind 3 takes precedence over the forbid flag when choosing the method; kind 2
                // and kind 1 reach the plain or without-breaking method depending only on
                // forbidBreaking.
                customApi.getMethod(kind == 3 ? "setGoalAndPathWithPlacementWithoutBreaking"
                        : forbidBreaking ? "setGoalAndPathWithoutBreaking" : "setGoalAndPath", goalType)
                    .invoke(candidate, next);
            }
            // Navigation chat is suppressed and all three render overrides are cleared for the new
            // goal; renderOverlay later toggles only the middle render flag.
            try {
                candidatePathingApi.getMethod("setNavigationChatOverride", Boolean.class)
                    .invoke(candidatePathing, false);
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
            try {
                candidatePathingApi.getMethod("setNavigationRenderOverride",
                        Boolean.class, Boolean.class, Boolean.class)
                    .invoke(candidatePathing, false, false, false);
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
            // Ownership is committed here, after the goal call succeeded; the goal stored is the
            // same instance handed to the process, which makes later identity checks work.
            this.process = candidate;
            this.goal = next;
            this.processApi = customApi;
            this.goalApi = goalType;
            this.pathing = candidatePathing;
            this.pathingApi = candidatePathingApi;
            this.inputHandler = candidateInput;
            this.inputHandlerApi = candidateInputApi;
            this.clickLeft = candidateClick;
            this.clickRight = candidateRightClick;
            this.clickSprint = candidateSprint;
            this.inventoryHandlingForGoal = inventoryHandling;
            // Inventory handling is applied only after the goal is running, so a failed start
            // never enables it.
            setInventoryHandling(inventoryHandlingForGoal);
            return Start.STARTED;
        } catch (ReflectiveOperationException | LinkageError failure) {
            return Start.FAILED;
        }
    }

    /** Shows or hides Baritone's path overlay for the current goal. */
    public void renderOverlay(boolean visible) {
        // Without a successful start there is no pathing handle, so the request is ignored.
        if (pathing == null) {
            return;
        }

        try {
            pathingApi.getMethod("setNavigationRenderOverride",
                    Boolean.class, Boolean.class, Boolean.class)
                .invoke(pathing, false, visible, false);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    /**
     * Suspends or resumes only this owned goal. Inventory handling is enabled only while the owned
     * goal runs and was started with it.
     */
    public void setPaused(boolean paused) {
        // Pausing switches inventory handling off up front, before any ownership check can return
        // early.
        if (paused) {
            setInventoryHandling(false);
        }
        // With no owned goal, inventory handling is still forced off so a stale setting is not
        // left behind.
        if (process == null || processApi == null) {
            setInventoryHandling(false);
            return;
        }

        boolean owns = false;
        try {
            // If another goal replaced ours, the method returns without touching the process, but
            // the finally block still runs with owns false and keeps inventory handling off.
            if (processApi.getMethod("getGoal").invoke(process) != goal) {
                return;
            }
            owns = true;
            processApi.getMethod("setPaused", boolean.class).invoke(process, paused);
            if (paused && inputHandler != null && inputHandlerApi != null) {
                // Held keys are released on pause so Baritone does not keep forcing movement or
                // clicks while the goal is suspended.
                inputHandlerApi.getMethod("clearAllKeys").invoke(inputHandler);
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        } finally {
            // Resuming re-enables inventory handling only when the goal is still ours and was
            // started with it; every other path ends with it disabled.
            setInventoryHandling(!paused && owns && inventoryHandlingForGoal);
        }
    }

    /** Reports whether Baritone is currently pathing; assumes it is when the query fails. */
    public boolean isPathing() {
        if (pathing == null || pathingApi == null) {
            return false;
        }

        try {
            return (Boolean) pathingApi.getMethod("isPathing").invoke(pathing);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // A failed query counts as still pathing, so callers treat an unknown state as
            // movement in progress rather than as arrival.
            return true;
        }
    }

    /** Reports whether the path executor aims to interact or Baritone forces a click. */
    public boolean isBreaking() {
        if (inputHandler == null || clickLeft == null) {
            return false;
        }

        try {
            // The executor check is best effort; if it fails or the executor is not aiming, the
            // forced-input check below decides.
            try {
                Object executor = pathingApi.getMethod("getCurrent").invoke(pathing);
                if (executor != null) {
                    Class<?> executorApi = Class.forName("baritone.api.pathing.path.IPathExecutor");
                    if ((Boolean) executorApi.getMethod("isAimingForInteraction").invoke(executor)) {
                        return true;
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }

            // The parameter type is taken from the runtime class of the CLICK_LEFT constant, so
            // the method lookup matches the Input enum type.
            Method forced = inputHandlerApi.getMethod("isInputForcedDown", clickLeft.getClass());
            // The right-click check runs only when the left click is not forced and a right-click
            // constant was resolved.
            return (Boolean) forced.invoke(inputHandler, clickLeft)
                || clickRight != null && (Boolean) forced.invoke(inputHandler, clickRight);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /** Copies up to 96 upcoming positions of Baritone's current path. */
    public List<int[]> route() {
        List<int[]> result = new ArrayList<>();
        if (pathing == null) {
            return result;
        }

        try {
            Object executor = pathingApi.getMethod("getCurrent").invoke(pathing);
            if (executor == null) {
                return result;
            }

            Class<?> executorApi = Class.forName("baritone.api.pathing.path.IPathExecutor");
            Object path = executorApi.getMethod("getPath").invoke(executor);
            int index = (Integer) executorApi.getMethod("getPosition").invoke(executor);
            Class<?> pathApi = Class.forName("baritone.api.pathing.calc.IPath");
            @SuppressWarnings("unchecked")
            List<Object> positions = (List<Object>) pathApi.getMethod("positions").invoke(path);
            Class<?> positionType = Class.forName("baritone.api.utils.BetterBlockPos");
            Method x = positionType.getMethod("getX");
            Method y = positionType.getMethod("getY");
            Method z = positionType.getMethod("getZ");
            // Copying starts at the executor's current index, clamped to zero, and stops after 96
            // entries: with index 10 on a 200-step path, positions 10 to 105 are returned.
            for (int i = Math.max(0, index); i < positions.size() && result.size() < 96; i++) {
                Object pos = positions.get(i);
                result.add(new int[] {
                    (Integer) x.invoke(pos), (Integer) y.invoke(pos), (Integer) z.invoke(pos)});
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // On any failure the partial list is discarded, so callers get either a full copy or
            // an empty list.
            result.clear();
        }
        return result;
    }

    /**
     * Whether Baritone finished this goal and the current player position satisfies it.
     */
    public boolean completed() {
        if (process == null) {
            return false;
        }

        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71439_g == null || goal == null || goalApi == null) {
                return false;
            }
            // Each coordinate is floored before the int cast so negative positions map to the
            // containing block: -0.5 becomes -1, whereas a plain cast would give 0.
            return completedAt(process, processApi, goal, goalApi,
                (int) Math.floor(mc.field_71439_g.field_70165_t),
                (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                (int) Math.floor(mc.field_71439_g.field_70161_v));
        } catch (ReflectiveOperationException | LinkageError failure) {
            return false;
        }
    }

    /** Completion test without Minecraft. */
    public static boolean completedAt(Object process, Class<?> processApi, Object goal, Class<?> goalApi,
                                      int x, int y, int z) throws ReflectiveOperationException {
        // All three tests must hold in order: the process has no current goal, its most recent
        // goal is the identical stored goal, and the given block satisfies that goal;
        // short-circuiting skips isInGoal when the first two fail.
        return processApi.getMethod("getGoal").invoke(process) == null
            && processApi.getMethod("mostRecentGoal").invoke(process) == goal
            && (Boolean) goalApi
                .getMethod("isInGoal", int.class, int.class, int.class)
                .invoke(goal, x, y, z);
    }

    /** Confirms whether this bridge still controls the current Baritone custom goal. */
    public State state() {
        if (process == null) {
            return State.STOPPED;
        }
        try {
            // A goal that finished and was cleared reads LOST here as well, since null never
            // equals the stored goal; completed() tells that case apart.
            return processApi.getMethod("getGoal").invoke(process) == goal
                ? State.RUNNING : State.LOST;
        } catch (ReflectiveOperationException | LinkageError failure) {
            return State.LOST;
        }
    }

    /** Requests or releases sprint input without disturbing Baritone attack input. */
    public void setSprinting(boolean sprint) {
        if (inputHandler == null || inputHandlerApi == null || clickSprint == null) {
            return;
        }

        try {
            // Picks the first public two-argument setInputForceState whose second parameter is
            // boolean and forces only the sprint input, leaving the click inputs unchanged.
            for (Method candidate : inputHandlerApi.getMethods()) {
                if ("setInputForceState".equals(candidate.getName())
                    && candidate.getParameterTypes().length == 2
                    && candidate.getParameterTypes()[1] == boolean.class) {
                    candidate.invoke(inputHandler, clickSprint, sprint);
                    return;
                }
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    /** Stops the owned goal, releases Baritone inputs and clears this bridge's handles. */
    public void stop() {
        boolean owns = false;
        if (process != null && processApi != null) {
            try {
                Object current = processApi.getMethod("getGoal").invoke(process);
                // A null current goal also counts as ours, so a finished goal is still cleaned up;
                // a different goal means another user owns Baritone and nothing is touched.
                owns = current == null || current == goal;
                if (owns) {
                    setInventoryHandling(false);
                    Class<?> baseProcessApi = Class.forName("baritone.api.process.IBaritoneProcess");
                    // Inventory handling is switched off before onLostControl is called on the
                    // custom goal process.
                    baseProcessApi.getMethod("onLostControl").invoke(process);
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        // Input, cancel and override resets run only when the goal was ours, so stopping never
        // interrupts navigation started elsewhere.
        if (owns) {
            if (inputHandler != null && inputHandlerApi != null) {
                try {
                    if (clickSprint != null) {
                        for (Method candidate : inputHandlerApi.getMethods()) {
                            if ("setInputForceState".equals(candidate.getName())
                                && candidate.getParameterTypes().length == 2
                                && candidate.getParameterTypes()[1] == boolean.class) {
                                // Sprint is released before clearAllKeys, and only the first
                                // matching setInputForceState overload is used.
                                candidate.invoke(inputHandler, clickSprint, false);
                                break;
                            }
                        }
                    }
                    inputHandlerApi.getMethod("clearAllKeys").invoke(inputHandler);
                } catch (ReflectiveOperationException | LinkageError ignored) {
                }
            }
            if (pathing != null && pathingApi != null) {
                try {
                    pathingApi.getMethod("cancelEverything").invoke(pathing);
                } catch (ReflectiveOperationException | LinkageError ignored) {
                }
                try {
                    pathingApi.getMethod("setNavigationRenderOverride",
                            Boolean.class, Boolean.class, Boolean.class)
                        .invoke(pathing, false, false, false);
                } catch (ReflectiveOperationException | LinkageError ignored) {
                }
                try {
                    // Passes null rather than the false set by start, so the chat override is
                    // cleared instead of left disabled.
                    pathingApi.getMethod("setNavigationChatOverride", Boolean.class)
                        .invoke(pathing, (Boolean) null);
                } catch (ReflectiveOperationException | LinkageError ignored) {
                }
            }
        }
        // Handles are cleared whether or not the goal was owned, so later calls return their
        // defaults until the next successful start; inventoryHandlingForGoal and the isCached
        // cache are kept.
        process = null;
        goal = null;
        processApi = null;
        goalApi = null;
        pathing = null;
        pathingApi = null;
        inputHandler = null;
        inputHandlerApi = null;
        clickLeft = null;
        clickRight = null;
        clickSprint = null;
    }
}
