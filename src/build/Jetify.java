/*
 * Unpacks a folder of AAR archives into directories, rewrites the ones whose contents still name
 * the old support packages with Jetifier's Processor, and can then gather their jars into one flat
 * folder. main runs three passes in a fixed order: unpack, then scan and rewrite each directory
 * that holds a classes.jar, then copy. The passes share state only through the file tree, where
 * the .unpacked and .jetified marker files decide what a later run skips.
 */
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Unpacks every AAR under the first argument (target/aars/<scope>/) to the same relative place under the
 * second (target/aar/<scope>/<name>/), then jetifies, in place, every unpacked AAR directory (one that holds
 * a classes.jar) whose classes, nested jars, resource XML or manifest still name android.support.*.
 * Each such directory is zipped to a temporary .aar, run through Jetifier's Processor, and the
 * result is unpacked back over the directory. A marker file (.jetified) makes re-runs cheap.
 *
 * With a third argument, every classes.jar and libs/*.jar is also copied to that folder.
 *
 * Run (by pom.xml, at generate-sources) with the java launcher's single-file source mode:
 *   java -cp <jetifier-processor and its dependencies> Jetify.java target/aars target/aar
 */
public class Jetify {
    /**
     * Both needles are ASCII, which has the same single bytes in ISO-8859-1 and UTF-8, so a raw
     * byte search finds the slash form inside class files and the dotted form in XML and text.
     */
    private static final byte[] NEEDLE_SLASH = "android/support/".getBytes(StandardCharsets.ISO_8859_1);
    private static final byte[] NEEDLE_DOT = "android.support.".getBytes(StandardCharsets.ISO_8859_1);

    public static void main(String[] args) throws Exception {
        Path aarFiles = Path.of(args[0]);
        Path root = Path.of(args[1]);
        Files.createDirectories(root);
        try (Stream<Path> s = Files.walk(aarFiles)) {
            for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                String name = aarFiles.relativize(aar).toString();
                // Drops the four characters of ".aar": with aarFiles as aars and the file
                // aars/x/foo.aar, name is x/foo.aar and dir is root/x/foo.
                Path dir = root.resolve(name.substring(0, name.length() - 4));
                Path unpacked = dir.resolve(".unpacked");
                // Skips an AAR when its .unpacked marker is at least as new as the archive; a
                // newer archive instead has its old directory deleted, which also removes the
                // .jetified marker so the rewrite pass handles it again.
                if (Files.exists(unpacked) && Files.getLastModifiedTime(unpacked).compareTo(Files.getLastModifiedTime(aar)) >= 0) continue;
                deleteTree(dir);
                unzipOver(aar, dir, true);
                Files.writeString(unpacked, aar.toString() + "\n");
            }
        }
        List<Path> dirs;
        try (Stream<Path> s = Files.walk(root)) {
            // A directory counts as an unpacked AAR exactly when it directly holds classes.jar;
            // sorting fixes the processing order and so the numbered temp file names.
            dirs = s.filter(p -> p.getFileName().toString().equals("classes.jar"))
                    .map(Path::getParent).sorted().collect(Collectors.toList());
        }
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        // (config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing,
        //  allowAmbiguousPackages, stripSignatures, dataBindingVersion)
        Processor processor = Processor.Companion.createProcessor3(
                config, false, false, true, false, true, null);
        // One processor serves every directory; in-N and out-N use the count of rewrites so far,
        // so each rewrite gets fresh names.
        Path tmp = Files.createTempDirectory("jetify");
        int done = 0, clean = 0;
        for (Path dir : dirs) {
            Path marker = dir.resolve(".jetified");
            // An existing marker skips the directory whatever it says; only a fresh unpack, which
            // deletes the directory, clears it.
            if (Files.exists(marker)) continue;
            // like the Android Gradle plugin, leave AndroidX itself alone (its strings name
            // android.support.* on purpose: intent extras, meta-data keys, compat checks)
            if (isAndroidX(dir.getFileName().toString())) {
                Files.writeString(marker, "androidx, skipped\n");
                clean++;
                continue;
            }
            if (!needsJetify(dir)) {
                Files.writeString(marker, "clean\n");
                clean++;
                continue;
            }
            Path in = tmp.resolve("in-" + done + ".aar");
            Path out = tmp.resolve("out-" + done + ".aar");
            zipDir(dir, in);
            processor.transform2(Collections.singleton(new FileMapping(in.toFile(), out.toFile())), true, false);
            // Throwing here stops the whole run before the marker is written, so this directory
            // and all after it are tried again next time.
            if (!Files.exists(out)) throw new IllegalStateException("Jetifier wrote nothing for " + dir);
            // skipNative is false here, so every entry of the output is written over the
            // directory; files that the output does not contain stay as they were.
            unzipOver(out, dir, false);
            Files.writeString(marker, "jetified\n");
            System.out.println("[jetify] rewrote " + root.relativize(dir));
            done++;
        }
        System.out.println("[jetify] " + done + " rewritten, " + clean + " without android.support references or AndroidX");
        if (args.length > 2) {
            Path jars = Path.of(args[2]);
            deleteTree(jars);
            Files.createDirectories(jars);
            int n = 0;
            for (Path dir : dirs) {
                // With dir at root/foo, classes.jar becomes foo.jar and libs/bar.jar becomes
                // foo__bar.jar.
                String base = root.relativize(dir).toString();
                Files.copy(dir.resolve("classes.jar"), jars.resolve(base + ".jar"), StandardCopyOption.REPLACE_EXISTING);
                n++;
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path lib : s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList())) {
                            Files.copy(lib, jars.resolve(base + "__" + lib.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                            n++;
                        }
                    }
                }
            }
            System.out.println("[jetify] " + n + " jars in " + jars);
        }
    }

    static boolean isAndroidX(String dirName) {
        return dirName.startsWith("androidx.") || dirName.startsWith("com.google.android.material__");
    }

    /** True if classes.jar, libs/*.jar, res XML or AndroidManifest.xml names android.support. */
    static boolean needsJetify(Path dir) throws IOException {
        // Files are checked in walk order and the first match returns true; files with other
        // extensions, such as images or native libraries, are never read.
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.walk(dir)) {
            s.filter(Files::isRegularFile).forEach(files::add);
        }
        for (Path f : files) {
            String name = f.getFileName().toString();
            if (name.endsWith(".jar")) {
                try (ZipFile z = new ZipFile(f.toFile())) {
                    Enumeration<? extends ZipEntry> en = z.entries();
                    while (en.hasMoreElements()) {
                        ZipEntry e = en.nextElement();
                        if (e.isDirectory()) continue;
                        try (InputStream is = z.getInputStream(e)) {
                            // Each non-directory entry is read whole into memory and searched as
                            // its stored bytes, so a jar nested inside a jar is not unpacked
                            // first.
                            if (contains(is.readAllBytes())) return true;
                        }
                    }
                }
            } else if (name.endsWith(".xml") || name.equals("R.txt") || name.endsWith(".pro") || name.endsWith(".txt")) {
                if (contains(Files.readAllBytes(f))) return true;
            }
        }
        return false;
    }

    static boolean contains(byte[] data) {
        return indexOf(data, NEEDLE_SLASH) >= 0 || indexOf(data, NEEDLE_DOT) >= 0;
    }

    /**
     * Tries every start position and returns the first one where all needle bytes match, or -1; a
     * needle longer than the data never enters the loop, so 16 needle bytes against 10 data bytes
     * give -1 at once.
     */
    static int indexOf(byte[] h, byte[] n) {
        outer:
        for (int i = 0; i + n.length <= h.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Files whose names start with a dot are left out, so the .unpacked and .jetified markers
     * never enter the archive; entry names are relative with forward slashes.
     */
    static void zipDir(Path dir, Path zip) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) {
            files = s.filter(Files::isRegularFile)
                    .filter(p -> !p.getFileName().toString().startsWith("."))
                    .sorted().collect(Collectors.toList());
        }
        try (OutputStream os = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(os)) {
            for (Path f : files) {
                zos.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace('\\', '/')));
                Files.copy(f, zos);
                zos.closeEntry();
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        // Reverse order places every child before its parent, so each directory is already empty
        // when it is deleted.
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(java.util.Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void unzipOver(Path zip, Path dir, boolean skipNative) throws IOException {
        try (InputStream is = Files.newInputStream(zip); ZipInputStream zis = new ZipInputStream(is)) {
            ZipEntry e;
            while ((e = zis.getNextEntry()) != null) {
                if (e.isDirectory()) continue;
                if (skipNative && (e.getName().startsWith("jni/") || e.getName().startsWith("assets/"))) continue;
                // Entry names are normalized and must stay under dir, so a name like ../x throws
                // and stops the unzip, leaving the files written before it.
                Path target = dir.resolve(e.getName()).normalize();
                if (!target.startsWith(dir)) throw new IOException("bad entry " + e.getName());
                Files.createDirectories(target.getParent());
                Files.copy(zis, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
