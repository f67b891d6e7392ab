// Rewrites an AAR built on android.support to AndroidX (classes, layouts, manifest) with the Jetifier's default
// mapping. Run by tools/unpack-aars.sh through the JDK's source launcher: java -cp <jetifier> Jetify.java in.aar out.aar
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

@SuppressWarnings("deprecation") // createProcessor3 / transform2 are the forms this Jetifier offers
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null);
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), false, false);
    }
}
