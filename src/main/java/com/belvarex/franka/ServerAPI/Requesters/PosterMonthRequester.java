/*
 * Fetches the month list as PosterMonthDto; it takes no parameters and shows a progress indicator
 * and errors.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.PosterMonthDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class PosterMonthRequester extends BaseRequester<PosterMonthDto> {
    public PosterMonthRequester() {
        initRequester(RetrofitClient.getApi().posterMonth(), MyApplication.context, true, true);
    }
}
