package com.belvarex.franka.Protocols;

public interface SpectaclesDelegate {

    interface Cell {

        /**
         * The id and title of the showing the user picked.
         */
        void choose(String spectacleID, String title);

    }

}
