/*
 * Prepares the Android side of a Maven build in one pass from main: it checks a fingerprint of the
 * inputs, unzips each AAR (jar classes into the main or test class directory, XML resources
 * rewritten in place), then runs a single aapt package over the app's and the AARs' res
 * directories. The R.txt that aapt writes maps every symbol to its final value, and libraryR uses
 * it to write an R class for each library package. BuildConfig and Robolectric's
 * test_config.properties follow, and the fingerprint stamp is written last, so a run that fails
 * part-way is redone next time.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The part of an Android build that Maven has no plugin for: unpacks the AARs (classes onto the class path,
 * resources patched for Debian's aapt 1), runs aapt over the app's and the AARs' resources, writes the R classes
 * of the library packages from their R.txt, BuildConfig, and Robolectric's test_config.properties.
 * Args: basedir buildDir aarListMain aarListTest
 */
public class AarPrep {
    /**
     * Static because standIn, called while unpacking, resolves stubs/java against base; main sets
     * it first.
     */
    static Path base, build;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        build = Paths.get(args[1]).toAbsolutePath();
        // Each list file holds AAR paths joined by the platform path separator; a missing or blank
        // file means no AARs.
        List<Path> main = list(Paths.get(args[2])), test = list(Paths.get(args[3]));
        String aapt = System.getProperty("aapt.executable", "aapt");
        String platform = System.getProperty("android.platform.res", "/usr/share/android-framework-res/framework-res.apk");
        Path res = base.resolve("src/main/res"), manifest = base.resolve("src/main/AndroidManifest.xml");
        Path gen = build.resolve("generated-sources/aapt"), work = build.resolve("aar");

        String print = fingerprint(Stream.of(main, test, List.of(res, manifest, base.resolve("tools/AarPrep.java"), base.resolve("stubs/java")))
                .flatMap(List::stream).collect(Collectors.toList()));
        Path stamp = work.resolve("fingerprint");
        // Skips only when the stamp matches and the packaged resources still exist; otherwise
        // everything is redone.
        if (Files.exists(stamp) && Files.readString(stamp).equals(print) && Files.exists(build.resolve("proto.ap_"))) {
            System.out.println("[AarPrep] up to date");
            return;
        }
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(res);
        List<Path> rtxt = new ArrayList<>();
        for (Path aar : main) resDirs.addAll(unpack(aar, work.resolve("main"), build.resolve("classes"), rtxt));
        for (Path aar : test) resDirs.addAll(unpack(aar, work.resolve("test"), build.resolve("test-classes"), rtxt));

        // Wiped so that R classes of packages no longer among the AARs do not stay in the
        // generated sources.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = work.resolve("symbols");
        Files.createDirectories(symbols);
        // -m makes package directories under -J for the app's R.java; --output-text-symbols writes
        // the R.txt read just below.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-I", platform, "-J", gen.toString(),
                "--output-text-symbols", symbols.toString(), "-F", build.resolve("proto.ap_").toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        String appPackage = manifestPackage(manifest);
        Map<String, String> ids = new HashMap<>();
        // Keys are the first three columns, values the rest: "int id foo 0x7f0a0001" gives "int id
        // foo" → "0x7f0a0001". The split limit of 4 keeps a styleable array's "{ ... }" value
        // whole.
        for (String line : Files.readAllLines(symbols.resolve("R.txt")))
            if (!line.isBlank()) ids.put(key(line), line.split(" ", 4)[3]);
        // Must come after aapt, since the library R values are the ones aapt assigned.
        libraryR(rtxt, ids, gen, appPackage);

        Path cfg = gen.resolve(appPackage.replace('.', '/')).resolve("BuildConfig.java");
        Files.writeString(cfg, "package " + appPackage + ";\n\npublic final class BuildConfig {\n"
                + "    public static final String APPLICATION_ID = \"" + appPackage + "\";\n}\n");
        Path props = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        Files.writeString(props, "android_resource_apk=" + build.resolve("proto.ap_") + "\n"
                + "android_custom_package=" + appPackage + "\n");
        // Written only after every output exists.
        Files.writeString(stamp, print);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order visits children before their directory, so each directory is empty
            // when deleted.
            for (Path f : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static List<Path> list(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        String s = Files.readString(file).trim();
        if (s.isEmpty()) return List.of();
        // On Unix the separator is ":", so "a.aar:b.aar" yields two paths.
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static String fingerprint(List<Path> inputs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (Path in : inputs) {
            // Files are not read: the digest changes when a file's path, size or modification time
            // does.
            if (!Files.exists(in)) continue;
            try (Stream<Path> walk = Files.walk(in)) {
                for (Path f : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    md.update((f + ":" + Files.size(f) + ":" + Files.getLastModifiedTime(f).toMillis() + "\n")
                            .getBytes(StandardCharsets.UTF_8));
            }
        }
        return HexFormat.of().formatHex(md.digest());
    }

    /** Unzips one AAR, puts its classes under classesDir, patches its resources; returns its res dir if any. */
    static List<Path> unpack(Path aar, Path into, Path classesDir, List<Path> rtxt) throws IOException {
        // For "foo.aar" the contents go to into/foo.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = into.resolve(name);
        unzip(aar, dir, e -> false);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> l = Files.list(dir.resolve("libs"))) { l.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
        // Every jar lands in the same class directory, so an entry with the same path in a later
        // jar replaces the earlier one.
        for (Path jar : jars) unzip(jar, classesDir, AarPrep::standIn);
        // An R.txt is kept only with a manifest, because libraryR reads the package name from that
        // manifest.
        if (Files.exists(dir.resolve("R.txt")) && Files.exists(dir.resolve("AndroidManifest.xml"))) rtxt.add(dir.resolve("R.txt"));
        Path res = dir.resolve("res");
        if (!Files.isDirectory(res)) return List.of();
        try (Stream<Path> walk = Files.walk(res)) {
            for (Path f : walk.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) patch(f);
        }
        return List.of(res);
    }

    /**
     * Matches both attribute orders; group 1 or group 2 holds the name, whichever order occurred.
     */
    static final Pattern ATTR_FORMAT = Pattern.compile("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")|<attr (name=\"android:[^\"]+\") format=\"[^\"]*\"");

    /** What aapt 1 rejects in resources written for aapt 2. */
    static void patch(Path f) throws IOException {
        String s = Files.readString(f), t = s;
        boolean values = f.getParent().getFileName().toString().startsWith("values");
        if (values) {
            // "<attr format=\"string\" name=\"android:text\"/>" becomes "<attr
            // name=\"android:text\"/>".
            t = ATTR_FORMAT.matcher(t).replaceAll(m -> "<attr " + (m.group(1) != null ? m.group(1) : m.group(2)));
            // "<id name=\"x\"/>" becomes "<item type=\"id\" name=\"x\"/>".
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        } else {
            // Outside values directories, references become declarations, so aapt creates an id
            // that no values file declares.
            t = t.replace("\"@id/", "\"@+id/");
        }
        if (!t.equals(s)) Files.writeString(f, t);
    }

    /** A library class that a stand-in under stubs/java replaces is not unpacked. */
    static boolean standIn(String entry) {
        if (!entry.endsWith(".class")) return false;
        String source = entry.replaceAll("(\\$.*)?\\.class$", "");
        Path stubs = base.resolve("stubs/java");
        return Files.exists(stubs.resolve(source + ".java")) || Files.exists(stubs.resolve(source + ".kt"));
    }

    static void unzip(Path zip, Path to, java.util.function.Predicate<String> skip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target directory are dropped, as are
                // those the predicate rejects.
                if (!out.startsWith(to) || skip.test(e.getName())) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // The first package attribute found in the text wins.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** "int id foo 0x7f..." -> "int id foo" */
    static String key(String line) {
        String[] p = line.split(" ", 4);
        return p[0] + " " + p[1] + " " + p[2];
    }

    /** The R classes of the library packages: their own symbols (of every AAR of that package), with the app's values. */
    static void libraryR(List<Path> rtxt, Map<String, String> ids, Path gen, String appPackage) throws IOException {
        Map<String, Map<String, TreeMap<String, String>>> packages = new TreeMap<>();
        for (Path txt : rtxt) {
            String pkg = manifestPackage(txt.resolveSibling("AndroidManifest.xml"));
            // The app's own R is already written by aapt through -J.
            if (pkg.equals(appPackage)) continue;
            for (String line : Files.readAllLines(txt)) {
                if (line.isBlank()) continue;
                String[] p = line.split(" ", 4);
                // Symbols missing from the app-wide R.txt are left out of the library R.
                String value = ids.get(key(line));
                if (value == null) continue;
                // Sorted maps give a stable order of packages, types and fields; AARs sharing a
                // package merge, and a repeated name keeps one line.
                packages.computeIfAbsent(pkg, k -> new TreeMap<>()).computeIfAbsent(p[1], k -> new TreeMap<>())
                        .put(p[2], "        public static final " + p[0] + " " + p[2] + " = " + value + ";\n");
            }
        }
        for (Map.Entry<String, Map<String, TreeMap<String, String>>> pkg : packages.entrySet()) {
            // One public R with a nested static class per resource type, each field holding the
            // app's value.
            StringBuilder src = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            pkg.getValue().forEach((type, fields) -> {
                src.append("    public static final class ").append(type).append(" {\n");
                fields.values().forEach(src::append);
                src.append("    }\n");
            });
            Path out = gen.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src.append("}\n").toString());
        }
    }
}
