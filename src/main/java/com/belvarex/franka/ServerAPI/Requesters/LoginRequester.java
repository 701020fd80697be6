/*
 * Logs in through one of two routes, custom or google. The via value picks both the API call and
 * which fields Data fills, and both routes show a progress indicator and report errors.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;
import com.belvarex.franka.Utils.Utils;

public abstract class LoginRequester extends BaseRequester<ProfileDto> {
    /**
     * Only these two values are handled. Neither switch on via has a default, so a new value needs
     * a case in both, or initRequester never runs and doRequest fails.
     */
    public enum Via {
        custom, google
    }

    public LoginRequester(Via via, String email, String password, String phone, String token) {
        // A null via throws here, as Java does when switching on a null enum.
        switch (via) {
            case custom:
                initRequester(
                        RetrofitClient.getApi().loginNative(new Data(via, email, password, phone, token)),
                        MyApplication.context, true, true);
                break;

            case google:
                initRequester(
                        RetrofitClient.getApi().loginGoogle(new Data(via, email, password, phone, token)),
                        MyApplication.context, true, true);
                break;
        }
    }

    /**
     * Only the fields for the chosen route are set; the rest stay null.
     */
    public class Data {
        public String email;
        public String password;
        public String token;
        public String phone;

        public Data(Via via, String email, String password, String phone, String token) {
            super();

            this.email = email;

            switch (via) {
                case custom:
                    // The password is sent only after toBase64 converts it, and token and phone
                    // stay null on this route.
                    this.password = Utils.shared().toBase64(password);
                    break;

                case google:
                    this.token = token;
                    // On the google route no password is set. The token is always copied, and
                    // phone is copied only when it is non-null; email is set on both routes.
                    if (phone != null) {
                        this.phone = phone;
                    }
                    break;
            }
        }
    }
}
