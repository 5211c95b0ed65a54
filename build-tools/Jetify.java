// Rewrites android.support.* references to androidx.* (Jetifier) in AARs/jars, like Gradle's
// android.enableJetifier=true. Run as a single-file program (Java 11+):
//   java -cp 'target/jetifier-lib/*' build-tools/Jetify.java OUT_DIR LIB...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws IOException {
        // The output folder is created if missing; files already in it with the same names are
        // overwritten.
        File out = new File(args[0]);
        out.mkdirs();
        Set<FileMapping> mappings = new LinkedHashSet<>();
        for (int i = 1; i < args.length; i++) {
            File in = new File(args[i]);
            // The output keeps the input's file name, so each library maps to the same name in
            // OUT_DIR.
            File to = new File(out, in.getName());
            // like Gradle, leave AndroidX itself alone (file names are groupId.artifactId-version.aar)
            if (in.getName().startsWith("androidx.") || in.getName().startsWith("com.google.android.material.")) {
                Files.copy(in.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                mappings.add(new FileMapping(in, to));
            }
        }
        // Forward mode (android.support to AndroidX) with the default mapping config; entries keep
        // their previous timestamps.
        Processor p = Processor.Companion.createProcessor4(
                ConfigParser.INSTANCE.loadDefaultConfig(),
                false,  // reversedMode
                false,  // rewritingSupportLib
                true,   // useFallbackIfTypeIsMissing
                false,  // allowAmbiguousPackages
                false,  // stripSignatures
                null,   // dataBindingVersion
                TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // copyUnmodifiedLibsAlso puts libraries with no support references into OUT_DIR too, so
        // every input ends up there.
        var result = p.transform2(mappings, true /* copyUnmodifiedLibsAlso */, false);
        System.out.println("jetifier: " + result.getNumberOfLibsModified() + " of " + mappings.size() + " non-AndroidX libraries rewritten");
    }
}
