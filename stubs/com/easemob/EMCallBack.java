// Stands in for the Easemob chat SDK's com.easemob.EMCallBack (not available here): the result
// callback of login and sendMessage.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
