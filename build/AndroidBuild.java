/*
 * Runs in a fixed order around one shared target folder. The first run unzips every AAR, sending
 * its code to target/classes and its resources to target/aar-res, then patches those resources and
 * writes a stamp file. Later runs see the stamp and skip straight to the aapt step. That step runs
 * on every build: it regenerates the R sources, edits them, and rewrites the test config, so a
 * change to the project's own res or manifest always reaches the output.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources): puts the classes of every AAR on the class path,
 * patches the library resources so that Debian's aapt reads them, runs one aapt over the project
 * and library resources (R classes plus resources.ap_), and writes Robolectric's test_config.
 * Args: project dir, colon-separated R packages.
 */
public class AndroidBuild {
    /**
     * Given to aapt with -I so android: attributes and resources named in project and library XML
     * resolve against the installed framework package.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Needs both arguments. A missing one ends in ArrayIndexOutOfBoundsException before anything
     * is written.
     */
    public static void main(String[] a) throws Exception {
        Path base = Paths.get(a[0]).toAbsolutePath(), target = base.resolve("target");
        Path aars = target.resolve("aars"), classes = target.resolve("classes"), res = target.resolve("aar-res");
        // The stamp is written only after every AAR is unpacked and patched, so a run that fails
        // midway redoes the whole extraction next time. Deleting target or the stamp forces a
        // fresh unpack.
        Path stamp = target.resolve("aars.stamp");
        if (!Files.exists(stamp)) {
            Files.createDirectories(classes);
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) {
                // Each AAR gets its own folder, named after the file without its suffix: foo.aar
                // goes to aar-res/foo.
                for (Path aar : ds) unpack(aar, classes, res.resolve(aar.getFileName().toString().replaceAll("\\.aar$", "")), base.resolve("stubs"));
            }
            try (Stream<Path> libs = Files.list(res)) {
                // Patching starts only after all AARs are unpacked. A library folder without res/
                // is left alone, because patch returns early.
                for (Path lib : libs.collect(Collectors.toList())) patch(lib.resolve("res"));
            }
            Files.write(stamp, new byte[0]);
        }
        Path gen = target.resolve("generated-sources/r"), apk = target.resolve("resources.ap_");
        // -f overwrites old output and -m lays R.java out in package folders under gen.
        // --auto-add-overlay lets library folders add new resource names instead of only
        // overriding ones the project has. The project's own res is passed first, so aapt's
        // left-to-right precedence makes its values win over same-named library values.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "-J", gen.toString(),
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK, "--auto-add-overlay",
                "--extra-packages", a[1], "-F", apk.toString(), "-A", base.resolve("src/main/assets").toString(),
                "-S", base.resolve("src/main/res").toString()));
        try (Stream<Path> libs = Files.list(res)) {
            // Sorting keeps the -S order, and so the winner among libraries that define the same
            // resource, the same on every run regardless of directory listing order.
            for (Path lib : libs.sorted().collect(Collectors.toList())) {
                // Libraries whose AAR held only a manifest or R.txt have no res folder and add
                // nothing.
                if (Files.isDirectory(lib.resolve("res"))) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
            }
        }
        Files.createDirectories(gen);
        // aapt's output and errors go to the build log. Any nonzero exit aborts the build before
        // R.java is edited or the config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        try (Stream<Path> rs = Files.walk(gen)) {
            // One R.java exists per package, the manifest package plus each extra one, and every
            // one gets the added constant.
            for (Path r : rs.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) addLStar(r);
        }
        // Robolectric looks for this file on the test class path at
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + apk,
                "android_merged_assets=" + base.resolve("src/main/assets"),
                "android_custom_package=com.pelvero.jz3d"), StandardCharsets.UTF_8);
    }

    static void unpack(Path aar, Path classes, Path resOut, Path stubs) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The nested jar is read straight from the current entry. close is a no-op so
                    // that closing the inner stream cannot end the outer one, which still has
                    // entries to read.
                    unjar(new ZipInputStream(new FilterInputStream(z) { public void close() { } }), classes, stubs);
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                    copy(z, resOut.resolve(n).normalize());
                }
            }
        }
    }

    /** A class that a stand-in in stubs/ replaces is left out. */
    static void unjar(ZipInputStream j, Path dest, Path stubs) throws IOException {
        for (ZipEntry e; (e = j.getNextEntry()) != null; ) {
            String n = e.getName();
            // Maps a class entry to a source name with any inner-class suffix removed: a/B$C.class
            // and a/B.class both check stubs/a/B.java.
            boolean replaced = Files.exists(stubs.resolve(n.replaceAll("(\\$.*)?\\.class$", ".java")));
            // Only .class files outside META-INF are kept; other jar resources are dropped.
            if (!e.isDirectory() && !n.startsWith("META-INF/") && n.endsWith(".class") && !replaced) copy(j, dest.resolve(n).normalize());
        }
    }

    static void copy(InputStream in, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        // REPLACE_EXISTING lets reruns, and a class that appears in two AARs, overwrite the
        // earlier copy. The stream is read to the end of the entry and left open.
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Rewrites what Debian's aapt (API 29) cannot read; see DEPENDENCIES.md section 6. */
    static void patch(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        for (Path d : dirs) {
            // Deletes whole qualifier folders for API 31 and up. values-v31 goes and values-v21
            // stays. A name with no -v followed by digits is kept.
            Matcher v = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
            if (v.find() && Integer.parseInt(v.group(1)) >= 31) deleteTree(d);
        }
        List<Path> xmls;
        // Walks after the deletions, so files in removed folders are not read.
        try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        // Macros from every file of the library are collected before any file is rewritten,
        // because a reference can sit in a different file from its definition. A name defined
        // twice keeps the last value read.
        Map<String, String> macros = new HashMap<>();
        // Only matches macros whose body holds no tags. It also consumes the trailing whitespace,
        // so removing a definition leaves no blank line.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        for (Path f : xmls) {
            Matcher m = macro.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : xmls) {
            String s = read(f), o = s;
            // Definitions are removed from every file, including files that contain no references.
            s = macro.matcher(s).replaceAll("");
            // Repeats so a macro whose value names another macro resolves, following chains up to
            // five deep. References left after that stay as they are.
            for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
                for (Map.Entry<String, String> e : macros.entrySet()) s = s.replace("@macro/" + e.getKey(), e.getValue());
            }
            s = s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
            // Matches only when format comes before name. For example, <attr format="color"
            // name="android:foo"/> becomes <attr name="android:foo"/>.
            s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
            // For example, <id name="x"/> becomes <item type="id" name="x"/>.
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // A percentage dimen such as <dimen name="x">50%</dimen> becomes a fraction item with
            // the same 50% value.
            s = s.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // Only in layout folders does every @id/ reference become @+id/, so an id that no
            // values file declares is created instead of failing to resolve.
            if (f.getParent().getFileName().toString().startsWith("layout")) s = s.replace("=\"@id/", "=\"@+id/");
            // Files with no change are not rewritten.
            if (!s.equals(o)) Files.write(f, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The patch drops android:lStar; core's ColorStateListInflaterCompat still reads its index. */
    static void addLStar(Path r) throws IOException {
        String s = read(r);
        // For example, public static final int ColorStateListItem_lStar = 3; gets a line with
        // ColorStateListItem_android_lStar = 3 and the same modifiers placed just before it.
        Matcher m = Pattern.compile("public static (final )?int ColorStateListItem_lStar\\s*=\\s*(\\d+);").matcher(s);
        // Returns when there is no such constant, or when the new name is already present, so a
        // second call adds nothing.
        if (!m.find() || s.contains("ColorStateListItem_android_lStar")) return;
        s = s.substring(0, m.start()) + "public static " + (m.group(1) == null ? "" : m.group(1))
                + "int ColorStateListItem_android_lStar = " + m.group(2) + ";\n        " + s.substring(m.start());
        Files.write(r, s.getBytes(StandardCharsets.UTF_8));
    }

    static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse order deletes children before their parent, because a directory can only be
            // deleted once it is empty.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
