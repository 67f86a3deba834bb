/*
 * Loads four MIDI files from each of four folders, mixes one file per folder through SeqMixer and
 * plays the mix in a loop. The constructor runs the whole flow: load the grid, open the sequencer,
 * mix, then write the sequencer's sequence to a file and exit.
 */
package weltaLor;

import java.io.File;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

public class weltaLor_2{
  Sequencer sequencer;
  SeqMixer mixer;
  Sequence[] selected;
  Sequence[][] sequences;
  int[] insts;
  int[] selidx;
  int tempo;

  public static void main(String[] args){
    new weltaLor_2();
  }

  weltaLor_2(){
    mixer = new SeqMixer(Sequence.PPQ, 480);
    selected = new Sequence[4];
    sequences = new Sequence[4][4];
    // selidx[i] picks which file of folder i is mixed, so folder 0 contributes the one at index 2
    // of its listing.
    selidx = new int[]{2,1,0,3};
    insts = new int[]{15,15,15,15,15,15,15,15,15,15,15,15,15,15,15,2};
    tempo = 128;

    String target = System.getProperty("user.home") + "/Desktop/Workspace/SourceCode/Processing/App/SoundPlace/That_Instrument/musics";
    File[] file, folders = (new File(target)).listFiles();
    //フォルダを検索し、Sequenceを取得
    for(int i = 0; i < 4; i++){
      file = folders[i].listFiles();
      for(int j = 0; j < 4; j++){
        try{
          sequences[i][j] = MidiSystem.getSequence(file[j]);
        }catch(Exception e){e.printStackTrace();}
      }
    }
    try{
      sequencer = MidiSystem.getSequencer(true);
      sequencer.open();
    }catch(Exception e){e.printStackTrace();}
    mix();
    mix();


    try{
      MidiSystem.write(sequencer.getSequence(),1,new File(System.getProperty("user.home") + "/Desktop/sound.mid"));
    }catch(Exception e){e.printStackTrace();}
    sequencer.stop();
    sequencer.close();
    System.exit(0);
  }

  public void mix(){
    mixer = new SeqMixer(Sequence.PPQ, 480);
    for(int i = 0; i < 4; i ++) mixer.setSequence(i, sequences[i][selidx[i]]);
    mixer.setInsts(insts);
    // Keeping the tick of a running sequencer lets a new mix resume where the last one was; on the
    // first call it is not running, so playback starts at 0.
    long start = 0;
    if(sequencer.isRunning()){
      start = sequencer.getTickPosition();
    }
    try{

      sequencer.stop();
      sequencer.setSequence(mixer.getSequence());
      sequencer.setTickPosition(start);
      sequencer.setLoopStartPoint(0);
      sequencer.setLoopEndPoint(sequencer.getTickLength());
      sequencer.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
      sequencer.start();
    }catch(Exception e){e.printStackTrace();}
  }
}
