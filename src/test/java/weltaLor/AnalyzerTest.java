/*
 * Exercises Analyzer on a small three-track song built in memory: track 0 holds one tempo event,
 * tracks 1 and 2 each hold four notes on channels 0 and 1. setUp points user.home at a folder
 * under target, deletes any earlier output and writes the song to disk, so tests can load it by
 * path and read back what Analyzer writes. The helpers channels and events flatten tracks into
 * lists that can be compared with expected values.
 */
package weltaLor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Before;
import org.junit.Test;

public class AnalyzerTest{
  /**
   * save and trackMarge are read back from this path, which sits under the user.home that setUp
   * redirects.
   */
  private File out = new File("target/home-analyzer/Documents/SharedFiles/midiAnalyzer/generated.mid");
  private File song = new File("target/home-analyzer/song.mid");

  //トラック0にテンポ、トラック1に0チャンネル、トラック2に1チャンネルの音符
  static Sequence song() throws Exception{
    Sequence seq = new Sequence(Sequence.PPQ, 480);
    // Tempo meta event (type 0x51) with three data bytes at tick 0; trackMarge is later expected
    // to write different bytes.
    seq.createTrack().add(new MidiEvent(new MetaMessage(0x51, new byte[]{9, 39, -64}, 3), 0));
    for(int c = 0; c < 2; c++){
      Track track = seq.createTrack();
      for(int k = 0; k < 4; k++){
        // Channel c's note k is 60 + 4c + k, so channel 0 plays 60–63 and channel 1 plays 64–67;
        // each starts on a quarter (480 ticks) and ends 240 ticks later, giving eight short
        // messages per track.
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, c, 60 + 4 * c + k, 90), 480 * k));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, c, 60 + 4 * c + k, 0), 480 * k + 240));
      }
    }
    return seq;
  }

  static List<Integer> channels(Track track){
    List<Integer> list = new ArrayList<Integer>();
    // Meta events such as end-of-track are skipped, so a note track yields exactly eight channels.
    for(int e = 0; e < track.size(); e++){
      if(track.get(e).getMessage() instanceof ShortMessage) list.add(((ShortMessage)track.get(e).getMessage()).getChannel());
    }
    return list;
  }

  //commandのメッセージを「チャンネル:データ1:データ2@tick」で並べる
  static List<String> events(int command, Track... tracks){
    List<String> list = new ArrayList<String>();
    for(Track track : tracks){
      for(int e = 0; e < track.size(); e++){
        if(!(track.get(e).getMessage() instanceof ShortMessage)) continue;
        ShortMessage mes = (ShortMessage)track.get(e).getMessage();
        if(mes.getCommand() == command) list.add(mes.getChannel() + ":" + mes.getData1() + ":" + mes.getData2() + "@" + track.get(e).getTick());
      }
    }
    // Sorting makes the comparison independent of track and event order; equal lists also mean
    // equal counts, so duplicates show up.
    Collections.sort(list);
    return list;
  }

  @Before
  public void setUp() throws Exception{
    out.getParentFile().mkdirs();
    // Deleting first keeps a file from an earlier test from satisfying a later read.
    out.delete();
    System.setProperty("user.home", new File("target/home-analyzer").getAbsolutePath());
    // Type 1 because the song has three tracks.
    MidiSystem.write(song(), 1, song);
  }

  @Test
  public void moveToMovesOneChannelOfOneTrackThenOfEveryTrack() throws Exception{
    Analyzer an = new Analyzer(song());
    // Only track 1 is named, so its channel-0 notes go to 5 while track 2's channel-1 notes stay
    // put.
    an.moveTo(1, 0, 5);
    an.reload();
    Track[] tracks = an.getSequence().getTracks();
    assertEquals(Collections.nCopies(8, 5), channels(tracks[1]));
    assertEquals(Collections.nCopies(8, 1), channels(tracks[2]));

    // Track -1 applies the move to every track; track 1 has no channel-1 messages, so it keeps
    // channel 5.
    an.moveTo(-1, 1, 6);
    an.reload();
    tracks = an.getSequence().getTracks();
    assertEquals(3, tracks.length);
    assertEquals(Collections.nCopies(8, 5), channels(tracks[1]));
    assertEquals(Collections.nCopies(8, 6), channels(tracks[2]));
  }

  @Test
  public void addInstrumentsPutsAProgramChangePerChannelAtTickZero() throws Exception{
    Analyzer an = new Analyzer(song());
    an.addInstruments(0, new int[]{5, 6, 7});
    an.reload();
    Track track = an.getSequence().getTracks()[0];
    // Program change has one data byte, so data2 reads 0; channels 0, 1 and 2 get programs 5, 6
    // and 7.
    assertEquals(Arrays.asList("0:5:0@0", "1:6:0@0", "2:7:0@0"), events(ShortMessage.PROGRAM_CHANGE, track));
    assertEquals(3, channels(track).size());
  }

  @Test
  public void loadsAFileAndItsEvents() throws Exception{
    Analyzer an = new Analyzer(song.getPath());
    Track[] tracks = an.getSequence().getTracks();
    assertEquals(3, tracks.length);
    assertEquals(events(ShortMessage.NOTE_ON, song().getTracks()), events(ShortMessage.NOTE_ON, tracks));
    ArrayList<ArrayList<MidiEvent>> lists = an.getEvents();
    for(int t = 0; t < tracks.length; t++){
      assertEquals(tracks[t].size(), lists.get(t).size());
      // The event lists must hold the very MidiEvent objects of the tracks, not copies.
      for(int e = 0; e < tracks[t].size(); e++) assertSame(tracks[t].get(e), lists.get(t).get(e));
    }
  }

  @Test
  public void trackMargeWritesEachNoteOnceAfterAMove() throws Exception{
    Analyzer an = new Analyzer(song.getPath());
    an.moveTo(1, 0, 7);
    an.reload();
    an.trackMarge();
    Sequence merged = MidiSystem.getSequence(out);
    assertEquals(1, merged.getTracks().length);
    assertEquals(480, merged.getResolution());
    Track track = merged.getTracks()[0];
    boolean tempo = false;
    for(int e = 0; e < track.size(); e++){
      MidiEvent ev = track.get(e);
      if(ev.getMessage() instanceof MetaMessage && ((MetaMessage)ev.getMessage()).getType() == 0x51 && ev.getTick() == 0){
        // The merged tempo bytes differ from the source's {9, 39, -64}.
        tempo |= Arrays.equals(new byte[]{7, -95, 32}, ((MetaMessage)ev.getMessage()).getData());
      }
    }
    assertTrue(tempo);
    List<String> expected = new ArrayList<String>();
    // Channel-0 notes were moved to 7; the anchored pattern rewrites only the channel field, and
    // channel-1 strings start with "1:" so they stay.
    for(String note : events(ShortMessage.NOTE_ON, song().getTracks())) expected.add(note.replaceFirst("^0:", "7:"));
    Collections.sort(expected);
    assertEquals(expected, events(ShortMessage.NOTE_ON, track));
  }

  @Test
  public void saveWritesOneTrackAsTypeZeroAndMoreAsTypeOne() throws Exception{
    Sequence one = new Sequence(Sequence.PPQ, 480);
    one.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
    assertTrue(new Analyzer(one).save());
    // A single-track sequence must be written as file type 0.
    assertEquals(0, MidiSystem.getMidiFileFormat(out).getType());
    assertTrue(new Analyzer(song()).save());
    assertEquals(3, MidiSystem.getSequence(out).getTracks().length);
  }

  @Test
  public void playRendersSound() throws Exception{
    File raw = new File("target/sound.raw");
    raw.delete();
    new Analyzer(song.getPath()).play();
    boolean heard = false;
    // Polls up to 50 times at 100 ms, about five seconds, stopping at the first non-zero byte in
    // the raw output.
    for(int i = 0; i < 50 && !heard; i++){
      Thread.sleep(100);
      if(raw.exists()) for(byte b : Files.readAllBytes(raw.toPath())) heard |= b != 0;
    }
    assertTrue(heard);
  }
}
