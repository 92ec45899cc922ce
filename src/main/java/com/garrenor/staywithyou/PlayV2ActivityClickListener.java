package com.garrenor.staywithyou;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Dialog button listener that passes its captured values, the dialog interface and the clicked
 * button to PlayV2Activity. The values are fixed when the listener is created.
 */
public final class PlayV2ActivityClickListener implements DialogInterface.OnClickListener {
  public final PlayV2Activity activity;
  public final AlertDialog dialog;
  public final boolean flag;
  public final ArrayList list;
  public final int index;
  public final String text;
  public final boolean otherFlag;
  public PlayV2ActivityClickListener(PlayV2Activity activity,AlertDialog dialog,boolean flag,ArrayList list,int index, String text, boolean otherFlag) {
    this.activity = activity;
    this.dialog = dialog;
    this.flag = flag;
    this.list = list;
    this.index = index;
    this.text = text;
    this.otherFlag = otherFlag;
  }
  @Override
  public final void onClick(DialogInterface dialogInterface,int which) {
    activity._lambda$runScriptItem$29$PlayV2Activity(dialog,flag,list,index,text,otherFlag,dialogInterface,which);
  }
}
