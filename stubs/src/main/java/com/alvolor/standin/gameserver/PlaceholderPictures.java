// Stand-in for the game's servers: builds the customization/special-event picture zips (placeholder PNGs) on the fly.
package com.alvolor.standin.gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The zips DownloadCloudPicturesManager downloads, holding small plain PNGs under the names it
 * checks for (isFileCompleted / getDownloadPictures) once they are unpacked:
 * pictures/NAME: NAME_card_{c,d,h,s}{a,2..10,j,q,k}.png; cardBack/NAME: NAME_card_back.png;
 * background/{portrait,landscape}/NAME: NAME_table.png; profile/NAME: NAME.png;
 * preview/NAME: thumbnail_NAME.png; other/NAME: NAME_banner_portrait.png,
 * NAME_banner_landscape.png, NAME_tutorial.png.
 */
final class PlaceholderPictures {

    private static final String[] SUITS = {"c", "d", "h", "s"};
    private static final int[] SUIT_COLORS = {0x2E7D32, 0xEF6C00, 0xC62828, 0x212121};
    private static final String[] RANKS = {"a", "2", "3", "4", "5", "6", "7", "8", "9", "10", "j", "q", "k"};

    private PlaceholderPictures() {
    }

    /**
     * @param folder "pictures", "cardBack", "background/portrait", "background/landscape",
     *               "profile", "preview" or "other"
     * @return the zip, or null for an unknown folder
     */
    static byte[] zip(String folder, String name) throws IOException {
        List<String> names = new ArrayList<>();
        List<byte[]> pictures = new ArrayList<>();
        switch (folder) {
            case "pictures":
                for (int s = 0; s < SUITS.length; s++) {
                    for (int r = 0; r < RANKS.length; r++) {
                        names.add(name + "_card_" + SUITS[s] + RANKS[r] + ".png");
                        pictures.add(card(SUIT_COLORS[s], r + 1));
                    }
                }
                break;
            case "cardBack":
                names.add(name + "_card_back.png");
                pictures.add(png(42, 60, 0x1565C0, 0, 0));
                break;
            case "background/portrait":
            case "background/landscape":
                names.add(name + "_table.png");
                pictures.add(png(60, 100, 0x1B5E20, 0, 0));
                break;
            case "profile":
                names.add(name + ".png");
                pictures.add(png(32, 32, 0x757575, 0, 0));
                break;
            case "preview":
                names.add("thumbnail_" + name + ".png");
                pictures.add(png(30, 50, 0x1B5E20, 0, 0));
                break;
            case "other":
                names.add(name + "_banner_portrait.png");
                pictures.add(png(60, 30, 0x6A1B9A, 0, 0));
                names.add(name + "_banner_landscape.png");
                pictures.add(png(90, 30, 0x6A1B9A, 0, 0));
                names.add(name + "_tutorial.png");
                pictures.add(png(60, 60, 0x6A1B9A, 0, 0));
                break;
            default:
                return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < names.size(); i++) {
                zip.putNextEntry(new ZipEntry(names.get(i)));
                zip.write(pictures.get(i));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A card: white, a band in the suit's colour, and one mark per rank (ace 1 ... king 13). */
    private static byte[] card(int suitColor, int rank) {
        return png(42, 60, 0xFFFFFF, suitColor, rank);
    }

    /**
     * An RGB PNG filled with one colour; with marks > 0, a band of markColor along the top and
     * that many small squares of it below, so each card looks different.
     */
    static byte[] png(int width, int height, int color, int markColor, int marks) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                int c = color;
                if (marks > 0) {
                    boolean band = y < 8;
                    int row = (y - 12) / 8;
                    int col = (x - 3) / 8;
                    boolean square = y >= 12 && (y - 12) % 8 < 6 && x >= 3 && (x - 3) % 8 < 6 && col < 4
                            && row * 4 + col < marks;
                    if (band || square) {
                        c = markColor;
                    }
                }
                raw.write((c >> 16) & 0xFF);
                raw.write((c >> 8) & 0xFF);
                raw.write(c & 0xFF);
            }
        }

        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write('\r');
        out.write('\n');
        out.write(0x1A);
        out.write('\n');
        byte[] header = {
            (byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
            (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height,
            8, 2, 0, 0, 0 // 8 bits, RGB, deflate, no filter set, no interlace
        };
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write((value >>> 16) & 0xFF);
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }
}
