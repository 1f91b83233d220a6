/* Stand-in for the client's messenger service: the user list and commands sent to other clients. */
package com.uvc.services;

import com.uvc.data.UserInfoData;

public interface MessengerModuleInterface {
    enum MessageType { REALTIMESERVER }

    enum MessageStatus { DEFAULT }

    enum UserInfoType { UVCLIST }

    UserInfoData[] getUserInfoData(UserInfoType type);

    /** The user with this code from the given list (null: any list), or null. */
    UserInfoData getUserInfoDataFromCode(int userCode, UserInfoType type);

    void sendMessageCmd(int command, int subCommand, MessageType type, MessageStatus status, String recipients,
                        String payload, Object attachment, int flags, boolean silent);
}
