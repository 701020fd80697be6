/*
 * Exchanges a refresh token for a new AccessTokenDto with the indicator and errors shown, so a 401
 * on this call also brings up the re-login dialog.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.AccessTokenDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class RefreshAccessTokenRequester extends BaseRequester<AccessTokenDto> {
    public RefreshAccessTokenRequester(String refreshToken) {
        initRequester(
                RetrofitClient.getApi().refreshAccessToken(new Data(refreshToken)),
                MyApplication.context, true, true);
    }

    public class Data {
        /**
         * The body field is named refresh rather than refreshToken, and it is that field name, not
         * the parameter name, that goes into the body.
         */
        public String refresh;

        public Data(String refreshToken) {
            super();
            this.refresh = refreshToken;
        }
    }
}
