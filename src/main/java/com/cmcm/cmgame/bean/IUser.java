/*
 * Log tag and key names for account user data.
 */
package com.cmcm.cmgame.bean;

public interface IUser {
    String TAG = "gamesdk_account";
    String USER_INFO = "user_info";
    String UID = "uid";
    String TOKEN = "token";
    String RESTORE_PAYLOAD = "restore_payload";
}
