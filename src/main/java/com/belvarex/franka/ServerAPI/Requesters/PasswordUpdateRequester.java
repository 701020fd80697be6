/*
 * Sends a password change made of the current password, the new one and its confirmation, each
 * converted by toBase64 first, with the indicator and errors on.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;
import com.belvarex.franka.Utils.Utils;

public abstract class PasswordUpdateRequester extends BaseRequester<MessageDto> {
    public PasswordUpdateRequester(String password, String passwordNew, String passwordConfirmation) {
        initRequester(
                RetrofitClient.getApi().passwordUpdate(new Data(password, passwordNew, passwordConfirmation)),
                MyApplication.context, true, true);
    }

    public class Data {
        public String password;
        public String passwordNew;
        public String passwordConfirmation;

        /**
         * Argument order matters: current password, then new, then confirmation, all three
         * converted the same way. Nothing here compares them.
         */
        public Data(String password, String passwordNew, String passwordConfirmation) {
            super();
            this.password             = Utils.shared().toBase64(password);
            this.passwordNew          = Utils.shared().toBase64(passwordNew);
            this.passwordConfirmation = Utils.shared().toBase64(passwordConfirmation);
        }
    }
}
