/*
 * Registers a new account. Names, email and phone are sent unchanged, while the password and its
 * confirmation pass through toBase64 first; the indicator and errors are on, and success receives
 * a MessageDto.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;
import com.belvarex.franka.Utils.Utils;

public abstract class RegistrationRequester extends BaseRequester<MessageDto> {
    public RegistrationRequester(String firstName, String lastName, String email, String phone, String password, String passwordConfirmation) {
        initRequester(
                RetrofitClient.getApi().registration(new Data(firstName, lastName, email, phone, password, passwordConfirmation)),
                MyApplication.context, true, true);
    }

    public class Data {
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public String password;
        public String passwordConfirmation;

        /**
         * Parameters come in this order: first name, last name, email, phone, password,
         * confirmation. Swapping two adjacent strings would still compile.
         */
        public Data(String firstName, String lastName, String email, String phone, String password, String passwordConfirmation) {
            super();

            this.firstName            = firstName;
            this.lastName             = lastName;
            this.email                = email;
            this.phone                = phone;
            // Only the two password fields are converted; the other four are sent as given.
            this.password             = Utils.shared().toBase64(password);
            this.passwordConfirmation = Utils.shared().toBase64(passwordConfirmation);
        }
    }
}
