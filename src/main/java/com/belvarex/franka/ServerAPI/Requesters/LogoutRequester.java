/*
 * Sends a logout request with no body, showing a progress indicator and errors; the response is a
 * MessageDto.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class LogoutRequester extends BaseRequester<MessageDto> {
    public LogoutRequester() {
        initRequester(
                RetrofitClient.getApi().logout(),
                MyApplication.context, true, true
        );
    }
}
