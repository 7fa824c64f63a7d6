/*
 * Runs as a single-file program once Maven has written target/aars.txt. main unpacks every listed
 * AAR once and gathers macros from all of them. It then rewrites each AAR's res folder into
 * res-fixed. Unless the properties file is newer than every input, it then runs aapt on the
 * manifest, the app resources and the fixed library resources, and turns the R.txt that aapt
 * writes into compiled R classes. The static fields target, classes and frameworkAttrs are set at
 * the start of main and read by the helpers, so the helpers work only after main has set them.
 * Every R class takes its ids from the app's link.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * The Android part of the Maven build (run by maven-antrun-plugin as `java build/AndroidBuild.java TARGET FRAMEWORK_RES ANDROID_ALL`):
 * unpacks each AAR's classes into target/classes, rewrites the AARs' resources where Debian's aapt v1 rejects them,
 * links src/main/res with them into target/resources.ap_, writes and compiles the R classes of the app and of each
 * library from aapt's R.txt, and writes Robolectric's test_config.properties.
 */
public class AndroidBuild {
    /**
     * Names the package of the app's R class and Robolectric's custom package; a library declaring
     * this same package gets no second R written.
     */
    static final String APP_PACKAGE = "com.qualadex.android";
    /**
     * Set once at the start of main; classes is the shared output tree for unpacked AAR classes
     * and the compiled R classes.
     */
    static Path target, classes;
    /**
     * Names of the attributes the framework table declares; dropUnknown keeps an android:
     * attribute only if its name is in this set.
     */
    static Set<String> frameworkAttrs;

    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]).toAbsolutePath();
        classes = target.resolve("classes");
        Path frameworkRes = Paths.get(args[1]);
        Path androidAll = Paths.get(args[2]);
        Files.createDirectories(classes);
        List<Path> aars = new ArrayList<>();
        // aars.txt holds paths joined by the platform path separator (":" on Unix); blank pieces
        // are skipped, so an empty file gives no AARs.
        for (String p : Files.readString(target.resolve("aars.txt")).trim().split(File.pathSeparator)) {
            if (!p.isBlank()) aars.add(Paths.get(p.trim()));
        }
        // Must be filled before fixResources runs, because dropUnknown reads this field.
        frameworkAttrs = frameworkAttrs(frameworkRes);
        List<Path> libDirs = new ArrayList<>();
        for (Path aar : aars) libDirs.add(unpack(aar));
        Map<String, String> macros = new HashMap<>();
        // Macros from every AAR are gathered before any rewrite, so a macro defined in one library
        // expands in another; a name defined twice keeps the value from the AAR that comes later
        // in list order.
        for (Path dir : libDirs) collectMacros(dir.resolve("res"), macros);
        for (Path dir : libDirs) {
            // An existing res-fixed folder is reused as it is, so deleting it is the only way to
            // make its resources be rewritten.
            if (!Files.exists(dir.resolve("res-fixed"))) fixResources(dir.resolve("res"), dir.resolve("res-fixed"), macros);
        }
        Path manifest = Paths.get("src/main/AndroidManifest.xml").toAbsolutePath();
        Path apk = target.resolve("resources.ap_");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        // Unpacking and fixing run before this check because they have their own markers; the
        // properties file is written last, so a run that fails earlier is repeated next time, and
        // "build" covers this script itself.
        if (upToDate(config, apk, manifest, Paths.get("src/main/res"), Paths.get("src/main/assets"), Paths.get("build"),
                target.resolve("aars.txt"), target.resolve("aar"))) return;
        Path gen = target.resolve("aapt-gen");
        Files.createDirectories(gen);
        // -m creates package subfolders under gen, and --output-text-symbols writes the R.txt that
        // writeRClasses reads.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", "29", "-M", manifest.toString(), "-I", frameworkRes.toString(),
                "-F", apk.toString(), "-J", gen.toString(), "--output-text-symbols", gen.toString()));
        // The app's res goes before the library dirs; with several -S dirs aapt takes the first
        // match, so app resources override same-named library ones, while --auto-add-overlay lets
        // the library dirs add resources the app lacks.
        if (Files.isDirectory(Paths.get("src/main/res"))) cmd.addAll(List.of("-S", "src/main/res"));
        for (Path dir : libDirs) {
            if (Files.isDirectory(dir.resolve("res-fixed"))) cmd.addAll(List.of("-S", dir.resolve("res-fixed").toString()));
        }
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        // inheritIO makes aapt's messages appear in the Maven log.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeRClasses(gen.resolve("R.txt"), libDirs, androidAll);
        Files.copy(manifest, target.resolve("AndroidManifest.xml"), StandardCopyOption.REPLACE_EXISTING);
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + target.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n" + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Returns false if the output is missing or if any file or folder under any input has a later
     * modification time (output at 1000 ms, one file at 1001 ms gives false); inputs that don't
     * exist are ignored.
     */
    static boolean upToDate(Path output, Path... inputs) throws IOException {
        if (!Files.exists(output)) return false;
        long built = Files.getLastModifiedTime(output).toMillis();
        for (Path input : inputs) {
            if (!Files.exists(input)) continue;
            try (Stream<Path> files = Files.walk(input)) {
                if (files.anyMatch(f -> f.toFile().lastModified() > built)) return false;
            }
        }
        return true;
    }

    static Set<String> frameworkAttrs(Path frameworkRes) throws Exception {
        // stderr is merged into stdout and all of it is read before waitFor, so neither pipe can
        // fill up and stall aapt; a line containing "android:attr/layout_width:" adds
        // layout_width.
        Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Matcher m = Pattern.compile("android:attr/([A-Za-z0-9_]+):").matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) attrs.add(m.group(1));
        p.waitFor();
        return attrs;
    }

    /** Unzips an AAR once into target/aar/NAME and its class jars into target/classes. */
    static Path unpack(Path aar) throws IOException {
        // The folder is named after the file name without .aar, so two AARs with the same file
        // name share one folder.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(name);
        // .done is written only after every entry and jar is extracted, so an interrupted unpack
        // starts over on the next run.
        if (Files.exists(dir.resolve(".done"))) return dir;
        Files.createDirectories(dir);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        // The jars of all AARs go into one classes tree; a class path that occurs in two jars ends
        // up with the copy that was extracted last.
        for (Path jar : jars) unpackJar(jar, name);
        Files.writeString(dir.resolve(".done"), "");
        return dir;
    }

    static void unpackJar(Path jar, String owner) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String entry = e.getName();
                if (e.isDirectory() || entry.equals("META-INF/MANIFEST.MF")) continue;
                if (entry.startsWith("META-INF/") && entry.endsWith(".kotlin_module")) {
                    // Example: owner "foo" and META-INF/a/b.kotlin_module become
                    // META-INF/foo-a-b.kotlin_module, so same-named modules from different AARs
                    // don't replace each other.
                    entry = "META-INF/" + owner + "-" + entry.substring("META-INF/".length()).replace('/', '-');
                }
                Path out = classes.resolve(entry).normalize();
                Files.createDirectories(out.getParent());
                // A second services file with the same name is appended after a newline rather
                // than copied over, so the providers of every jar stay listed.
                if (entry.startsWith("META-INF/services/") && Files.exists(out)) {
                    Files.write(out, ("\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.APPEND);
                } else {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res)) return;
        Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(p -> p.getParent().getFileName().toString().startsWith("values")).toList()) {
                // Only files in values* folders are scanned, and only macros whose body holds no
                // '<'; the body is trimmed.
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    /** Copies res to fixed with the rewrites that aapt v1 needs (see BUILD-NOTES). */
    static void fixResources(Path res, Path fixed, Map<String, String> macros) throws IOException {
        // Leaves fixed uncreated when the AAR has no res, so main passes no -S for it.
        if (!Files.isDirectory(res)) return;
        // Matches an android: XML attribute with its leading whitespace; xmlns:android is not
        // matched, because "xmlns:" stands between the whitespace and "android:".
        Pattern newerAttr = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
        Pattern styleItem = Pattern.compile("\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>");
        Pattern styleableAttr = Pattern.compile("\\s*<attr\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*/>");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(Files::isRegularFile).toList()) {
                // The relative path is kept, so folder qualifiers such as values-v21 carry over
                // unchanged.
                Path out = fixed.resolve(res.relativize(f).toString());
                Files.createDirectories(out.getParent());
                String folder = f.getParent().getFileName().toString();
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String text = Files.readString(f);
                // Up to three passes resolve nested macros: with a = "@macro/b" and b = "4dp", if
                // b is processed before a in one pass, a second pass turns the new @macro/b into
                // 4dp. The lookahead keeps @macro/pad from matching inside @macro/pad_large or
                // @macro/pad.x.
                for (int i = 0; i < 3 && text.contains("@macro/"); i++) {
                    for (Map.Entry<String, String> m : macros.entrySet()) text = text.replaceAll("@macro/" + Pattern.quote(m.getKey()) + "(?![\\w.])", Matcher.quoteReplacement(m.getValue()));
                }
                if (folder.startsWith("values")) {
                    // Macro definitions are removed once they have been expanded.
                    text = text.replaceAll("(?s)\\s*<macro\\s+name=\"[^\"]+\"\\s*>[^<]*</macro>", "");
                    // Example: <dimen name="w">50%</dimen> becomes <item type="dimen"
                    // format="fraction" name="w">50%</item>.
                    text = text.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    text = dropFormat(text);
                    text = dropUnknown(text, styleItem);
                    text = dropUnknown(text, styleableAttr);
                } else {
                    // In layouts, "@id/x" becomes "@+id/x", so an id that is used but declared
                    // nowhere else is created by the link.
                    if (folder.startsWith("layout")) text = text.replace("\"@id/", "\"@+id/");
                    text = dropUnknown(text, newerAttr);
                }
                Files.writeString(out, text);
            }
        }
    }

    /** A framework attr redeclared inside a styleable keeps no format. */
    static String dropFormat(String text) {
        // Strips format from every opening <attr tag with an android: name: <attr
        // name="android:textSize" format="dimension"/> becomes <attr name="android:textSize"/>.
        Matcher m = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
        m.appendTail(sb);
        return sb.toString();
    }

    static String dropUnknown(String text, Pattern attr) {
        Matcher m = attr.matcher(text);
        // A kept match is put back quoted, since its text may contain $ or \ that
        // appendReplacement would read as group references.
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    record Symbols(Map<String, Map<String, Integer>> ids, Map<String, List<String>> styleables) {}

    /** Reads an R.txt: "int type name value" and "int styleable Styleable_attr index" lines. */
    static Symbols readSymbols(Path rTxt) throws IOException {
        // TreeMaps keep types and names sorted, so the generated R sources come out the same on
        // every run.
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        Set<String> styleableNames = new TreeSet<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.trim().split("\\s+", 4);
            // Blank or short lines have fewer than four fields and are skipped.
            if (p.length < 4) continue;
            // int[] lines give only the styleable names; their contents are rebuilt from the index
            // lines.
            if (p[0].equals("int[]")) {
                styleableNames.add(p[2]);
            } else if (p[1].equals("styleable")) {
                // Index lines are held under a temporary type key, which is removed before
                // returning so that it never becomes an R class.
                ids.computeIfAbsent("styleable-index", k -> new TreeMap<>()).put(p[2], Integer.decode(p[3]));
            } else {
                // Long.decode parses ids such as 0x80000000 that Integer.decode rejects, and the
                // cast keeps their 32 bits as a negative int.
                ids.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], (int) Long.decode(p[3]).longValue());
            }
        }
        Map<String, List<String>> styleables = new TreeMap<>();
        Map<String, Integer> index = ids.getOrDefault("styleable-index", Map.of());
        for (String s : styleableNames) {
            TreeMap<Integer, String> attrs = new TreeMap<>();
            for (Map.Entry<String, Integer> e : index.entrySet()) {
                // With styleables Foo and Foo_Bar, the index Foo_Bar_size starts with "Foo_" but
                // belongs to Foo_Bar, so Foo gets only its own entries, ordered by index value.
                if (e.getKey().startsWith(s + "_") && !isLongerStyleable(e.getKey(), s, styleableNames)) {
                    attrs.put(e.getValue(), e.getKey().substring(s.length() + 1));
                }
            }
            styleables.put(s, new ArrayList<>(attrs.values()));
        }
        ids.remove("styleable-index");
        return new Symbols(ids, styleables);
    }

    /** True when an index name belongs to another styleable whose name extends s (e.g. ActionBar vs ActionBarLayout). */
    static boolean isLongerStyleable(String indexName, String s, Set<String> names) {
        // Checks every styleable name; only one that extends s by "_" and is itself a prefix of
        // indexName claims the entry.
        for (String other : names) {
            if (other.length() > s.length() && other.startsWith(s + "_") && indexName.startsWith(other + "_")) return true;
        }
        return false;
    }

    static void writeRClasses(Path appRTxt, List<Path> libDirs, Path androidAll) throws Exception {
        Symbols app = readSymbols(appRTxt);
        Map<String, Integer> androidAttrs = new HashMap<>();
        // With a null parent, android.R$attr comes from the androidAll jar and not from this JVM's
        // classpath; getInt(null) reads each static id.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (java.lang.reflect.Field f : loader.loadClass("android.R$attr").getFields()) androidAttrs.put(f.getName(), f.getInt(null));
        }
        Map<String, Symbols> libs = new TreeMap<>();
        Map<String, Set<String>> attrsOf = new TreeMap<>();
        // Starts with the app's styleables; each library adds its own, and the LinkedHashSet drops
        // repeated attribute names.
        app.styleables().forEach((s, attrs) -> attrsOf.computeIfAbsent(s, k -> new LinkedHashSet<>()).addAll(attrs));
        for (Path dir : libDirs) {
            // An AAR without R.txt, without a manifest, or without a package attribute gets no R
            // class.
            if (!Files.exists(dir.resolve("R.txt")) || !Files.exists(dir.resolve("AndroidManifest.xml"))) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (!m.find()) continue;
            Symbols lib = readSymbols(dir.resolve("R.txt"));
            Symbols merged = libs.get(m.group(1));
            // AARs that share a package are merged into the first one's Symbols, giving a single R
            // for that package.
            if (merged != null) {
                lib.ids().forEach((t, v) -> merged.ids().computeIfAbsent(t, k -> new TreeMap<>()).putAll(v));
                merged.styleables().putAll(lib.styleables());
            } else {
                libs.put(m.group(1), lib);
            }
            lib.styleables().forEach((s, attrs) -> attrsOf.computeIfAbsent(s, k -> new LinkedHashSet<>()).addAll(attrs));
        }
        Map<String, Integer> appAttrs = app.ids().getOrDefault("attr", Map.of());
        Map<String, List<Map.Entry<String, Integer>>> styleables = new TreeMap<>();
        attrsOf.forEach((s, attrs) -> {
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>();
            for (String a : attrs) {
                // Removes the 8-character "android_" prefix to look up the framework id; other
                // attributes take the ids of the app link; an unknown name gets 0.
                Integer id = a.startsWith("android_") ? androidAttrs.get(a.substring(8)) : appAttrs.get(a);
                sorted.add(Map.entry(a, id == null ? 0 : id));
            }
            // Sorts as unsigned, so framework 0x01010000 comes before app 0x7f010000 and an id of
            // 0x80000000 or above sorts last instead of first; writeR turns these positions into
            // the index constants.
            sorted.sort(Comparator.comparingLong(e -> e.getValue() & 0xffffffffL));
            styleables.put(s, sorted);
        });
        Path src = target.resolve("r-src");
        deleteTree(src);
        List<File> files = new ArrayList<>();
        // The app R takes both its names and its values from the app's R.txt.
        files.add(writeR(src, APP_PACKAGE, app.ids(), app.ids(), app.styleables().keySet(), styleables));
        libs.forEach((pkg, lib) -> {
            // A library R lists its own names but takes the app's values, since only the app link
            // assigned final ids.
            if (!pkg.equals(APP_PACKAGE)) files.add(writeR(src, pkg, lib.ids(), app.ids(), lib.styleables().keySet(), styleables));
        });
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            // Compiles into the classes tree next to the unpacked AAR classes; a compile error
            // aborts the build.
            boolean ok = javac.getTask(null, fm, null, List.of("-d", classes.toString(), "-nowarn", "--release", "17"), null,
                    fm.getJavaFileObjectsFromFiles(files)).call();
            if (!ok) throw new IllegalStateException("R classes did not compile");
        }
    }

    static File writeR(Path src, String pkg, Map<String, Map<String, Integer>> names, Map<String, Map<String, Integer>> values,
                       Set<String> styleableNames, Map<String, List<Map.Entry<String, Integer>>> styleables) {
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        names.forEach((type, entries) -> {
            sb.append("  public static final class ").append(type).append(" {\n");
            // A name that the app link did not assign gets 0.
            Map<String, Integer> known = values.getOrDefault(type, Map.of());
            // Example: 2130771968 is written as 0x7f010000; a negative int prints as eight hex
            // digits of its two's complement.
            entries.keySet().forEach(n -> sb.append("    public static final int ").append(n).append(" = 0x")
                    .append(Integer.toHexString(known.getOrDefault(n, 0))).append(";\n"));
            sb.append("  }\n");
        });
        sb.append("  public static final class styleable {\n");
        for (String s : styleableNames) {
            // Never null, because every styleable name of the app and of each library was added to
            // attrsOf.
            List<Map.Entry<String, Integer>> attrs = styleables.get(s);
            sb.append("    public static final int[] ").append(s).append(" = {")
                    .append(attrs.stream().map(e -> "0x" + Integer.toHexString(e.getValue())).collect(Collectors.joining(",")))
                    .append("};\n");
            for (int i = 0; i < attrs.size(); i++) {
                // The constant Foo_attr holds the attribute's position in the sorted array above.
                sb.append("    public static final int ").append(s).append('_').append(attrs.get(i).getKey()).append(" = ").append(i).append(";\n");
            }
        }
        sb.append("  }\n}\n");
        try {
            Path out = src.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb);
            return out.toFile();
        } catch (IOException e) {
            // Wrapped because writeR is called from a forEach lambda, which cannot throw checked
            // exceptions.
            throw new UncheckedIOException(e);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // A path sorts after its parent folder, so the reversed order deletes children before
            // their folders.
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
