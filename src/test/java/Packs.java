/*
 * Builds pack files and script bodies for tests. write lays out a pack the way Archive reads it:
 * an entry count by writeShort, then for each entry its name by writeUTF, its int length and its
 * bytes. The file goes into the directory the test classes load from.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a pack in the Archive format onto the test classpath. */
public class Packs {
    public static void write(String path, String[] names, byte[][] entries) throws Exception {
        // "/" resolves to the classpath root, so Archive finds the file as "/" plus path.
        File file = new File(new File(Packs.class.getResource("/").toURI()), path);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeShort(names.length);
            for (int i = 0; i < names.length; i++) {
                out.writeUTF(names[i]);
                out.writeInt(entries[i].length);
                out.write(entries[i]);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Each line ends in CR LF, as the game's scripts do, and the text is encoded as UTF-8.
     */
    public static byte[] script(String... lines) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append("\r\n");
        }
        return text.toString().getBytes("UTF-8");
    }
}
