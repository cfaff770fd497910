/*
 * Finds the help screen's six clickable rows and the mail text view in the given hierarchy, or in
 * the window's decor view when none is given, and stores them on the HelpActivity. Every lookup is
 * required, so a layout missing one of these ids fails at bind time. unbind clears all seven
 * fields and the target; a second call throws because the target is already null.
 */
package com.solrinor.activity.mine;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  public HelpActivity_ViewBinding(HelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HelpActivity_ViewBinding(HelpActivity target, View source) {
    this.target = target;

    target.rlIssues = Utils.findRequiredView(source, R.id.rlIssues, "field 'rlIssues'");
    target.rlVideo = Utils.findRequiredView(source, R.id.rlVideo, "field 'rlVideo'");
    target.rlWeb = Utils.findRequiredView(source, R.id.rlWeb, "field 'rlWeb'");
    target.rlMail = Utils.findRequiredView(source, R.id.rlMail, "field 'rlMail'");
    target.mail_value_tv = Utils.findRequiredViewAsType(source, R.id.mail_value_tv, "field 'mail_value_tv'", TextView.class);
    // The call row is bound in every locale, even though the activity later hides it for Chinese.
    target.rlCall = Utils.findRequiredView(source, R.id.rlCall, "field 'rlCall'");
    target.rlServer = Utils.findRequiredView(source, R.id.rlServer, "field 'rlServer'");
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlIssues = null;
    target.rlVideo = null;
    target.rlWeb = null;
    target.rlMail = null;
    target.mail_value_tv = null;
    target.rlCall = null;
    target.rlServer = null;
  }
}
