import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * A resource pack in the jar: a u16 entry count, then per entry its name (writeUTF, with the
 * leading '/'), an s32 size and the bytes. The constructor reads the names, so entries can be
 * read straight from the jar before open(); open() keeps every entry's bytes in memory. A missing
 * pack is an empty archive.
 */
public class Archive {
    private final String path;
    private String[] names = new String[0];
    private byte[][] entries;

    public Archive(String path) {
        this.path = path;
        read(-2);
    }

    public void open() {
        entries = read(-1);
    }

    public int indexOf(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public byte[] getBytes(String name) {
        int i = indexOf(name);
        if (i < 0) {
            return null;
        }
        return entries != null ? entries[i] : read(i)[i];
    }

    public String getText(String name) {
        byte[] bytes = getBytes(name);
        try {
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public Image loadImage(String name) {
        byte[] bytes = getBytes(name);
        try {
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    // Walks the pack and keeps the bytes of entry 'keep' (-1: every entry).
    private byte[][] read(int keep) {
        InputStream stream = getClass().getResourceAsStream(path);
        if (stream == null) {
            return new byte[0][];
        }
        DataInputStream in = new DataInputStream(stream);
        try {
            String[] list = new String[in.readUnsignedShort()];
            byte[][] kept = new byte[list.length][];
            for (int i = 0; i < list.length; i++) {
                list[i] = in.readUTF();
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                if (keep == -1 || keep == i) {
                    kept[i] = bytes;
                }
            }
            names = list;
            return kept;
        } catch (IOException e) {
            return new byte[0][];
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
