/*
 * Sends an email address, wrapped in Data, to the forgot-password call, with a progress indicator
 * shown and errors reported.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class ForgotPasswordRequester extends BaseRequester<MessageDto> {
    public ForgotPasswordRequester(String email) {
        initRequester(
                RetrofitClient.getApi().forgotPassword(new Data(email)),
                MyApplication.context, true, true
        );
    }

    /**
     * Request body with a single email field, copied unchanged, null included.
     */
    public class Data {
        public String email;

        public Data(String email) {
            super();
            this.email = email;
        }
    }
}
