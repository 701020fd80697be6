/*
 * Fetches one order's tickets by sending orderId as the id query parameter of order/get/one, with
 * the progress indicator and error display on. Subclasses handle the TicketsDto result.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.TicketsDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

import retrofit2.Call;

public abstract class TicketsRequster extends BaseRequester<TicketsDto> {
    public TicketsRequster(Integer orderId)
    {
        Call<TicketsDto> call = RetrofitClient.getApi().tickets(orderId);
        initRequester(call, MyApplication.context,true,true);
    }

}
