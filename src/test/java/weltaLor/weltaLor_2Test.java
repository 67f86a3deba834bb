/*
 * Runs the weltaLor_2 main class in a separate JVM with user.home set to stubs/home. It waits up
 * to 60 seconds, requires exit code 0, and then checks that the written Desktop sound.mid has the
 * layout that assertMix expects.
 */
package weltaLor;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiSystem;

import org.junit.Test;

public class weltaLor_2Test{

  //weltaLor_2はSystem.exitで終わるので別のJVMで動かす
  @Test
  public void programMixesTheMusicFoldersAndWritesSoundMid() throws Exception{
    File out = new File("stubs/home/Desktop/sound.mid");
    out.delete();
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
      "-Duser.home=" + new File("stubs/home").getAbsolutePath(), "-cp", "target/classes", "weltaLor.weltaLor_2");
    pb.redirectErrorStream(true);
    // Output and errors go to a log file, so a failing run can be inspected.
    pb.redirectOutput(new File("target/weltaLor_2.log"));
    Process p = pb.start();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    // Every channel is expected to get program 15 except channel 15, which gets program 2.
    SeqMixerTest.assertMix(MidiSystem.getSequence(out), new int[]{15,15,15,15,15,15,15,15,15,15,15,15,15,15,15,2});
  }
}
