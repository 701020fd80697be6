package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

import retrofit2.Call;

public abstract class SendNotificationTokenRequester extends BaseRequester<MessageDto>
{
    /**
     * The two flags are passed straight to initRequester, letting background callers run without a
     * progress indicator.
     */
    public SendNotificationTokenRequester (String token, boolean showProgress, boolean cancelable)
    {
        Call<MessageDto> call = RetrofitClient.getApi().sendNotificationToken(new Data(token));
        initRequester(call, MyApplication.context,showProgress,cancelable);
    }

    /**
     * Body of the token request; the field name becomes the JSON key.
     */
    public class Data
    {
        public String token;

        public Data(String token) {
            this.token = token;
        }
    }
}
