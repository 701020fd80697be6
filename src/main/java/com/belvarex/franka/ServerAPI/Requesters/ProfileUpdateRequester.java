/*
 * Sends an edited first name, last name, email and phone, copied unchanged into Data, with a
 * progress indicator and errors shown.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class ProfileUpdateRequester extends BaseRequester<MessageDto> {
    public ProfileUpdateRequester(String firstName, String lastName, String email, String phone) {
        initRequester(
                RetrofitClient.getApi().profileUpdate(new Data(firstName, lastName, email, phone)),
                MyApplication.context, true, true);
    }

    public class Data {
        public String firstName;
        public String lastName;
        public String email;
        public String phone;

        /**
         * Parameters come in the order first name, last name, email, phone. A null is copied as
         * null, and no value is trimmed or validated here.
         */
        public Data(String firstName, String lastName, String email, String phone) {
            super();

            this.firstName = firstName;
            this.lastName  = lastName;
            this.email     = email;
            this.phone     = phone;
        }
    }
}
