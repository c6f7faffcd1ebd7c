/*
 * Everything runs from main in one pass: the map file is parsed into row tables, each artifact is
 * unpacked through unpackClasses, the resulting names are mapped and checked, and then the mvn
 * build, the res rewrite and the output lists follow. unpackClasses fills two shared collections
 * that all later steps read: owner, which maps each top-level class to the first artifact that
 * held it, and refs, which holds the support or arch names found in class bytes. The sorted
 * pattern list and the reloc map drive both the shade relocations and rename, so a class and the
 * res XML that names it are renamed the same way. The stamp is removed at the start and written
 * only as the last step, so a run that stops part way is always redone.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Turns the support library 28.0.0 / android.arch 1.1.1 artifacts (copied by the pom in repository layout)
 * into androidx 1.0 names, JDK only. Renaming per androidx-map.txt:
 * <ol>
 * <li>unpacks the classes of every AAR (classes.jar, libs/*.jar) and plain jar into target/unshaded, the res
 *     of every AAR into target/aar-res/ARTIFACT/res;</li>
 * <li>maps each class (by the artifact it came from), each R the classes use and each other referenced support
 *     class to its androidx name, and fails on any it can't map;</li>
 * <li>writes target/shade/pom.xml with one maven-shade relocation per class (longest first), runs it with mvn and
 *     unpacks the relocated jar into target/classes;</li>
 * <li>rewrites the class names in the res XML, writes target/r-packages.txt (aapt --extra-packages) and
 *     target/aar-res-order.txt (the -S dirs, each library before the ones it depends on).</li>
 * </ol>
 * Args: mapFile depsDir targetDir mvnExecutable offline=true|false
 */
public class UnpackAars {
    /**
     * Matches names in their slash form as they appear inside class files. For example
     * "android/support/x/Foo$1" is matched and then trimmed at the '$' to the top-level class
     * android.support.x.Foo.
     */
    static final Pattern REF = Pattern.compile("android/(?:support|arch)/[A-Za-z0-9_/$]+");
    /**
     * Matches dotted names in res XML; '$' and '.' are part of the match, so a nested name such as
     * android.support.x.Foo$Bar stays one match for rename.
     */
    static final Pattern DOTTED = Pattern.compile("android\\.(?:support|arch)\\.[A-Za-z0-9_.$]+");

    /**
     * id is the directory name two levels above the artifact file. pkg is the manifest package,
     * which is null for plain jars and for manifests without one. deps holds the artifactIds
     * listed in the pom.
     */
    record Artifact(String id, String pkg, List<String> deps) {}

    public static void main(String[] a) throws Exception {
        Path mapFile = Path.of(a[0]), deps = Path.of(a[1]), target = Path.of(a[2]);
        Path program = mapFile.resolveSibling("java/UnpackAars.java");

        // rows keys artifact rows as "artifactId package". For example the line "foo
        // android.support.x androidx.x" is stored under the key "foo android.support.x".
        Map<String, String> rows = new HashMap<>(), classes = new HashMap<>(), stars = new HashMap<>(), rs = new HashMap<>();
        List<String> keep = new ArrayList<>();
        for (String line : Files.readAllLines(mapFile)) {
            // A blank line trims to "" and splits to [""], so f[0] is empty and the line is
            // skipped. A "class", "*", "R" or artifact row with fewer than three fields throws
            // ArrayIndexOutOfBoundsException.
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            switch (f[0]) {
                case "keep" -> keep.add(f[1]);
                case "class" -> classes.put(f[1], f[2]);
                case "*" -> stars.put(f[1], f[2]);
                case "R" -> rs.put(f[1], f[2]);
                default -> rows.put(f[0] + " " + f[1], f[2]);
            }
        }

        List<Path> files;
        try (Stream<Path> s = Files.walk(deps)) {
            // Sorting fixes the processing order. That order decides which artifact owns a class
            // found twice, since owner uses putIfAbsent and already unpacked files are skipped,
            // and it also fixes the fingerprint.
            files = s.filter(p -> p.toString().matches(".*\\.(aar|jar)")).sorted().toList();
        }
        // Up to date? (same artifacts, map and program as the last complete run)
        StringBuilder fp = new StringBuilder(Files.readString(mapFile)).append(Files.size(program)).append(Files.getLastModifiedTime(program));
        for (Path f : files) fp.append(f.getFileName()).append(Files.size(f));
        Path stamp = target.resolve("androidx.stamp");
        // A matching stamp alone is not enough; classes/androidx must also exist, so output that
        // was deleted by hand is rebuilt.
        if (Files.exists(stamp) && Files.readString(stamp).equals(fp.toString()) && Files.exists(target.resolve("classes/androidx"))) {
            System.out.println("androidx: up to date");
            return;
        }
        Files.deleteIfExists(stamp);
        Path unshaded = target.resolve("unshaded"), resRoot = target.resolve("aar-res"), out = target.resolve("classes");
        // All three directories must start empty. unpackClasses skips class files that already
        // exist, and the res copy uses Files.copy without REPLACE_EXISTING, which fails on an
        // existing file.
        for (Path d : List.of(unshaded, resRoot, out)) delete(d);

        // 1. unpack
        List<Artifact> arts = new ArrayList<>();
        Map<String, String> owner = new TreeMap<>();      // top-level class (dotted) -> artifactId
        Set<String> refs = new TreeSet<>();               // referenced android.support/arch top-level classes
        for (Path f : files) {
            // Assumes a repository layout of .../artifactId/version/file. For example
            // deps/g/foo/1.0/foo-1.0.aar gives the id "foo".
            String id = f.getParent().getParent().getFileName().toString(), pkg = null;
            Path pom = Path.of(f.toString().replaceAll("\\.(aar|jar)$", ".pom"));
            List<String> dependsOn = new ArrayList<>();
            if (Files.exists(pom)) {
                // The non-greedy DOTALL match takes the first artifactId after each <dependency>,
                // whatever its scope.
                Matcher m = Pattern.compile("<dependency>.*?<artifactId>(.*?)</artifactId>", Pattern.DOTALL).matcher(Files.readString(pom));
                while (m.find()) dependsOn.add(m.group(1));
            }
            // Plain jars pass a null pkg, so none of their R or BuildConfig classes are dropped.
            if (f.toString().endsWith(".jar")) unpackClasses(f, id, null, unshaded, owner, refs);
            else try (ZipFile z = new ZipFile(f.toFile())) {
                String manifest = new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                pkg = m.find() ? m.group(1) : null;
                for (ZipEntry e : Collections.list(z.entries())) {
                    if (e.isDirectory()) continue;
                    // Only classes.jar and jars lying directly under libs/ hold classes; other
                    // entries outside res/ are not used.
                    if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) {
                        // ZipFile reads only from a file, so a nested jar is first copied out to a
                        // temporary file.
                        Path tmp = Files.createTempFile("aar", ".jar");
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING); }
                        unpackClasses(tmp, id, pkg, unshaded, owner, refs);
                        Files.delete(tmp);
                    } else if (e.getName().startsWith("res/")) {
                        Path to = resRoot.resolve(id).resolve(e.getName());
                        Files.createDirectories(to.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, to); }
                    }
                }
            }
            arts.add(new Artifact(id, pkg, dependsOn));
        }

        // 2. map every class to its androidx name
        Map<String, String> reloc = new TreeMap<>();
        List<String> unmapped = new ArrayList<>();
        Set<String> all = new TreeSet<>(refs);
        all.addAll(owner.keySet());
        for (String c : all) {
            // A keep entry matches the exact name or, through the added ".", any name below it as
            // a package. Names outside android.support and android.arch are owned by plain jars
            // and are not renamed.
            if (keep.stream().anyMatch(k -> c.equals(k) || c.startsWith(k + ".")) || !c.matches("android\\.(support|arch)\\..*")) continue;
            int dot = c.lastIndexOf('.');
            String p = c.substring(0, dot), simple = c.substring(dot + 1), to;
            // Rows are tried in this order: an exact class row, an R row for the package of an R
            // class, the row for the owning artifact and package, then the package "*" row.
            // Referenced-only classes have no owner and cannot use artifact rows.
            if (classes.containsKey(c)) to = classes.get(c);
            else if (simple.equals("R") && rs.containsKey(p)) to = rs.get(p) + ".R";
            else if (owner.containsKey(c) && rows.containsKey(owner.get(c) + " " + p)) to = rows.get(owner.get(c) + " " + p) + "." + simple;
            else if (stars.containsKey(p)) to = stars.get(p) + "." + simple;
            else { unmapped.add(c + (owner.containsKey(c) ? " (" + owner.get(c) + ")" : " (referenced)")); continue; }
            // Example: android.support.x.Foo owned by foo, with a row for "foo android.support.x"
            // that maps to androidx.x, gives androidx.x.Foo.
            reloc.put(c, to);
        }
        // Catches two owned classes that end up with one name, including a renamed class that
        // lands on another class's unchanged name, since getOrDefault(c, c) stands in for classes
        // that are kept.
        Map<String, String> seen = new HashMap<>();
        for (String c : owner.keySet()) {
            String other = seen.put(reloc.getOrDefault(c, c), c);
            if (other != null) unmapped.add(c + " and " + other + " both become " + reloc.getOrDefault(c, c));
        }
        // All unmapped classes and collisions are reported together before any mvn work starts.
        if (!unmapped.isEmpty()) throw new IllegalStateException("androidx: no androidx name for:\n  " + String.join("\n  ", unmapped));
        // shade takes the first pattern that starts a name: a name kept as it is that a shorter pattern starts
        // (IconCompatParcelizer, IconCompat) gets a relocation to itself
        for (String c : all)
            if (!reloc.containsKey(c) && reloc.keySet().stream().anyMatch(c::startsWith)) reloc.put(c, c);
        List<String> patterns = new ArrayList<>(reloc.keySet());
        // Longest first, with ties in natural order, so android.support.x.FooBar is tried before
        // android.support.x.Foo both here and in rename.
        patterns.sort(Comparator.comparingInt(String::length).reversed().thenComparing(Comparator.naturalOrder()));

        // 3. relocate with maven-shade
        Path shadeDir = target.resolve("shade"), shaded = shadeDir.resolve("androidx-shaded.jar");
        delete(shadeDir);
        Files.createDirectories(shadeDir);
        // outputDirectory points the shade project at the unpacked classes, so they are packaged
        // and relocated as the project's own output.
        StringBuilder pom = new StringBuilder("""
                <project xmlns="http://maven.apache.org/POM/4.0.0">
                  <modelVersion>4.0.0</modelVersion>
                  <groupId>local</groupId><artifactId>androidx-shade</artifactId><version>1</version>
                  <properties><project.build.sourceEncoding>UTF-8</project.build.sourceEncoding></properties>
                  <build>
                    <outputDirectory>%s</outputDirectory>
                    <plugins><plugin>
                      <groupId>org.apache.maven.plugins</groupId><artifactId>maven-shade-plugin</artifactId><version>3.6.0</version>
                      <executions><execution><phase>package</phase><goals><goal>shade</goal></goals><configuration>
                        <createDependencyReducedPom>false</createDependencyReducedPom>
                        <outputFile>%s</outputFile>
                        <relocations>
                """.formatted(unshaded.toAbsolutePath(), shaded.toAbsolutePath()));
        for (String c : patterns)
            pom.append("<relocation><pattern>").append(c).append("</pattern><shadedPattern>").append(reloc.get(c)).append("</shadedPattern></relocation>\n");
        pom.append("</relocations></configuration></execution></executions></plugin></plugins></build></project>\n");
        Files.writeString(shadeDir.resolve("pom.xml"), pom);
        // -B runs mvn in batch mode, -q quiets it, and -f selects the generated pom; the package
        // phase runs the shade goal.
        List<String> cmd = new ArrayList<>(List.of(a[3], "-B", "-q", "-f", shadeDir.resolve("pom.xml").toString(), "package"));
        // Only the exact text "offline=true" adds -o; any other value runs online.
        if (a[4].equals("offline=true")) cmd.add("-o");
        long t = System.currentTimeMillis();
        // inheritIO sends mvn's output to this console, and waitFor blocks until mvn exits.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("androidx: " + String.join(" ", cmd) + " failed: " + rc);
        System.out.println("androidx: relocated " + owner.size() + " classes with " + patterns.size() + " relocations in " + (System.currentTimeMillis() - t) / 1000 + " s");
        try (ZipFile z = new ZipFile(shaded.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                // META-INF entries from the shaded jar are left out of target/classes.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path to = out.resolve(e.getName());
                Files.createDirectories(to.getParent());
                try (InputStream in = z.getInputStream(e)) { Files.copy(in, to); }
            }
        }

        // 4. res, R packages, -S order
        List<String> rPackages = new ArrayList<>(), order = new ArrayList<>();
        Set<String> placed = new HashSet<>();
        List<Artifact> todo = new ArrayList<>(arts);
        while (!todo.isEmpty()) {            // each artifact after all that depend on it (aapt: first -S wins)
            // Picks the first artifact that no remaining artifact depends on. If A depends on B, A
            // is placed first and B after it. If there is a cycle and no artifact qualifies, the
            // first one left is taken.
            Artifact next = todo.stream().filter(x -> todo.stream().noneMatch(y -> y != x && y.deps().contains(x.id()))).findFirst().orElse(todo.get(0));
            todo.remove(next);
            Path res = resRoot.resolve(next.id()).resolve("res");
            boolean hasRes = Files.isDirectory(res);
            if (hasRes) {
                // Two artifacts with the same id would share one res directory, so that case fails
                // here.
                if (!placed.add(next.id())) throw new IllegalStateException("androidx: two AARs named " + next.id());
                order.add(res.toAbsolutePath().toString());
                try (Stream<Path> s = Files.walk(res)) {
                    for (Path x : s.filter(x -> x.toString().endsWith(".xml")).toList()) {
                        // quoteReplacement is needed because relocated names can contain '$',
                        // which replaceAll would otherwise read as a group reference.
                        String text = Files.readString(x), renamed = DOTTED.matcher(text).replaceAll(m -> Matcher.quoteReplacement(rename(m.group(), patterns, reloc)));
                        // Only files whose text changed are written back.
                        if (!renamed.equals(text)) Files.writeString(x, renamed);
                    }
                }
            }
            // An R package is needed when the artifact has res or when some class references its
            // R.
            if (next.pkg() != null && (hasRes || refs.contains(next.pkg() + ".R"))) {
                String r = rs.get(next.pkg());
                if (r == null) throw new IllegalStateException("androidx: no R row for " + next.pkg() + " (" + next.id() + ")");
                rPackages.add(r);
            }
        }
        // The packages are joined with ':' for --extra-packages; with no packages the file holds
        // only a newline.
        Files.writeString(target.resolve("r-packages.txt"), String.join(":", rPackages) + "\n");
        Files.write(target.resolve("aar-res-order.txt"), order);
        // Written only after every output exists; this is what makes the next run skip the work.
        Files.writeString(stamp, fp);
    }

    /** The relocated name of a dotted name in res XML: the longest pattern that is the whole name or its outer class. */
    static String rename(String name, List<String> patterns, Map<String, String> reloc) {
        for (String p : patterns)
            if (name.equals(p) || name.startsWith(p + "$")) return reloc.get(p) + name.substring(p.length());
        return name;
    }

    /**
     * Copies each .class entry of jar into dir. When pkg is given, the artifact's own R, R$ inner
     * classes and BuildConfig are dropped. Each copied class is recorded in owner and its bytes
     * are scanned for refs.
     */
    static void unpackClasses(Path jar, String id, String pkg, Path dir, Map<String, String> owner, Set<String> refs) throws IOException {
        String rPrefix = pkg == null ? null : pkg.replace('.', '/') + "/R";
        try (ZipFile z = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (!n.endsWith(".class") || n.startsWith("META-INF/")) continue;
                // Removes ".class", which is six characters.
                String cls = n.substring(0, n.length() - 6);
                if (rPrefix != null && (cls.equals(rPrefix) || cls.startsWith(rPrefix + "$") || cls.equals(pkg.replace('.', '/') + "/BuildConfig"))) continue;
                byte[] b = z.getInputStream(e).readAllBytes();
                Path to = dir.resolve(n);
                // The first artifact to supply a class file keeps it, following the sorted file
                // order; later copies are only reported.
                if (Files.exists(to)) { System.out.println("androidx: " + n + " of " + id + " already unpacked, skipped"); continue; }
                Files.createDirectories(to.getParent());
                Files.write(to, b);
                // Keyed by the top-level class in dotted form, so inner classes count toward their
                // outer class, and the first owner wins.
                owner.putIfAbsent(cls.split("\\$")[0].replace('/', '.'), id);
                // ISO-8859-1 maps every byte to one char, so the ASCII names inside the class
                // bytes can be matched as text.
                Matcher m = REF.matcher(new String(b, StandardCharsets.ISO_8859_1));
                while (m.find()) refs.add(m.group().split("\\$")[0].replace('/', '.'));
            }
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order visits children before their parents, so each directory is
            // already empty when it is deleted. A path that does not exist is a no-op.
            for (Path x : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(x);
        }
    }
}
