/*
 * Requests the new-notification count without a progress indicator or error reporting, so a
 * subclass only ever hears success.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.NewNotificationsDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class CheckNewNotificationsRequester extends BaseRequester<NewNotificationsDto> {
    public CheckNewNotificationsRequester() {
        initRequester(
                RetrofitClient.getApi().checkNewNotifications(),
                MyApplication.context, false, false
        );
    }
}
