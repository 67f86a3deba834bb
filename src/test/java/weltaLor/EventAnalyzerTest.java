/*
 * Checks EventAnalyzer on three message kinds: a note-on reports its command and channel and
 * passes check, a meta event reports its type as the command, and both the meta and the sysex
 * event fail check and report channel -1.
 */
package weltaLor;

import static org.junit.Assert.*;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

import org.junit.Test;

public class EventAnalyzerTest{

  @Test
  public void checkReadsTheMessageAndEditKeepsAllButTheChannel() throws Exception{
    EventAnalyzer ev = new EventAnalyzer(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 3, 60, 90), 120));
    assertTrue(ev.check());
    assertEquals(ShortMessage.NOTE_ON, ev.getCommand());
    assertEquals(3, ev.getChannel());
    // Passing -1 for the other fields leaves command, both data bytes and tick unchanged; only the
    // channel becomes 7.
    ev.edit(7, -1, -1, -1);
    ShortMessage mes = (ShortMessage)ev.getEvent().getMessage();
    assertEquals(7, mes.getChannel());
    assertEquals(ShortMessage.NOTE_ON, mes.getCommand());
    assertEquals(60, mes.getData1());
    assertEquals(90, mes.getData2());
    assertEquals(120, ev.getEvent().getTick());

    EventAnalyzer meta = new EventAnalyzer(new MidiEvent(new MetaMessage(0x51, new byte[]{7, -95, 32}, 3), 0));
    assertFalse(meta.check());
    assertEquals(0x51, meta.getCommand());
    assertEquals(-1, meta.getChannel());

    EventAnalyzer sysex = new EventAnalyzer(new MidiEvent(new SysexMessage(new byte[]{(byte)0xF0, 0x7E, 0x7F, 9, 1, (byte)0xF7}, 6), 0));
    assertFalse(sysex.check());
    assertEquals(-1, sysex.getChannel());
  }
}
