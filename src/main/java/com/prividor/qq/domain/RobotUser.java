/*
 * Subclass of EaseUser whose sole constructor hands the username straight to EaseUser.
 */
package com.prividor.qq.domain;

import com.easemob.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username);
    }
}
