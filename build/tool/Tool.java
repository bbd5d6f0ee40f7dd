import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper run by Maven (single-file source launch), JDK only.
 *   unpack CLASSPATH_FILE CLASSES_DIR AARS_DIR  : merge every AAR's classes into CLASSES_DIR and keep its res/, manifest and R.txt
 *   sources SRC_DIR EXCLUDED_LIST OUT_DIR       : copy SRC_DIR to OUT_DIR (emptied first) less the paths the list names (a path ending in / names a folder; # starts a comment)
 *   aapt MANIFEST RES ASSETS AARS_DIR OUT FRAMEWORK_APK EXTRA_PACKAGES : run Debian's aapt (R.java, resources.ap_) and write the AARs' R classes
 */
public class Tool {
    public static void main(String[] a) throws Exception {
        if (a[0].equals("unpack")) unpack(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]));
        else if (a[0].equals("aapt")) aapt(a);
        else if (a[0].equals("sources")) sources(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]));
        else throw new IllegalArgumentException(a[0]);
    }

    static void sources(Path src, Path list, Path out) throws IOException {
        Set<String> excluded = new HashSet<>();
        for (String line : Files.readAllLines(list)) {
            line = line.replaceAll("#.*$", "").trim();
            if (!line.isEmpty()) excluded.add(line);
        }
        if (Files.exists(out)) try (var walk = Files.walk(out)) {
            for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
        try (var walk = Files.walk(src)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                String rel = src.relativize(p).toString().replace(File.separatorChar, '/');
                boolean skip = excluded.contains(rel);
                for (int i = rel.indexOf('/'); !skip && i >= 0; i = rel.indexOf('/', i + 1)) skip = excluded.contains(rel.substring(0, i + 1));
                if (skip) continue;
                Path target = out.resolve(rel);
                Files.createDirectories(target.getParent());
                Files.copy(p, target);
            }
        }
    }

    static void unpack(Path cpFile, Path classes, Path aars) throws IOException {
        String cp = new String(Files.readAllBytes(cpFile), StandardCharsets.UTF_8).trim();
        Files.createDirectories(classes);
        Files.createDirectories(aars);
        StringBuilder index = new StringBuilder();
        int n = 0;
        for (String entry : cp.split(File.pathSeparator)) {
            if (!entry.endsWith(".aar")) continue;
            Path dir = aars.resolve(String.format("%03d-%s", n++, Paths.get(entry).getFileName().toString().replace(".aar", "")));
            try (ZipFile zip = new ZipFile(entry)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unzipClasses(zip.getInputStream(e), classes);
                    } else if (name.startsWith("res/") || name.equals("AndroidManifest.xml") || name.equals("R.txt")) {
                        Path out = dir.resolve(name);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (name.startsWith("res/values") && name.endsWith(".xml")) data = forAaptV1(data);
                        Files.write(out, data);
                    }
                }
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
                if (m.find()) index.append(m.group(1)).append('\t').append(dir.getFileName()).append('\n');
            }
        }
        Files.write(aars.resolve("index.txt"), index.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void unzipClasses(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || !name.endsWith(".class") || name.endsWith("module-info.class")) continue;
            Path out = classes.resolve(name);
            Files.createDirectories(out.getParent());
            Files.write(out, zin.readAllBytes());
        }
    }

    /** AAR values are written for aapt2; rewrite the two forms aapt v1 refuses. */
    static byte[] forAaptV1(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        Matcher m = Pattern.compile("<attr ([^>]*name=\"android:[^\"]+\"[^>]*)/>").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement("<attr " + m.group(1).replaceAll("format=\"[^\"]*\"\\s*", "") + "/>"));
        m.appendTail(sb);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void aapt(String[] a) throws Exception {
        Path manifest = Paths.get(a[1]), res = Paths.get(a[2]), assets = Paths.get(a[3]), aars = Paths.get(a[4]), out = Paths.get(a[5]);
        String framework = a[6], extra = a[7];
        Path rDir = out.resolve("generated-sources/r"), android = out.resolve("android");
        Files.createDirectories(rDir);
        Files.createDirectories(android);
        Path shim = android.resolve("framework-shim.apk");
        if (!Files.exists(shim)) {
            Path shimSrc = android.resolve("shim");
            Files.createDirectories(shimSrc.resolve("res/values"));
            Files.write(shimSrc.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>".getBytes());
            Files.write(shimSrc.resolve("res/values/x.xml"), ("<resources><attr name=\"lStar\" format=\"float\"/>"
                    + "<public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/></resources>").getBytes());
            run("aapt", "package", "-f", "-x", "-M", shimSrc.resolve("AndroidManifest.xml").toString(), "-S", shimSrc.resolve("res").toString(),
                    "-I", framework, "-F", shim.toString());
        }
        List<String[]> libs = new ArrayList<>();
        for (String line : Files.readAllLines(aars.resolve("index.txt"))) if (!line.isEmpty()) libs.add(line.split("\t"));
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.toString(),
                "-I", framework, "-I", shim.toString(), "-J", rDir.toString(), "-F", android.resolve("resources.ap_").toString(),
                "--output-text-symbols", android.toString(), "--extra-packages", extra));
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        for (String[] lib : libs) {
            Path r = aars.resolve(lib[1]).resolve("res");
            if (Files.isDirectory(r)) { cmd.add("-S"); cmd.add(r.toString()); }
        }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        run(cmd.toArray(new String[0]));
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(android.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) ids.put(p[1] + " " + p[2], p[3]);
        }
        Set<String> done = new HashSet<>(Arrays.asList(extra.split(":")));
        for (String[] lib : libs) {
            Path rtxt = aars.resolve(lib[1]).resolve("R.txt");
            if (!Files.exists(rtxt) || !done.add(lib[0])) continue;
            writeR(lib[0], Files.readAllLines(rtxt), ids, rDir);
        }
    }

    static void writeR(String pkg, List<String> symbols, Map<String, String> ids, Path rDir) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : symbols) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            String value = ids.get(p[1] + " " + p[2]);
            if (value == null) continue;
            types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static final ").append(p[0]).append(' ')
                    .append(p[2]).append(" = ").append(p[0].equals("int[]") ? "new int[]" + value : value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        src.append("}\n");
        Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.write(file, src.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // aapt's warnings about the one-attribute framework shim are noise
            for (String line; (line = out.readLine()) != null; ) if (!line.startsWith("ResourceType W")) System.out.println(line);
        }
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
