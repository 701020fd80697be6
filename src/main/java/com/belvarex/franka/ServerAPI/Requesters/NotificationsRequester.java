/*
 * Fetches one page of notifications; the caller gives the page number, and Data fixes the page
 * size.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.NotificationsDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class NotificationsRequester extends BaseRequester<NotificationsDto> {
    public class Data {
        public Integer page  = 0;
        /**
         * Fixed page size of 30; the constructor overwrites only page.
         */
        public Integer limit = 30;

        public Data(Integer page) {
            super();
            this.page  = page;
        }
    }

    public NotificationsRequester(Integer page) {
        initRequester(
                RetrofitClient.getApi().notifications(new Data(page)),
                MyApplication.context, true, true);
    }
}
