package com.torbetor.harakat.util;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the TrueType fonts of an assets folder and reads each one's full name (name id 4) from
 * its "name" table.
 */
public final class FontRetriever {

    private static final int FULL_NAME_ID = 4;

    /**
     * The assets the fonts are read from; set by getFonts, so TTFFile instances made later, such
     * as the default font of Prefs, find their files too.
     */
    private static AssetManager sAssets;

    /**
     * Full names already read, by path: Prefs makes a new default TTFFile on every getFont(), and
     * each font file is read only once.
     */
    private static final Map<String, String> sFullNames = new HashMap<>();

    public static synchronized ArrayList<TTFFile> getFonts(AssetManager assets, String folder) throws IOException {
        sAssets = assets;
        sFullNames.clear();
        ArrayList<TTFFile> fonts = new ArrayList<>();
        for (String file : assets.list(folder)) {
            fonts.add(new TTFFile(folder + "/" + file));
        }
        return fonts;
    }

    /**
     * Returns the font's full name, or the file name without its extension when the file can't
     * be read or has no full name.
     */
    private static synchronized String readFullName(String path) {
        String known = sFullNames.get(path);
        if (known == null) {
            known = parseFullName(path);
            sFullNames.put(path, known);
        }
        return known;
    }

    private static String parseFullName(String path) {
        String fallback = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
        if (sAssets == null) {
            return fallback;
        }
        try (InputStream in = sAssets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            String name = fullName(ByteBuffer.wrap(out.toByteArray()));
            return name == null || name.isEmpty() ? fallback : name;
        } catch (IOException | RuntimeException e) {
            return fallback;
        }
    }

    private static String fullName(ByteBuffer font) {
        int numTables = font.getShort(4) & 0xffff;
        for (int i = 0; i < numTables; i++) {
            int record = 12 + 16 * i;
            if (font.getInt(record) == 0x6e616d65) { // "name"
                int table = font.getInt(record + 8);
                int count = font.getShort(table + 2) & 0xffff;
                int strings = table + (font.getShort(table + 4) & 0xffff);
                for (int j = 0; j < count; j++) {
                    int entry = table + 6 + 12 * j;
                    int platform = font.getShort(entry) & 0xffff;
                    if ((font.getShort(entry + 6) & 0xffff) != FULL_NAME_ID) {
                        continue;
                    }
                    byte[] text = new byte[font.getShort(entry + 8) & 0xffff];
                    font.position(strings + (font.getShort(entry + 10) & 0xffff));
                    font.get(text);
                    // Mac entries are single-byte, Unicode and Windows entries UTF-16BE.
                    return new String(text, Charset.forName(platform == 1 ? "ISO-8859-1" : "UTF-16BE"));
                }
            }
        }
        return null;
    }

    public static class TTFFile {

        private String path;
        private String fullName;

        public TTFFile(String path) {
            this.path = path;
            this.fullName = readFullName(path);
        }

        public String getPath() {
            return path;
        }

        public String getFullName() {
            return fullName;
        }
    }
}
