// Stands in for the EaseUI kit's EaseGroupRemoveListener (not available here): the group change
// listener a screen extends to hear that the user was removed from a group or it was destroyed.
package com.easemob.easeui.ui;

import com.easemob.chat.EMGroupChangeListener;

public abstract class EaseGroupRemoveListener implements EMGroupChangeListener {
}
