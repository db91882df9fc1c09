// Build step (run by exec-maven-plugin in generate-sources): puts the classes of every AAR that
// Maven resolved into target/classes, rewrites their resources so Debian's aapt (v1, API 29
// framework) takes them, runs aapt for the app's R and resource package, gives each library
// package its R, and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Turns the resolved AARs into one classpath and one resource package for the app and its tests.
 * main runs in a fixed order: it unpacks every AAR, asks aapt for the framework's attribute names,
 * then makes two passes over the library XML. The first pass collects macros and unknown android:
 * attributes from all libraries, and the second rewrites each file using those shared sets, so
 * every file must be read before any is written. aapt then writes the app's R.txt, which supplies
 * the ids for each library's generated R.
 */
public class AarResources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the Maven target directory, and its parent is the project root that holds
        // src/main.
        Path target = Paths.get(args[0]).toAbsolutePath(), base = target.getParent();
        Path classes = target.resolve("classes"), aarDir = target.resolve("aars"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        List<Path> resDirs = new ArrayList<>();
        Map<String, List<Path>> rTxtByPackage = new TreeMap<>();
        for (String aar : Files.readString(target.resolve("aars.txt")).trim().split(File.pathSeparator)) {
            // Each AAR unpacks into a folder named after its file name.
            Path out = aarDir.resolve(Paths.get(aar).getFileName().toString());
            unzip(Paths.get(aar), out, null);
            // Later jars overwrite entries of the same name, and .SF/.RSA signature files are not
            // copied into the shared classes directory.
            for (Path jar : jars(out)) unzip(jar, classes, n -> !n.endsWith(".SF") && !n.endsWith(".RSA"));
            if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res"));
            // Only the first package= match in the manifest counts. Several AARs declaring one
            // package share a single list of R.txt files.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
            if (m.find() && Files.exists(out.resolve("R.txt")))
                rTxtByPackage.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(out.resolve("R.txt"));
        }
        Set<String> frameworkAttrs = new HashSet<>();
        // Collects every attribute name the API 29 framework defines, from dump lines shaped like
        // "android:attr/NAME:".
        Matcher fm = Pattern.compile("android:attr/(\\w+):").matcher(run(List.of("aapt", "dump", "resources", FRAMEWORK), true));
        while (fm.find()) frameworkAttrs.add(fm.group(1));
        Map<String, String> macros = new HashMap<>();
        Set<String> missing = new TreeSet<>();
        List<Path> files = new ArrayList<>();
        for (Path res : resDirs) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Matcher v = Pattern.compile("-v(\\d+)").matcher(f.getParent().getFileName().toString());
                    // Resource folders qualified -v30 or higher are deleted, because the framework
                    // is older. For example, values-night-v31/x.xml is removed while drawable-v21
                    // stays.
                    if (v.find() && Integer.parseInt(v.group(1)) >= 30) { Files.delete(f); continue; }
                    if (!f.toString().endsWith(".xml")) continue;
                    files.add(f);
                    String text = Files.readString(f);
                    Matcher mm = Pattern.compile("<macro name=\"(\\w+)\">([^<]*)</macro>").matcher(text);
                    while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
                    Matcher am = Pattern.compile("android:(\\w+)").matcher(text);
                    while (am.find()) if (!frameworkAttrs.contains(am.group(1)) && !am.group(1).equals("attr")) missing.add(am.group(1));
                }
            }
        }
        // This alternation is only used when missing is non-empty, since an empty one would match
        // an empty name.
        String missingAlt = String.join("|", missing);
        for (Path f : files) {
            String t = Files.readString(f);
            t = t.replaceAll("<macro name=\"\\w+\">[^<]*</macro>", "");
            for (int i = 0; i < 5 && t.contains("@macro/"); i++) {
                Matcher mm = Pattern.compile("@macro/(\\w+)").matcher(t);
                // Up to five rounds resolve macros that refer to other macros. For example,
                // a="@macro/b" and b="@dimen/x" reach @dimen/x in round two. Unknown names become
                // @null, and quoteReplacement keeps $ or \ in values literal.
                t = mm.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), "@null")));
            }
            if (f.getParent().getFileName().toString().startsWith("values")) {
                t = t.replaceAll("<id name=", "<item type=\"id\" name=");
                // Moves name ahead of the other attributes, so <attr format="color" name="x"
                // becomes <attr name="x" format="color".
                t = t.replaceAll("<attr((?:\\s+\\w+=\"[^\"]*\")+?)\\s+name=\"([^\"]+)\"", "<attr name=\"$2\"$1");
                // A percent dimen such as <dimen name="w">50%</dimen> becomes a fraction item.
                t = t.replaceAll("<dimen name=\"(\\w+)\">([-\\d.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                t = t.replaceAll("<attr name=\"android:(\\w+)\"[^>/]*/>", "<attr name=\"android:$1\"/>");
                // References to framework attributes inside styleables are reduced to a bare <attr
                // name="android:x"/>, dropping formats and enum bodies.
                t = t.replaceAll("(?s)<attr name=\"android:(\\w+)\"[^>/]*>.*?</attr>", "<attr name=\"android:$1\"/>");
                if (!missing.isEmpty()) {
                    // Style items that set an attribute the framework lacks are removed whole.
                    t = t.replaceAll("(?s)<item name=\"android:(" + missingAlt + ")\">.*?</item>", "");
                    // Declarations of missing attributes are renamed android_NAME, which the
                    // compat attrs.xml written below declares.
                    t = t.replaceAll("<attr name=\"android:(" + missingAlt + ")\"", "<attr name=\"android_$1\"");
                }
                t = dropDuplicateAttrs(t);
            } else {
                // @id/ references become @+id/, so aapt creates ids that no values file declares.
                t = t.replace("\"@id/", "\"@+id/");
                // Uses of missing framework attributes in layouts and drawables are deleted.
                if (!missing.isEmpty()) t = t.replaceAll("\\s+android:(" + missingAlt + ")=\"[^\"]*\"", "");
            }
            Files.writeString(f, t);
        }
        Path compat = target.resolve("compat-res/values");
        Files.createDirectories(compat);
        // One broad-format declaration is written per missing attribute, so any value the renamed
        // styleable uses fits. With nothing missing, the file is an empty <resources>.
        Files.writeString(compat.resolve("attrs.xml"), "<resources>\n" + missing.stream()
                .map(a -> "<attr name=\"android_" + a + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n")
                .collect(Collectors.joining()) + "</resources>\n");

        // -m writes R under package folders in gen, and --auto-add-overlay lets later -S folders
        // add new resources. --extra-packages gives those packages an R too, and
        // --output-text-symbols writes the R.txt read below.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--custom-package", "org.ixtanex.djarcade",
                "--extra-packages", "app.arcade:app.leaderboard", "--output-text-symbols", target.toString(),
                "-A", base.resolve("src/main/assets").toString(), "-S", base.resolve("src/main/res").toString()));
        // aapt lets the leftmost -S folder win on a clash, so the app's own res overrides the
        // libraries.
        for (Path res : resDirs) { aapt.add("-S"); aapt.add(res.toString()); }
        // The parent is compat-res, the res root that contains values.
        aapt.add("-S"); aapt.add(compat.getParent().toString());
        run(aapt, false);

        // Each library package gets its R: the names its R.txt lists, with the app's values.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            // A line like "int attr foo 0x7f010001" is keyed "attr foo", and the whole line is
            // kept.
            values.put(p[1] + " " + p[2], line);
        }
        List<JavaFileObject> sources = new ArrayList<>();
        for (Map.Entry<String, List<Path>> e : rTxtByPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            Set<String> seen = new HashSet<>();
            for (Path r : e.getValue()) for (String line : Files.readAllLines(r)) {
                String[] p = line.split(" ", 4);
                String app = values.get(p[1] + " " + p[2]);
                // A name is skipped when it is absent from the app's R.txt or already taken from
                // another R.txt of the same package.
                if (p.length < 4 || app == null || !seen.add(p[1] + " " + p[2])) continue;
                String[] a = app.split(" ", 4);
                // The type and value come from the app's line, so ids match resources.ap_. An
                // int[] value "{ 0x7f01,0x7f02 }" is stripped of its braces and rewrapped as "{
                // 0x7f01,0x7f02 }".
                String value = a[0].equals("int[]") ? "{ " + a[3].replaceAll("[{}]", "").trim() + " }" : a[3];
                types.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("public static ").append(a[0]).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\npublic final class R {\n");
            // The TreeMap emits nested classes sorted by resource type, one R per package.
            types.forEach((type, body) -> src.append("public static final class ").append(type).append(" {\n").append(body).append("}\n"));
            String code = src.append("}\n").toString();
            // An in-memory source whose URI path mirrors the package path.
            sources.add(new SimpleJavaFileObject(java.net.URI.create("string:///" + e.getKey().replace('.', '/') + "/R.java"), JavaFileObject.Kind.SOURCE) {
                @Override public CharSequence getCharContent(boolean b) { return code; }
            });
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // The R classes compile into the same classes directory as the unpacked library classes,
        // and a compile failure stops the build.
        if (!javac.getTask(null, null, null, List.of("-d", classes.toString(), "-nowarn"), null, sources).call())
            throw new IllegalStateException("library R classes did not compile");

        Path config = target.resolve("test-config/com/android/tools");
        Files.createDirectories(config);
        // The properties file sits under com/android/tools, where Robolectric looks for it on the
        // classpath. It points at the source manifest and assets rather than merged copies.
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=org.ixtanex.djarcade\n");
    }

    // In each declare-styleable, an attr named twice is kept once.
    static String dropDuplicateAttrs(String t) {
        // Each declare-styleable block is handled alone, so an attr may still appear in two
        // different blocks.
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(t);
        return m.replaceAll(r -> {
            Set<String> names = new HashSet<>();
            Matcher a = Pattern.compile("(?s)<attr name=\"([\\w:]+)\"(?:[^>]*/>|[^>]*>.*?</attr>)").matcher(r.group());
            // The first occurrence of each name is kept and later ones become empty. The inner
            // result is quoted again because it feeds an outer replaceAll.
            return Matcher.quoteReplacement(a.replaceAll(x -> names.add(x.group(1)) ? Matcher.quoteReplacement(x.group()) : ""));
        });
    }

    static List<Path> jars(Path aar) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
        if (Files.isDirectory(aar.resolve("libs")))
            try (Stream<Path> s = Files.list(aar.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        return jars;
    }

    static void unzip(Path zip, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // A null keep predicate keeps every file entry.
                if (e.isDirectory() || (keep != null && !keep.test(e.getName()))) continue;
                Path out = to.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets a later archive overwrite an earlier file at the same
                // path.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String run(List<String> cmd, boolean capture) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (!capture) pb.inheritIO();
        Process p = pb.start();
        // In capture mode, output with stderr merged is read fully before waiting. Otherwise
        // output goes straight to the console, and either way a non-zero exit throws.
        String out = capture ? new String(p.getInputStream().readAllBytes()) : "";
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
        return out;
    }
}
