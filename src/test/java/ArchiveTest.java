/*
 * Checks Archive on packs written by Packs and on the game's own packs. Entries are found by exact
 * name and text is decoded as UTF-8. Absent entries come back null, a missing pack is empty, and
 * lookups give the same results before and after open() loads every entry.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class ArchiveTest {
    @Test
    public void readsEntriesByNameBeforeAndAfterOpen() throws Exception {
        // The pack is written to the classpath root, so the Archive below finds it as "/t1.pak";
        // entry 0 is UTF-8 text and entry 1 is three raw bytes.
        Packs.write("t1.pak", new String[] {"/a.s", "/b.bin"},
                new byte[][] {"中文 ok".getBytes("UTF-8"), {1, 2, 3}});
        Archive pack = new Archive("/t1.pak");
        assertEquals(1, pack.indexOf("/b.bin"));
        // Names match only in full, leading slash included.
        assertEquals(-1, pack.indexOf("b.bin"));
        assertEquals("中文 ok", pack.getText("/a.s"));
        assertArrayEquals(new byte[] {1, 2, 3}, pack.getBytes("/b.bin"));
        assertNull(pack.getBytes("/c.s"));
        assertNull(pack.getText("/c.s"));
        pack.open();
        assertEquals("中文 ok", pack.getText("/a.s"));
        assertArrayEquals(new byte[] {1, 2, 3}, pack.getBytes("/b.bin"));
    }

    @Test
    public void aMissingPackIsEmpty() {
        Archive pack = new Archive("/no-such.pak");
        pack.open();
        assertEquals(-1, pack.indexOf("/var.s"));
        assertNull(pack.getBytes("/var.s"));
        assertNull(pack.getText("/var.s"));
    }

    @Test
    public void theGamePacksHoldTheSpriteTableAndScripts() {
        Archive main = new Archive("/m.pak");
        byte[] sprites = main.getBytes("/spr.spr");
        // 2 + 15 * 28 comes to 422 bytes.
        assertEquals(2 + 15 * 28, sprites.length);
        assertTrue(main.getText("/next.s").startsWith("2loading\r\n"));
        Archive common = new Archive("/co");
        assertTrue(common.getText("/var.s").endsWith("?stage,0\r\n"));
        // Each pack keeps its own entries: the script found in "/m.pak" is absent from "/co".
        assertEquals(-1, common.indexOf("/next.s"));
    }
}
