/*
 * Generates Java source for the preprocessed samples of the x_vs_d set and compiles it with the
 * system compiler into a temporary directory. It then loads the compiled class through a fresh
 * class loader. The test checks that the class's static naturalIds and natural fields match the
 * ids and bytes SamplesGenerator computes from the same patterns. The generated source lands in
 * the working directory and is deleted afterwards.
 */
package merlin.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import expressions.DHWLoader;
import expressions.Pattern;
import expressions.PatternUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodeGeneratorTest {

    @Test
    void writesASamplesClassHoldingThePreprocessedSamples(@TempDir Path dir) throws Exception {
        Vector<MPattern> patterns = new Vector<MPattern>();
        for (Object p : DHWLoader.loadPatterns("data", "x_vs_d")) {
            patterns.add(PatternUtils.toMerlinPattern((Pattern) p));
        }
        // CodeGenerator.generate takes no target path, so the source is looked for under this
        // fixed name in the working directory.
        File source = new File("Samples2.java");
        try {
            CodeGenerator.generate(patterns);
            // A return value of 0 means compilation succeeded; -d puts the class file under dir,
            // which is then the loader's only URL.
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.getPath()));
            try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()})) {
                Class<?> samples = loader.loadClass("merlin.util.Samples2");
                SamplesProvider expected = SamplesGenerator.generate(patterns);
                assertArrayEquals(expected.getIds(), (String[]) samples.getField("naturalIds").get(null));
                // Arrays.deepEquals compares the nested byte arrays element by element, whereas
                // equals on arrays would compare references.
                assertTrue(Arrays.deepEquals(expected.getBytes(), (byte[][][]) samples.getField("natural").get(null)));
            }
        } finally {
            source.delete();
        }
    }
}
