// Stands in for the Easemob chat SDK's com.easemob.exceptions.EaseMobException (not available
// here): the checked error of the chat calls.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
