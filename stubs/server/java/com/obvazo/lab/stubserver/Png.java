// Stand-in for the shop's server: the images its data points to, drawn as solid-colour PNGs.
package com.obvazo.lab.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Makes a PNG of one colour per image name and caches it, so a name always gets the same bytes;
 * hue and saturation come from the name's hash. A name ending in _WxH.png is sized W by H, capped
 * at 2000 by 4000; other names are 96 pixels square. The image is 8-bit RGB with each row starting
 * with a zero filter byte, stored in one deflated IDAT chunk.
 */
final class Png {
    private static final int SIZE = 96;
    private static final Pattern SIZED = Pattern.compile(".*_(\\d{1,4})x(\\d{1,4})\\.png");
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Png() {
    }

    /**
     * A PNG of one colour taken from the name, so each image name keeps its colour: SIZE x SIZE,
     * or W x H for a name ending in _WxH.png (the share posters, which the poster is drawn on).
     */
    static byte[] solid(String name) {
        return CACHE.computeIfAbsent(name, Png::draw);
    }

    private static byte[] draw(String name) {
        Matcher m = SIZED.matcher(name);
        int w = m.matches() ? Math.min(2000, Integer.parseInt(m.group(1))) : SIZE;
        int h = m.matches() ? Math.min(4000, Integer.parseInt(m.group(2))) : SIZE;
        int hash = name.hashCode();
        int rgb = hsvToRgb(Math.floorMod(hash, 360), 0.45f + Math.floorMod(hash >> 9, 30) / 100f, 0.85f);
        byte[] raw = new byte[h * (w * 3 + 1)];
        for (int y = 0; y < h; y++) {
            int row = y * (w * 3 + 1);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static int hsvToRgb(int hue, float s, float v) {
        float c = v * s;
        float x = c * (1 - Math.abs((hue / 60f) % 2 - 1));
        float m = v - c;
        float[][] table = {{c, x, 0}, {x, c, 0}, {0, c, x}, {0, x, c}, {x, 0, c}, {c, 0, x}};
        float[] p = table[hue / 60];
        return (Math.round((p[0] + m) * 255) << 16) | (Math.round((p[1] + m) * 255) << 8) | Math.round((p[2] + m) * 255);
    }
}
