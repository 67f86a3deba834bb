/*
 * Tests SeqMixer by filling four slots with the AnalyzerTest song and checking the mixed layout:
 * program changes for all sixteen channels in track 0 and eight note tracks, each on one fixed
 * channel. assertMix is shared with weltaLor_2Test, which reads a file the program writes.
 */
package weltaLor;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class SeqMixerTest{
  /**
   * Identity programs, so each channel's expected program equals its channel number.
   */
  private int[] insts = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

  //weltaLor_2と同じ混ぜ方
  private SeqMixer mix() throws Exception{
    SeqMixer mixer = new SeqMixer(Sequence.PPQ, 480);
    for(int i = 0; i < 4; i++) mixer.setSequence(i, AnalyzerTest.song());
    mixer.setInsts(insts);
    return mixer;
  }

  //トラック0に楽器、トラック1から8に各チャンネルの音符
  static void assertMix(Sequence seq, int[] insts){
    Track[] tracks = seq.getTracks();
    assertEquals(9, tracks.length);
    List<String> programs = new ArrayList<String>();
    for(int i = 0; i < 16; i++) programs.add(i + ":" + insts[i] + ":0@0");
    Collections.sort(programs);
    assertEquals(programs, AnalyzerTest.events(ShortMessage.PROGRAM_CHANGE, tracks[0]));
    assertEquals(16, AnalyzerTest.channels(tracks[0]).size());
    // Track t must use only channels[t - 1]; for example, track 7 holds only channel 9.
    int[] channels = {1, 2, 4, 5, 10, 11, 9, 13};
    for(int t = 1; t < 9; t++){
      List<Integer> list = AnalyzerTest.channels(tracks[t]);
      // Without this check an empty track would pass the nCopies comparison.
      assertFalse(list.isEmpty());
      assertEquals(Collections.nCopies(list.size(), channels[t - 1]), list);
    }
  }

  @Test
  public void mixesFourSequencesAndSetsVolumesAndTakesAShortOne() throws Exception{
    SeqMixer mixer = mix();
    assertMix(mixer.getSequence(), insts);
    // Controller 7 is channel volume; track i is expected to carry channel i's value 90 + i at
    // tick 0.
    mixer.setVolumes(new int[]{90, 91, 92});
    for(int i = 0; i < 3; i++){
      assertTrue(AnalyzerTest.events(ShortMessage.CONTROL_CHANGE, mixer.getSequence().getTracks()[i]).contains(i + ":7:" + (90 + i) + "@0"));
    }

    Sequence two = AnalyzerTest.song();
    // Leaves only the tempo track and the channel-0 note track; after mixing, those notes are
    // expected on channel 1, as in track 1 of the full mix.
    two.deleteTrack(two.getTracks()[2]);
    mixer = new SeqMixer(Sequence.PPQ, 480);
    mixer.setSequence(0, two);
    assertEquals(2, mixer.getSequence().getTracks().length);
    assertEquals(Collections.nCopies(8, 1), AnalyzerTest.channels(mixer.getSequence().getTracks()[1]));
  }

  @Test
  public void saveWritesTheMix() throws Exception{
    File out = new File("target/home-seqmixer/Documents/SharedFiles/weltaLor/generated.mid");
    out.getParentFile().mkdirs();
    out.delete();
    // save writes under this redirected user.home, at the path held in out.
    System.setProperty("user.home", new File("target/home-seqmixer").getAbsolutePath());
    mix().save();
    assertMix(MidiSystem.getSequence(out), insts);
  }
}
