/*
 * Wraps one MidiEvent, sorts its message into a short or a meta message through check, and can
 * rebuild a short message with some fields replaced. check has to run first, since it sets the
 * message fields and the isSmes flag that the getters and edit read; edit swaps in a new MidiEvent
 * at the same tick rather than changing the old one.
 */
package weltaLor;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;

public class EventAnalyzer{
  private MidiEvent event;
  private ShortMessage mes = new ShortMessage();
  private MetaMessage mmes = new MetaMessage();
  boolean isSmes;

  EventAnalyzer(MidiEvent e){
    event = e;
  }

  public MidiEvent getEvent(){
    return event;
  }

  public ShortMessage getMes(){
    return mes;
  }
  public MetaMessage getMMes(){
    return mmes;
  }

  public boolean check(){
    mes = null;
    mmes = null;
    try{
      // A failed cast means a MetaMessage or a SysexMessage; only a MetaMessage is kept.
      mes = (ShortMessage)event.getMessage();
    }catch(ClassCastException e){
      if(event.getMessage() instanceof MetaMessage) mmes = (MetaMessage)event.getMessage();
    }
    isSmes = mes != null && mmes == null;
    return isSmes;
  }

  //EventAnalyzerでcheckしてから使おう
  public int getCommand(){
    return (isSmes)?mes.getCommand():mmes.getType();
  }

  public int getChannel(){
    if(isSmes){
      return mes.getChannel();
    }else{
      return -1;
    }
  }

  /**
   * A negative argument keeps the current value, so edit(3, -1, -1, -1) on a channel 0 note-on
   * yields the same note-on, data bytes unchanged, on channel 3.
   */
  public void edit(int channel, int command, int data1, int data2){
    int cacheChanel = channel;
    int cacheCommand = command;
    int cacheData1 = data1;
    int cacheData2 = data2;
    ShortMessage n_mes = new ShortMessage();

    if(channel < 0) cacheChanel = mes.getChannel();
    if(command < 0) cacheCommand = mes.getCommand();
    if(data1 < 0) cacheData1 = mes.getData1();
    if(data2 < 0) cacheData2 = mes.getData2();

    try{
      n_mes.setMessage(cacheCommand, cacheChanel, cacheData1, cacheData2);
      event = new MidiEvent(n_mes, event.getTick());
    }catch(Exception e){e.printStackTrace();}
  }

}
