/*
 * Fetches the gift list as GiftSpectaclesDto, with a progress indicator and errors shown; it takes
 * no parameters.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.GiftSpectaclesDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class GiftSpectaclesRequester extends BaseRequester<GiftSpectaclesDto> {
    public GiftSpectaclesRequester() {
        initRequester(
                RetrofitClient.getApi().giftSpectacles(),
                MyApplication.context, true, true);
    }
}
