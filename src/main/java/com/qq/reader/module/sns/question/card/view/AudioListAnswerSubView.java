/*
 * A variant of AudioListAnswerView that supplies its own layout and reports each play under an
 * event name set from outside. It also lets callers change the answer background and reset the
 * avatar margins. The inherited click, handler callback and audio binding come from the parent
 * class and the interfaces.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.sns.question.data.AudioData;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public class AudioListAnswerSubView
  extends AudioListAnswerView
  implements View.OnClickListener, Handler.Callback, IAudioDataBind
{
  /**
   * Stays null until setPlayRDM is called; reportPlay passes it as is.
   */
  private String playRdm;

  public AudioListAnswerSubView(Context context)
  {
    super(context);
  }

  public AudioListAnswerSubView(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
  }

  public AudioListAnswerSubView(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.audio_com_list_answer_time_in_layout;
  }

  @Override
  protected void reportPlay(AudioData audioData)
  {
    // The audioData argument is not used, so every play reports the same event name. setPlayRDM
    // should run before playback.
    RDM.stat(this.playRdm, null, ReaderApplication.getApplicationImp());
  }

  public void setAnswerBackGroud(int resId)
  {
    // If answerView is null, the call does nothing.
    if (this.answerView != null)
      this.answerView.setBackgroundResource(resId);
  }

  @Override
  public void setAvatarTopMargin(int topMargin)
  {
    // Throws ClassCastException if the avatar's parent does not supply MarginLayoutParams.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.avatarView.getLayoutParams();
    layoutParams.setMargins(0, 0, 0, 0);
    // The params must be set again for the changed margins to take effect in the next layout.
    this.avatarView.setLayoutParams(layoutParams);
  }

  public void setPlayRDM(String rdmEvent)
  {
    this.playRdm = rdmEvent;
  }
}
