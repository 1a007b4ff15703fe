/*
 * Turns the project's AARs into inputs a plain javac build can use, in a fixed order. Any AppIntro
 * archive is first swapped for a jetified copy, then every archive is unpacked: jars go into the
 * shared classes folder, and resources and manifest go into a folder named after the archive. Each
 * unpacked res folder becomes one more -S argument for a single aapt run. Only after aapt succeeds
 * is its R.java rewritten and a forwarding R written per library package.
 */
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by maven-antrun (generate-sources): jetifies AppIntro, puts each AAR's classes into
 * target/classes and its res/ and manifest under target/aar/NAME, runs Debian's aapt on the app's and
 * the libraries' resources (target/resources.ap_ and the app's R), and writes each library package's R
 * as subclasses of the app's R classes. Arguments: project folder, build folder.
 */
public class BuildResources {

    /**
     * Used both to skip the app's own manifest package when collecting library packages and to
     * find the R.java that aapt generates, so it must equal the package in the app's manifest.
     */
    static final String APP_PACKAGE = "com.welrevel.videodownloader";

    public static void main(String[] args) throws Exception {
        // Two arguments are required: the project folder, then the build folder.
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path aarRoot = target.resolve("aar");
        Path rDir = target.resolve("generated-sources/r");

        List<Path> aars = new ArrayList<>();
        // Sorting fixes the order of unpacking and of the -S arguments between runs; Files.list
        // throws if target/aars does not exist.
        try (Stream<Path> files = Files.list(target.resolve("aars"))) {
            files.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
        }
        for (int i = 0; i < aars.size(); i++) {
            // Matched by file-name prefix only, for example appintro-X.aar becomes
            // target/jetified-appintro-X.aar.
            if (aars.get(i).getFileName().toString().startsWith("appintro-")) {
                Path jetified = target.resolve("jetified-" + aars.get(i).getFileName());
                // The jetified copy is reused when it already exists, so only the first build pays
                // for the transform.
                if (!Files.exists(jetified)) {
                    Config config = ConfigParser.INSTANCE.loadDefaultConfig();
                    Processor.Companion.createProcessor3(config, false, false, true, false, false, null)
                            .transform2(Set.of(new FileMapping(aars.get(i).toFile(), jetified.toFile())), true, false);
                }
                // Replacing the list entry makes the unpack loop below read the jetified archive,
                // and its folder becomes target/aar/jetified-appintro-X.
                aars.set(i, jetified);
            }
        }

        // The app's own manifest and res go first; -f overwrites earlier output and -m places
        // R.java under package folders inside the -J directory.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // A TreeSet drops duplicate packages and keeps them sorted, so two archives declaring one
        // package get a single R.
        Set<String> packages = new TreeSet<>();
        for (Path aar : aars) {
            // For example lib-1.aar gives the folder name lib-1.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path out = aarRoot.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    String path = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Both the main classes.jar and any bundled jars under libs/ are merged into
                    // the same classes folder.
                    if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                        unpackClasses(zip.getInputStream(entry), classes);
                    } else if (path.startsWith("res/") || path.equals("AndroidManifest.xml")) {
                        Path file = out.resolve(path);
                        Files.createDirectories(file.getParent());
                        byte[] data = zip.getInputStream(entry).readAllBytes();
                        // For example <id name="title" /> becomes <item type="id" name="title"/>;
                        // files outside res/values are written unchanged.
                        if (path.startsWith("res/values")) {
                            // aapt 1 does not know the <id name="x"/> shorthand.
                            data = new String(data, StandardCharsets.UTF_8)
                                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(file, data);
                    }
                }
            }
            // Archives without a res folder add no -S argument.
            if (Files.isDirectory(out.resolve("res"))) {
                command.add("-S");
                command.add(out.resolve("res").toString());
            }
            Path manifest = out.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Only the first package attribute counts; a manifest without one adds nothing.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find() && !m.group(1).equals(APP_PACKAGE)) {
                    packages.add(m.group(1));
                }
            }
        }
        // The framework resource apk supplies the android: resources; -J receives R.java and -F
        // the packaged resources.
        command.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", Files.createDirectories(rDir).toString(), "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            command.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        // inheritIO shows aapt's own messages in the build log, and a nonzero exit stops the build
        // before any R file is touched.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The app's R classes are made open, so that each library's R can inherit their fields.
        Path appR = rDir.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // A plain text replace, so every inner class of R loses its final; the outer class keeps
        // its own declaration.
        String r = Files.readString(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, r);
        // Matches only the inner classes opened above, for example "public static class id {"
        // gives "public static final class id extends com.welrevel.videodownloader.R.id {}".
        Matcher inner = Pattern.compile("public static class (\\w+) \\{").matcher(r);
        StringBuilder body = new StringBuilder();
        while (inner.find()) {
            body.append("    public static final class ").append(inner.group(1)).append(" extends ")
                    .append(APP_PACKAGE).append(".R.").append(inner.group(1)).append(" {}\n");
        }
        // Each library R holds only empty subclasses, so a library's R.id.x resolves through
        // inheritance to the app's static field and value; the file is rewritten on every run.
        for (String pkg : packages) {
            Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, "package " + pkg + ";\n\npublic final class R {\n" + body + "}\n");
        }
    }

    /** Streams the .class entries of a jar inside an AAR into the classes folder. */
    static void unpackClasses(InputStream jar, Path classes) throws IOException {
        // Reads the nested jar as a stream, without extracting it to disk first.
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                Path file = classes.resolve(entry.getName());
                Files.createDirectories(file.getParent());
                // Files.copy reads only the current entry, and REPLACE_EXISTING lets a class from
                // a later jar overwrite one with the same path.
                Files.copy(in, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
