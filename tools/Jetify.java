// Build step (run by android-res.sh as a single-file Java program on jetifier-processor's classpath):
// rewrites an AAR built on the old support library (android.support / android.arch) to AndroidX,
// as the Android build's Jetifier did for apps of that time. Usage: Jetify <in.aar> <out.aar>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Set;

public class Jetify {
    @SuppressWarnings("deprecation")
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        // Reads the input AAR from args[0] and writes the output to args[1]; fewer than two
        // arguments throw ArrayIndexOutOfBoundsException. Set.of needs Java 9 or later.
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
