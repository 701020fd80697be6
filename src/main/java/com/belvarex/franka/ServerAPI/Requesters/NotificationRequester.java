/*
 * Fetches a single notification by an id that goes straight to the API call, with the indicator
 * and errors shown.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.NotificationDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class NotificationRequester extends BaseRequester<NotificationDto> {
    public NotificationRequester(String notificationId) {
        initRequester(RetrofitClient.getApi().notification(notificationId), MyApplication.context, true, true);
    }
}
