/*
 * Builds a Retrofit call that posts a feedback subject and message as a JSON body, then hands it
 * to initRequester with the progress indicator and error display both enabled. Concrete subclasses
 * handle the MessageDto reply.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

import retrofit2.Call;

public abstract class SendFeedbackRequester extends BaseRequester<MessageDto>
{
    public SendFeedbackRequester (String subject,String message)
    {
        Call<MessageDto> call = RetrofitClient.getApi().sendFeedback(new Data(subject,message));
        initRequester(call, MyApplication.context, true, true);
    }

    /**
     * Gson serializes this as the request body, so the public field names become the JSON keys.
     */
    public class Data
    {
        public String subject;
        public String message;

        public Data(String subject, String message)
        {
            this.subject = subject;
            this.message = message;
        }
    }
}
