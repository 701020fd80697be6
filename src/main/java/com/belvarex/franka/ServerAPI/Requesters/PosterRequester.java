/*
 * Fetches one page of performances, 30 per page. Data turns the optional scene, month, day-type
 * and search filters into request fields.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.PostersDto;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitClient;

public abstract class PosterRequester extends BaseRequester<PostersDto> {
    public class Data {
        public Integer page  = 0;
        public Integer limit = 30;
        public String scene;
        public Integer month;
        public String day;
        public String search;

        /**
         * For the three integer filters zero means no filter, and for search the empty string
         * does; an unused filter stays null. Every argument must be non-null, because the integers
         * are unboxed and isEmpty is called on search.
         */
        public Data(Integer page, Integer sceneType, Integer month, Integer dayType, String search) {
            super();

            this.page  = page;

            if (sceneType != 0) {
                // sceneType 1 gives main and any other nonzero value gives chamber, so 2 and 3
                // both map to chamber.
                this.scene = sceneType == 1 ? "main" : "chamber";
            }
            if (month != 0) {
                this.month = month;
            }
            if (dayType != 0) {
                // dayType 1 gives weekday, and any other nonzero value, such as 2, gives weekend.
                this.day = dayType == 1 ? "weekday" : "weekend";
            }
            if (!search.isEmpty()) {
                this.search = search;
            }
        }
    }

    public PosterRequester(Integer page, Integer sceneType, Integer month, Integer dayType, String search) {
        initRequester(RetrofitClient.getApi().poster(new Data(page, sceneType, month, dayType, search)), MyApplication.context, true, true);
    }
}
