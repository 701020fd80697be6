package com.belvarex.franka.Protocols;

public interface PosterDelegate {

    interface Cell {

        /**
         * Opens the showing's buy link under its title.
         */
        void goToBuy(String url, String title);

    }

}
