/*
 * Carries the context of one dialog choice and forwards each click to
 * PlayV2Activity.onChoiceClick, so every button can have its own script position, text and
 * end-of-game flag.
 */
package com.garrenor.staywithyou;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

public final class PlayV2ActivityClickListener implements DialogInterface.OnClickListener {
  public final PlayV2Activity activity;
  public final AlertDialog dialog;
  public final boolean hasGoto;
  public final ArrayList script;
  public final int index;
  public final String text;
  public final boolean endsGame;
  public PlayV2ActivityClickListener(PlayV2Activity activity,AlertDialog dialog,boolean hasGoto,ArrayList script,int index, String text, boolean endsGame) {
    this.activity = activity;
    this.dialog = dialog;
    this.hasGoto = hasGoto;
    this.script = script;
    this.index = index;
    this.text = text;
    this.endsGame = endsGame;
  }
  /**
   * Passes the stored values first, then the dialog and button index Android supplies.
   */
  @Override
  public final void onClick(DialogInterface dialogInterface,int which) {
    activity.onChoiceClick(dialog,hasGoto,script,index,text,endsGame,dialogInterface,which);
  }
}
