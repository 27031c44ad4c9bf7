import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;

/**
 * Builds the game's resources from their readable sources: java tools/MakeResources.java IN OUT.
 * IN/NAME.txt becomes OUT/NAME. A text_* source holds "<index> <text>" lines and becomes an int
 * count and the strings (writeUTF). Any other source holds one field a line: int, byte (N*V
 * repeats V), utf, png (width height rrggbb: an int length and a blank one-colour PNG), data (an
 * int length and the bytes), and for /pd the player rows and the order list that ends them.
 */
public class MakeResources {
    public static void main(String[] args) throws Exception {
        new File(args[1]).mkdirs();
        for (File source : new File(args[0]).listFiles()) {
            String name = source.getName().replaceFirst("\\.txt$", "");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            List<String> lines = new ArrayList<>(Files.readAllLines(source.toPath()));
            lines.removeIf(line -> line.trim().isEmpty() || line.trim().startsWith("#"));
            if (name.startsWith("text_")) {
                List<String> texts = new ArrayList<>();
                for (String line : lines) {
                    String[] entry = line.split(" ", 2);
                    int index = Integer.parseInt(entry[0]);
                    while (texts.size() <= index) texts.add("");
                    texts.set(index, entry.length > 1 ? entry[1] : "");
                }
                out.writeInt(texts.size());
                for (String text : texts) out.writeUTF(text);
                lines.clear();
            }
            List<int[]> players = new ArrayList<>();
            for (String line : lines) {
                String[] field = line.split("\\s+#")[0].trim().split("\\s+");
                int[] v = field[0].matches("utf|png") ? null : Arrays.stream(field, 1, field.length).flatMapToInt(s -> {
                    String[] r = (s.contains("*") ? s : "1*" + s).split("\\*");
                    return IntStream.generate(() -> Integer.parseInt(r[1])).limit(Integer.parseInt(r[0]));
                }).toArray();
                switch (field[0]) {
                    case "int": for (int x : v) out.writeInt(x); break;
                    case "byte": for (int x : v) out.writeByte(x); break;
                    case "utf": out.writeUTF(line.substring(4)); break;
                    case "data": out.writeInt(v.length); for (int x : v) out.writeByte(x); break;
                    case "png":
                        int width = Integer.parseInt(field[1]), height = Integer.parseInt(field[2]);
                        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                        int[] rgb = new int[width * height];
                        Arrays.fill(rgb, Integer.parseInt(field[3], 16));
                        image.setRGB(0, 0, width, height, rgb, 0, width);
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        ImageIO.write(image, "png", png);
                        out.writeInt(png.size());
                        png.writeTo(out);
                        break;
                    case "player": players.add(v); break;
                    case "order":
                        // the look and style pairs, the order list, then one table per later column
                        for (int[] p : players) out.write(new byte[] {(byte) p[0], (byte) p[1]});
                        out.writeByte(v.length);
                        for (int x : v) out.writeByte(x);
                        for (int column = 2; column < 6; column++) for (int[] p : players) out.writeByte(p[column]);
                        break;
                    default: throw new IllegalArgumentException(source + ": " + line);
                }
            }
            Files.write(new File(args[1], name).toPath(), bytes.toByteArray());
        }
    }
}
