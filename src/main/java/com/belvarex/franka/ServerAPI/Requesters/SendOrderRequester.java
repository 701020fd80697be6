/*
 * Builds a Retrofit call that posts an order id and an email address to order/send, then hands it
 * to initRequester with the progress indicator and error display both enabled. Subclasses handle
 * the MessageDto reply.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

import retrofit2.Call;

public abstract class SendOrderRequester  extends BaseRequester<MessageDto>
{
    public SendOrderRequester(Integer orderId, String email)
    {
        Call<MessageDto> call = RetrofitClient.getApi().sendOrder(new Data(orderId,email));
        initRequester(call, MyApplication.context,true,true);
    }

    /**
     * Its public field names are the JSON keys of the request body.
     */
    public class Data
    {
        public Integer orderId;
        public String email;

        public Data(Integer orderId, String email) {
            this.orderId = orderId;
            this.email = email;
        }
    }
}
