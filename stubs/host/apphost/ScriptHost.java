/*
 * Starts the program under Robolectric and plays the script named by -Dscript (see README).
 * Not a test: the test command does not run it.
 */
package apphost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ScriptHost {
    @Test
    public void play() throws Exception {
        String script = System.getProperty("script");
        Host host = Host.start();
        if (script != null) {
            host.play(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8));
        }
    }
}
