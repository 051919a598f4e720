/*
 * Finds LootGames minigame objects in the client world through reflection, using class names as
 * strings instead of compile-time references to the mod's classes. Reflective handles for the
 * master-position lookup and for a two-int position constructor are resolved once, on first use,
 * and cached in static fields. findNearbyGame tries the block under the crosshair first and then
 * scans nearby tile entities. extractGameFromTile reads a game from a tile and, failing that, goes
 * through getMasterPos to the master tile. nearbyMasterBlock, nearbyFloorActivator and
 * gameAtMaster find structure blocks by scanning boxes around a point.
 */
package com.ralsato.lootgamesolver.minecraft;

import com.ralsato.lootgamesolver.LootGameSolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;

public final class LootGamesTileAccess {
    /**
     * The prefix builds the fully qualified names below, and it also serves as a startsWith filter
     * that accepts any block or tile from the mod's package.
     */
    public static final String LOOTGAMES_PKG = "ru.timeconqueror.lootgames.";
    public static final String MS_GAME  = LOOTGAMES_PKG + "minigame.minesweeper.GameMineSweeper";
    public static final String SDK_GAME = LOOTGAMES_PKG + "minigame.sudoku.GameSudoku";
    public static final String GOL_GAME = LOOTGAMES_PKG + "minigame.gol.GameOfLight";
    public static final String POS      = LOOTGAMES_PKG + "api.util.Pos2i";
    /**
     * Each init flag is set before its lookups run, so a failed lookup is tried only once. After
     * that the matching handles stay null, and every caller tests them for null.
     */
    private static boolean subordinateReflectionInitialized = false;
    private static Class<?> cachedSubordinateClass = null;
    private static Method cachedGetMasterPosMethod = null;
    private static Method cachedBlockPosOfMethod = null;
    private static boolean posReflectionInitialized = false;
    private static Constructor<?> cachedPosConstructor = null;

    private LootGamesTileAccess() {
    }

    public static void initSubordinateReflection() {
        if (subordinateReflectionInitialized) return;
        // Because the flag is set first, an exception part way through leaves the later handles
        // null for the rest of the session.
        subordinateReflectionInitialized = true;
        try {
            cachedSubordinateClass = Class.forName(LOOTGAMES_PKG + "api.block.SmartSubordinateBlock");
            Class<?> blockPosClass = Class.forName(LOOTGAMES_PKG + "utils.future.BlockPos");
            cachedBlockPosOfMethod = blockPosClass.getMethod("of", int.class, int.class, int.class);
            // getMasterPos is later invoked with a null receiver, which succeeds only if the
            // method is static. Any failure there is caught in getMasterPos, which then returns
            // null.
            cachedGetMasterPosMethod = cachedSubordinateClass.getMethod("getMasterPos", World.class, blockPosClass);
        } catch (Exception e) {
            LootGameSolver.LOG.debug("Could not initialize SmartSubordinateBlock reflection cache", e);
        }
    }

    public static void initPosReflection() {
        if (posReflectionInitialized) return;
        posReflectionInitialized = true;
        try {
            Class<?> posClass = Class.forName(POS);
            cachedPosConstructor = posClass.getConstructor(int.class, int.class);
        } catch (Exception e) {
            LootGameSolver.LOG.debug("Could not initialize Pos2i reflection constructor", e);
        }
    }

    /**
     * Uses the cached constructor when it exists. If caching failed, the full lookup is repeated
     * here, so its exception reaches the caller rather than being logged.
     */
    public static Object createPos(int x, int y) throws Exception {
        initPosReflection();
        if (cachedPosConstructor != null) {
            return cachedPosConstructor.newInstance(x, y);
        }
        return Class.forName(POS).getConstructor(int.class, int.class).newInstance(x, y);
    }

    /**
     * Walks up the superclass chain, stopping before Object, and returns the first declared field
     * with that name after making it accessible. It returns null if no class in the chain declares
     * the field.
     */
    public static Field getFieldRecursive(Class<?> clazz, String fieldName) {
        while (clazz != null && clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Takes the first public method whose name and argument count match, in the order getMethods
     * returns them. Parameter types are not checked, so two overloads of the same arity may
     * resolve to either one. A call with no extra arguments matches zero-parameter methods.
     */
    public static Object invoke(Object target, String name, Object... args) throws Exception {
        Method[] methods = target.getClass().getMethods();
        for (Method method : methods) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    /**
     * A null or non-Boolean result throws on the cast or on unboxing, not false.
     */
    public static boolean bool(Object target, String name) throws Exception {
        return (Boolean) invoke(target, name);
    }

    /**
     * Accepts any Number and truncates it through intValue, so 2.9 becomes 2. A null value throws.
     */
    public static int number(Object value) {
        return ((Number) value).intValue();
    }

    /**
     * The suffix test accepts a class named PuzzleMasterBlock in any package, not only the mod's.
     */
    public static boolean isMasterBlock(Block block) {
        if (block == null) return false;
        String name = block.getClass().getName();
        return name.endsWith(".PuzzleMasterBlock") || name.equals(LOOTGAMES_PKG + "common.block.PuzzleMasterBlock");
    }

    public static boolean isMasterTile(String className) {
        return className != null
            && (className.endsWith(".PuzzleMasterTile")
                || className.equals(LOOTGAMES_PKG + "common.block.tile.PuzzleMasterTile"));
    }


    /**
     * Unlike the master checks, floor activators must match one of three exact class names.
     */
    public static boolean isFloorActivator(Block block) {
        if (block == null) return false;
        return isFloorActivatorName(block.getClass().getName());
    }

    /**
     * The name must be non-null, because equals is called on it.
     */
    public static boolean isFloorActivatorName(String name) {
        return name.equals(LOOTGAMES_PKG + "common.block.GOLActivatorBlock")
            || name.equals(LOOTGAMES_PKG + "common.block.MSActivatorBlock")
            || name.equals(LOOTGAMES_PKG + "common.block.SudokuActivatorBlock");
    }

    /**
     * isInstance also accepts subclasses of the subordinate class. The result is false whenever
     * the reflection cache failed to load.
     */
    public static boolean isSmartSubordinate(Block block) {
        if (block == null) return false;
        initSubordinateReflection();
        return cachedSubordinateClass != null && cachedSubordinateClass.isInstance(block);
    }

    /**
     * Returns {x, y, z} of the master. It returns null if reflection is unavailable, if the lookup
     * yields no master, or if any reflective call throws.
     */
    public static int[] getMasterPos(World world, int x, int y, int z) {
        initSubordinateReflection();
        if (cachedSubordinateClass == null || cachedBlockPosOfMethod == null || cachedGetMasterPosMethod == null)
            return null;
        try {
            Object blockPos = cachedBlockPosOfMethod.invoke(null, x, y, z);
            Object masterPos = cachedGetMasterPosMethod.invoke(null, world, blockPos);
            if (masterPos == null) return null;
            // Coordinates are read via the generic invoke, so any numeric return type from getX,
            // getY and getZ is accepted.
            return new int[]{
                number(invoke(masterPos, "getX")),
                number(invoke(masterPos, "getY")),
                number(invoke(masterPos, "getZ"))
            };
        } catch (Exception e) {
            return null;
        }
    }

    public static Object extractGameFromTile(World world, TileEntity tile, int x, int y, int z) {
        // A tile is tried only if it is non-null, func_145837_r returns false, and its class is in
        // the mod package.
        if (tile != null && !tile.func_145837_r() && tile.getClass().getName().startsWith(LOOTGAMES_PKG)) {
            try {
                Method getGame = tile.getClass().getMethod("getGame");
                Object game = getGame.invoke(tile);
                if (game != null) {
                    String gName = game.getClass().getName();
                    // The check uses exact class names, so subclasses of the three game classes
                    // are rejected.
                    if (MS_GAME.equals(gName) || SDK_GAME.equals(gName) || GOL_GAME.equals(gName)) {
                        return game;
                    }
                }
            } catch (Exception ignored) {}
        }
        // This is the fallback when the tile gave no game. The block at the same position is
        // mapped through getMasterPos, and the tile at that master position is tried under the
        // same rules.
        Block b = world.func_147439_a(x, y, z);
        if (b != null && b.getClass().getName().startsWith(LOOTGAMES_PKG)) {
            int[] masterPos = getMasterPos(world, x, y, z);
            if (masterPos != null) {
                TileEntity masterTile = world.func_147438_o(masterPos[0], masterPos[1], masterPos[2]);
                if (masterTile != null && !masterTile.func_145837_r() && masterTile.getClass().getName().startsWith(LOOTGAMES_PKG)) {
                    try {
                        Method getGame = masterTile.getClass().getMethod("getGame");
                        Object game = getGame.invoke(masterTile);
                        if (game != null) {
                            String gName = game.getClass().getName();
                            if (MS_GAME.equals(gName) || SDK_GAME.equals(gName) || GOL_GAME.equals(gName)) {
                                return game;
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
        return null;
    }

    /**
     * Checks a 3x5x3 box of 45 positions around the floored position. For example, (10.7, 64.2,
     * -3.4) floors to (10, 64, -4), giving x 9..11, y 62..66 and z -5..-3.
     */
    public static boolean isPlayerInsideOrNearStructure(World world, EntityPlayer player) {
        int px = (int) Math.floor(player.field_70165_t);
        int py = (int) Math.floor(player.field_70163_u);
        int pz = (int) Math.floor(player.field_70161_v);
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Block b = world.func_147439_a(px + dx, py + dy, pz + dz);
                    if (b != null && b.getClass().getName().startsWith(LOOTGAMES_PKG)) return true;
                }
            }
        }
        return false;
    }

    public static Object findNearbyGame(World world, EntityPlayer player, boolean forceScan) {
        Minecraft mc = Minecraft.func_71410_x();
        // Only a crosshair hit of type BLOCK is tried directly. Entity hits and misses go straight
        // to the scan.
        if (mc.field_71476_x != null && mc.field_71476_x.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK) {
            int bx = mc.field_71476_x.field_72311_b;
            int by = mc.field_71476_x.field_72312_c;
            int bz = mc.field_71476_x.field_72309_d;
            // Offsets are measured from the block centre and each axis is tested separately, so
            // the range is a box of 32 horizontally and 8 vertically, not a sphere.
            double dx = bx + 0.5 - player.field_70165_t;
            double dy = by + 0.5 - player.field_70163_u;
            double dz = bz + 0.5 - player.field_70161_v;
            if (Math.abs(dx) <= 32 && Math.abs(dz) <= 32 && Math.abs(dy) <= 8) {
                Block hitBlock = world.func_147439_a(bx, by, bz);
                if (hitBlock != null && hitBlock.getClass().getName().startsWith(LOOTGAMES_PKG)) {
                    TileEntity hitTile = world.func_147438_o(bx, by, bz);
                    Object game = extractGameFromTile(world, hitTile, bx, by, bz);
                    if (game != null) return game;
                }
            }
        }

        // Unless forceScan is set, the full tile scan runs only when a mod block lies in the small
        // box around the player.
        if (!forceScan && !isPlayerInsideOrNearStructure(world, player)) {
            return null;
        }

        Object selected = null;
        double selectedDistance = Double.MAX_VALUE;
        // Uses the same box limits as the crosshair test, then keeps the game whose tile is
        // nearest.
        List<TileEntity> tiles = world.field_147482_g;
        for (int i = 0; i < tiles.size(); i++) {
            TileEntity tile = tiles.get(i);
            if (tile == null || tile.func_145837_r() || !tile.getClass().getName().startsWith(LOOTGAMES_PKG)) continue;
            double tdx = tile.field_145851_c + 0.5 - player.field_70165_t;
            double tdy = tile.field_145848_d + 0.5 - player.field_70163_u;
            double tdz = tile.field_145849_e + 0.5 - player.field_70161_v;
            if (Math.abs(tdx) > 32 || Math.abs(tdz) > 32 || Math.abs(tdy) > 8) continue;
            Object game = extractGameFromTile(world, tile, tile.field_145851_c, tile.field_145848_d, tile.field_145849_e);
            if (game != null) {
                // Squared distance is enough for ordering. On a tie the earlier tile in the list
                // is kept, because the test is a strict less-than.
                double d = tdx * tdx + tdy * tdy + tdz * tdz;
                if (d < selectedDistance) {
                    selected = game;
                    selectedDistance = d;
                }
            }
        }
        return selected;
    }

    /**
     * With a center, the scan covers dy 0..4 and radius 3, which is 7x7x5 = 245 positions. Without
     * one, it is centred on the player over dy -2..5 and radius 16, which is 33x33x8 = 8712
     * positions.
     */
    public static int[] nearbyMasterBlock(Minecraft mc, int[] center) {
        if (mc.field_71439_g == null || mc.field_71441_e == null) return null;

        int px = center != null ? center[0] : (int) Math.floor(mc.field_71439_g.field_70165_t);
        // Without a center, the vertical base comes from field_70121_D.field_72338_b, rather than
        // the field_70163_u used in findNearbyGame.
        int py = center != null ? center[1] : (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int pz = center != null ? center[2] : (int) Math.floor(mc.field_71439_g.field_70161_v);

        int[] closest = null;
        double best = Double.MAX_VALUE;
        int minDy = center != null ? 0 : -2;
        int maxDy = center != null ? 4 : 5;
        int r = center != null ? 3 : 16;

        for (int dy = minDy; dy <= maxDy; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    int x = px + dx;
                    int y = py + dy;
                    int z = pz + dz;

                    // Positions for which func_72899_e returns false are skipped before any block
                    // or tile is read.
                    if (!mc.field_71441_e.func_72899_e(x, y, z)) continue;

                    Block block = mc.field_71441_e.func_147439_a(x, y, z);
                    boolean isMaster = isMasterBlock(block);
                    // If the block class does not match, the tile's class name is checked as a
                    // second way to recognise a master.
                    if (!isMaster) {
                        TileEntity te = mc.field_71441_e.func_147438_o(x, y, z);
                        if (te != null && isMasterTile(te.getClass().getName())) {
                            isMaster = true;
                        }
                    }
                    if (!isMaster) continue;

                    // Distance is always taken from the player via func_70092_e, even when a
                    // separate center was given.
                    double distance = mc.field_71439_g.func_70092_e(x + 0.5, y + 0.5, z + 0.5);
                    if (distance < best) {
                        closest = new int[]{x, y, z};
                        best = distance;
                    }
                }
            }
        }

        // A box hit wins, and the world tile list is scanned only when the box found nothing.
        if (closest != null) {
            return closest;
        }

        for (Object obj : mc.field_71441_e.field_147482_g) {
            // Entries of the tile list are read as Object here, and anything that is not a
            // TileEntity is skipped.
            if (!(obj instanceof TileEntity)) continue;
            TileEntity te = (TileEntity) obj;
            if (te.func_145837_r() || !isMasterTile(te.getClass().getName())) continue;
            double distance = mc.field_71439_g.func_70092_e(te.field_145851_c + 0.5, te.field_145848_d + 0.5, te.field_145849_e + 0.5);
            // Only tiles whose func_70092_e value is at most 256.0 qualify. best is still
            // Double.MAX_VALUE at this point, so the nearest qualifying tile wins.
            if (distance <= 256.0 && distance < best) {
                closest = new int[]{te.field_145851_c, te.field_145848_d, te.field_145849_e};
                best = distance;
            }
        }
        return closest;
    }

    /**
     * Scans dy -4..2 and dx, dz -16..16, which is 33x33x7 = 7623 positions, and returns the
     * nearest exact-name activator.
     */
    public static int[] nearbyFloorActivator(Minecraft mc) {
        if (mc.field_71439_g == null || mc.field_71441_e == null) return null;
        int px = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int py = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int pz = (int) Math.floor(mc.field_71439_g.field_70161_v);
        int[] closest = null;
        double best = Double.MAX_VALUE;
        for (int dy = -4; dy <= 2; dy++) {
            for (int dx = -16; dx <= 16; dx++) {
                for (int dz = -16; dz <= 16; dz++) {
                    int x = px + dx;
                    int y = py + dy;
                    int z = pz + dz;
                    if (!mc.field_71441_e.func_72899_e(x, y, z)) continue;
                    if (!isFloorActivator(mc.field_71441_e.func_147439_a(x, y, z))) continue;
                    // Distance uses integer offsets from the floored position, so dx 3, dy -1, dz
                    // 4 gives 26. Ties keep the first position found, ordered by lowest dy, then
                    // dx, then dz.
                    double d = dx * dx + dy * dy + dz * dz;
                    if (d < best) {
                        closest = new int[]{x, y, z};
                        best = d;
                    }
                }
            }
        }
        return closest;
    }

    /**
     * The position needs at least three entries, and it must pass func_72899_e before its tile is
     * read.
     */
    public static Object gameAtMaster(Minecraft mc, int[] position) {
        if (position == null || position.length < 3 || mc.field_71441_e == null) return null;
        if (!mc.field_71441_e.func_72899_e(position[0], position[1], position[2])) return null;
        TileEntity tile = mc.field_71441_e.func_147438_o(position[0], position[1], position[2]);
        // extractGameFromTile can still fall back through getMasterPos if this tile has no game.
        return tile == null || tile.func_145837_r() ? null : extractGameFromTile(mc.field_71441_e, tile, position[0], position[1], position[2]);
    }
}
