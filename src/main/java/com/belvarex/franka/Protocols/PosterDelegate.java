package com.belvarex.franka.Protocols;

public interface PosterDelegate {

    interface Cell {

        /**
         * Date and time identify the chosen showing to buy tickets for.
         */
        void goToBuy(String date, String time);

    }

}
