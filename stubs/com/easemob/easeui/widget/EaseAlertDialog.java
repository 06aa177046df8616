// Stands in for the EaseUI kit's EaseAlertDialog (not available here): a plain alert with an
// optional title, a message, 确定 and (when asked) 取消, reporting the choice to AlertDialogUser.
package com.easemob.easeui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * An AlertDialog whose 确定 button, and 取消 when showCancel is true, pass true or false with the
 * bundle to the AlertDialogUser; a null user only closes it.
 */
public class EaseAlertDialog extends AlertDialog {

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }

    public EaseAlertDialog(Context context, int msgId) {
        this(context, null, context.getString(msgId), null, null, false);
    }

    public EaseAlertDialog(Context context, String msg) {
        this(context, null, msg, null, null, false);
    }

    public EaseAlertDialog(Context context, String title, String msg, final Bundle bundle,
                           final AlertDialogUser user, boolean showCancel) {
        super(context);
        if (title != null) {
            setTitle(title);
        }
        setMessage(msg);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (user != null) {
                    user.onResult(true, bundle);
                }
            }
        });
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (user != null) {
                        user.onResult(false, bundle);
                    }
                }
            });
        }
    }
}
