import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

/**
 * Rewrites android.support.* references to androidx.* in selected AARs (what Gradle's
 * android.enableJetifier=true does). Run by maven-antrun-plugin with jetifier-processor on the
 * plugin classpath:  java Jetify.java <aar-dir> <file-prefix>...   (rewrites the matching AARs in place)
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        File[] files = dir.listFiles((d, n) -> n.endsWith(".aar"));
        if (files == null) return;
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(),
                false /* reversedMode */, false /* rewritingSupportLib */,
                true /* useFallbackIfTypeIsMissing */, false /* allowAmbiguousPackages */,
                false /* stripSignatures */, null /* dataBindingVersion */);
        for (File aar : files) {
            boolean wanted = false;
            for (int i = 1; i < args.length; i++) wanted |= aar.getName().startsWith(args[i]);
            if (!wanted) continue;
            File tmp = new File(dir, aar.getName().replace(".aar", ".jetify-tmp.aar"));
            processor.transform2(Set.of(new FileMapping(aar, tmp)), true, false);
            Files.move(tmp.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("jetified " + aar.getName());
        }
    }
}
