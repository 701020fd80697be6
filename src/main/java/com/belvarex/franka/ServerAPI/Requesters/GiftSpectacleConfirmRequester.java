/*
 * Sends an event id together with a notification uuid in one Data body, with the progress
 * indicator and error reporting both on.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class GiftSpectacleConfirmRequester extends BaseRequester<MessageDto> {
    public GiftSpectacleConfirmRequester(String eventId, String notificationUuid) {
        initRequester(
                RetrofitClient.getApi().giftSpectacleConfirm(new Data(eventId, notificationUuid)),
                MyApplication.context, true, true);
    }

    /**
     * Body with eventId and notificationUuid, both copied unchanged. The constructor takes eventId
     * first and then the uuid, and swapping the two strings would still compile.
     */
    public class Data {
        public String eventId;
        public String notificationUuid;

        public Data(String eventId, String notificationUuid) {
            super();
            this.eventId          = eventId;
            this.notificationUuid = notificationUuid;
        }
    }
}
