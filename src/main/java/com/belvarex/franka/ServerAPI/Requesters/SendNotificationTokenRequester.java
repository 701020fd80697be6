package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

import retrofit2.Call;

public abstract class SendNotificationTokenRequester extends BaseRequester<MessageDto>
{
    /**
     * The two flags are passed straight to initRequester, letting background callers run without a
     * progress indicator or error messages.
     */
    public SendNotificationTokenRequester (String token, boolean isActivityIndicatorNeeded, boolean isShowError)
    {
        Call<MessageDto> call = RetrofitClient.getApi().sendNotificationToken(new Data(token));
        initRequester(call, MyApplication.context,isActivityIndicatorNeeded,isShowError);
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
