package com.ralronix.kultumbulanramadhan;

import android.app.Activity;

public final class HomeAsUpDecider
{
  private boolean homeAsUp;
  private boolean homeAsUpChecked;

  // The result is computed once and reused on later calls.
  public final boolean shouldUseHomeAsUp(Activity activity, String mode)
  {
    // Later calls ignore their arguments, even with a different activity or mode.
    if (!this.homeAsUpChecked)
    {
      // Any mode other than "none" enables it; "none" does so only when the activity has an action
      // bar.
      this.homeAsUp = !"none".equals(mode) || ActionBarHelper.getActionBar(activity) != null;
      this.homeAsUpChecked = true;
    }
    return this.homeAsUp;
  }
}
