/*
 * Fetches one page of orders, 30 per page, and turns the isFuture flag into hideDeleted in the
 * request body.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.OrdersDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class OrderRequester extends BaseRequester<OrdersDto> {
    public class Data {
        public Integer page  = 0;
        public Integer limit = 30;
        public boolean hideDeleted = false;

        public Data(Integer page, boolean isFuture) {
            super();
            this.page  = page;

            // hideDeleted ends up equal to isFuture: true when asking for future orders, otherwise
            // it keeps its default of false.
            if (isFuture) {
                this.hideDeleted = isFuture;
            }
        }
    }

    public OrderRequester(Integer page, boolean isFuture) {
        initRequester(
                RetrofitClient.getApi().order(new Data(page, isFuture)),
                MyApplication.context, true, true);
    }
}
