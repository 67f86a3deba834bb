/*
 * Builds one output sequence from several source sequences. The constructor creates it with an
 * empty first track, setSequence appends copies of up to two tracks of a source after moving their
 * events to a channel chosen by id, and setInsts and setVolumes add program and volume changes at
 * tick 0. save writes the result as a type 1 file under the user's home directory.
 */
package weltaLor;

import java.io.File;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class SeqMixer{
  private Sequence product;

  public SeqMixer(float division, int resolution){
    try{
      product = new Sequence(division, resolution);
      product.createTrack();

    }catch(Exception e){e.printStackTrace();}

  }

  public void setSequence(int id, Sequence seq){
    // Row id gives the target channels for tracks 1 and 2, so id must be 0 to 3; only the first
    // two entries of a row are reached.
    int channels[][] = {{1, 2, 3},{4, 5, 6},{10, 11, 12},{9, 13, 14}};
    Track[] tracks = seq.getTracks();
    int iteration = 2;
    if(tracks.length < 3) iteration = tracks.length - 1;
    // Copies tracks 1 and 2 of seq, or those of them that seq has, moving channel i-1 of track i.
    for(int i = 1; i < iteration+1; i++){
      // reload writes the moved events back into seq's own tracks, so getTracks()[i] reads the
      // changed copy of track i.
      Analyzer an = new Analyzer(seq);
      System.out.println("ID "+id+", トラック " + i + "の " + (i-1) + "チャンネルを"+channels[id][i-1]+"チャンネルに移動します");
      an.moveTo(i, i-1, channels[id][i-1]);
      an.reload();
      Track adTrack = product.createTrack();
      Track target = an.getSequence().getTracks()[i];
      for(int e = 0; e < target.size(); e ++){
        adTrack.add(target.get(e));

      }
    }
  }

  public Sequence getSequence(){
    return product;
  }

  public void setInsts(int[] inst){
    Track conductor = product.getTracks()[0];
    for(int i = 0; i < inst.length; i++){
      try{
        MidiEvent e = new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, i, inst[i], 0), 0);
        conductor.add(e);
      }catch(Exception e){e.printStackTrace();}
    }
  }

  public void setVolumes(int[] volumes){
    Track[] tracks = product.getTracks();
    for(int i = 0; i < volumes.length; i++){
      try{
        MidiEvent vol = new MidiEvent(new ShortMessage(ShortMessage.CONTROL_CHANGE, i, 7, volumes[i]), 0);
        tracks[i].add(vol);
      }catch(Exception e){e.printStackTrace();}
    }
  }

  public void save(){
    try{
      MidiSystem.write(product /*シーケンス*/,
            1 /*タイプ*/,
            new File(System.getProperty("user.home") + "/Documents/SharedFiles/weltaLor/generated.mid") );
    }catch(Exception e){e.printStackTrace();}
  }
}
