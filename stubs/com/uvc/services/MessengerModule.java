/* Stand-in for the client's messenger: users come from the stand-in server's user table; commands are recorded. */
package com.uvc.services;

import com.uvc.core.RequestLog;
import com.uvc.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class MessengerModule extends RequestLog implements MessengerModuleInterface {
    private final GlobalPoolInterface globalPool;

    public MessengerModule(GlobalPoolInterface globalPool) {
        this.globalPool = globalPool;
    }

    /** Every user the server knows, as {userCode, name, fullName} rows. */
    public UserInfoData[] getUserInfoData(UserInfoType type) {
        List<UserInfoData> users = new ArrayList<UserInfoData>();
        if (globalPool instanceof GlobalPool) {
            for (Object[] row : ((GlobalPool) globalPool).getUserRows()) {
                int code = ((Number) row[0]).intValue();
                String name = (String) row[1];
                users.add(new UserInfoData(0, code, name, (String) row[2], name, null, 0, "", 0, 0));
            }
        }
        return users.toArray(new UserInfoData[users.size()]);
    }

    public UserInfoData getUserInfoDataFromCode(int userCode, UserInfoType type) {
        for (UserInfoData user : getUserInfoData(type == null ? UserInfoType.UVCLIST : type)) {
            if (user.getUserCode() == userCode) {
                return user;
            }
        }
        return null;
    }

    /** Recorded as a "messageCmd" request; there are no other clients to reach. */
    public void sendMessageCmd(int command, int subCommand, MessageType type, MessageStatus status, String recipients,
                               String payload, Object attachment, int flags, boolean silent) {
        record("messageCmd", command, subCommand, type, status, recipients, payload, attachment, flags, silent);
    }
}
