/*
 * Checks AccessTrail's loop cutting and lookups. It also checks that an ExplorerTrailSession
 * persists its points to the JSON file that AccessTrailStore reads back by world, dimension and
 * target, and that the session then removes them.
 */
package com.ralsato.lootgamesolver.explorer.trail;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class AccessTrailTest {
    @Test
    public void trailSavedAndReadBack() throws Exception {
        File file = new File(Files.createTempDirectory("lgs").toFile(), "config/lootgamesolver/access-trails.json");
        ExplorerTrailSession session = new ExplorerTrailSession(file);
        session.target = new int[]{100, 40, -20};
        session.worldId = "world";
        session.dimension = 0;
        for (int x = 0; x < 4; x++) session.points.add(x, 64, 0);
        session.dirty = true;
        assertTrue(session.persist(true, 5));
        List<int[]> loaded = new AccessTrailStore(file).load("world", 0, 100, 40, -20);
        assertEquals(4, loaded.size());
        assertArrayEquals(new int[]{3, 64, 0}, loaded.get(3));
        assertTrue(session.removePersisted());
        assertTrue(new AccessTrailStore(file).load("world", 0, 100, 40, -20).isEmpty());
    }

    @Test
    public void loopsAreCutAndLookupsFollowTheRules() {
        AccessTrail trail = new AccessTrail();
        trail.add(0, 64, 0); trail.add(1, 64, 0); trail.add(2, 64, 0); trail.add(2, 64, 1);
        assertFalse(trail.add(2, 64, 1));
        // Repeating the last point is refused. Revisiting (1, 64, 0) cuts the loop back to that
        // point, leaving only (0, 64, 0) and (1, 64, 0).
        assertTrue(trail.add(1, 64, 0));
        assertEquals(2, trail.size());
        // From x 90 the nearest point is index 1 at x 1. It comes back when the last argument is
        // 0; with 32 the lookup gives -1.
        assertEquals(1, trail.nearestIndex(90, 64, 0, 0));
        assertEquals(-1, trail.nearestIndex(90, 64, 0, 32));
        assertEquals(2, trail.reverse(2, 65, 1).size());
        assertTrue(trail.reverse(5, 64, 5).isEmpty());
        assertTrue(trail.reverseFrom(-1).isEmpty());
    }
}
