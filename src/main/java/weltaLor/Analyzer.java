package weltaLor;

import java.io.File;
import java.util.ArrayList;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Holds a Sequence and a copy of its events, one list per track; edits go to those lists and reach
 * the Sequence only through setEvents.
 */
public class Analyzer{

  private Sequencer sequencer;
  private Sequence sequence;
  private Track[] tracks;
  private File file;
  private ArrayList<MidiEvent> eventList;
  private ArrayList<ArrayList<MidiEvent>> eventLists;
  private int type = -1;

  //ファイル読み込みからの場合
  public Analyzer(String path){
    file = new File(path);
    eventLists = new ArrayList<ArrayList<MidiEvent>>();
    loadFile();
    getTrack();
    getEvents();
  }

  //シーケンス未指定の場合
  public Analyzer(){
    eventLists = new ArrayList<ArrayList<MidiEvent>>();
    getTrack();
  }

  //シーケンスからの場合
  public Analyzer(Sequence seq){
    eventLists = new ArrayList<ArrayList<MidiEvent>>();
    sequence = seq;
    getTrack();
    getEvents();
  }

  void getTrack(){
    try{
      tracks = sequence.getTracks();
    }catch(Exception e){e.printStackTrace();}
  }

  public void setSequence(Sequence seq){
    sequence = seq;
  }

  public Sequence getSequence(){
    return sequence;
  }

  //全イベントの取得
  public ArrayList<ArrayList<MidiEvent>> getEvents(){
    // Adds one list per track in track order, after any lists already held, so list t matches
    // tracks[t] only on the first call.
    for(int t = 0; t < tracks.length; t++){
      eventList = new ArrayList<MidiEvent>();
      for(int e = 0; e < tracks[t].size(); e ++){//トラック内にあるデータの数だけループ
        MidiEvent event = tracks[t].get(e);//e 番目のMidiEvent を取得
        eventList.add(event);
      }
      eventLists.add(eventList);
    }
    return eventLists;
  }

  public void setEvents(ArrayList<ArrayList<MidiEvent>> newEvents){
    eventLists = newEvents;
    // newEvents needs at least tracks.length lists; each old track is deleted and a new one is
    // appended holding list t, and the new tracks become the old ones of the next call.
    for(int t = 0; t < tracks.length; t++){
      sequence.deleteTrack(tracks[t]);
      Track track = sequence.createTrack();
      eventList = eventLists.get(t);
      for(int e = 0; e < eventList.size(); e ++){
        track.add(eventList.get(e));
      }
    }
    getTrack();
  }

  public void reload(){
    setEvents(getEvents());
  }

  /**
   * moveTrack -1 edits every list, otherwise only that one; events on channel from are moved to
   * channel to.
   */
  public void moveTo(int moveTrack, int from, int to){
    int begin, end;
    if(moveTrack == -1){
      begin = 0;
      end = eventLists.size();
    }else{
      begin = moveTrack;
      end = moveTrack + 1;
    }
    for(int t = begin; t < end; t++){
      eventList = eventLists.get(t);
      for(int e = 0; e < eventList.size(); e ++){
        EventAnalyzer ev = new EventAnalyzer(eventList.get(e));
        ev.check();
        if(ev.isSmes){
          if(ev.getChannel() == from) ev.edit(to, -1, -1, -1);
        }
        // Putting the event back at the same index keeps the list size and order, so e stays
        // valid.
        eventList.remove(e);
        eventList.add(e, ev.getEvent());
      }
    }
  }

  public void addInstruments(int track, int[] inst){
    eventList = eventLists.get(track);
    for(int i = 0; i < inst.length; i++){
      try{
        // Program inst[i] for channel i at tick 0; inserting at index 0 leaves later channels
        // first in the list.
        MidiEvent e = new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, i, inst[i], 0), 0);
        eventList.add(0, e);
      }catch(Exception e){e.printStackTrace();}
    }

  }

  public void trackMarge(){
    getEvents();
    ArrayList<MidiEvent> midis = new ArrayList<MidiEvent>();
    for(int t = 0; t < tracks.length; t++){
      eventList = eventLists.get(t);
      for(int e = 0; e < eventList.size(); e ++){
        midis.add(eventList.get(e));
      }
    }
    try{
      // Events keep their own ticks, so the merged sequence takes the source's division.
      Sequence seq = new Sequence(sequence.getDivisionType(), sequence.getResolution());
      Track track = seq.createTrack();
      int microSeconds = 500000; // 4分音符の長さ(マイクロ秒)
      MetaMessage mes = new MetaMessage(); // テンポ変更をメタメッセージとして作成
      // 500000 splits into bytes 7, 161, 32 (7*65536 + 161*256 + 32), which is 120 quarter notes
      // per minute.
      byte[] bt = { (byte)(microSeconds/65536), (byte)(microSeconds%65536/256), (byte)(microSeconds%256) };
      mes.setMessage(0x51, bt, 3); // テンポ変更メタデータは51
      MidiEvent tempo = new MidiEvent(mes, 0);
      track.add(tempo);
      for(int i = 0; i < midis.size(); i++) track.add(midis.get(i));

      MidiSystem.write(seq, 1, new File(System.getProperty("user.home") + "/Documents/SharedFiles/midiAnalyzer/generated.mid"));
    }catch(Exception e){e.printStackTrace();}
  }

  //編集したシーケンスを保存
  public boolean save(){
    try{
      // Type 0 holds a single track, so more tracks are written as type 1; if the writer rejects
      // the sequence the exception is caught and false is returned.
      MidiSystem.write(sequence /*シーケンス*/,
        (sequence.getTracks().length == 1)? 0 : 1 /*タイプ*/,
        new File(System.getProperty("user.home") + "/Documents/SharedFiles/midiAnalyzer/generated.mid") );
        return true;
    }catch(Exception e){e.printStackTrace();System.out.println("保存エラー");}
    return false;
  }

  //ファイルの読み込み
  public boolean loadFile(){
    try{
      sequence = MidiSystem.getSequence(file);
      return true;
    }catch(Exception e){e.printStackTrace();}
    return false;
  }

  public void play(){
    try{
      // Each call closes the last sequencer, then gets and opens a new one; start returns at once.
      if(sequencer != null) sequencer.close();
      sequencer = MidiSystem.getSequencer();
      sequencer.open();
      sequencer.setSequence(this.sequence);
      sequencer.start();
    }catch(Exception e){e.printStackTrace();}
  }

}
