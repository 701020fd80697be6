/*
 * Sends the notification-token deletion with a cancelable progress indicator and full error
 * reporting; the subclass supplies success.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class DeleteNotificationTokenRequester extends BaseRequester<MessageDto> {
    public DeleteNotificationTokenRequester() {
        initRequester(
                RetrofitClient.getApi().deleteNotificationToken(),
                MyApplication.context, true, true);
    }
}
