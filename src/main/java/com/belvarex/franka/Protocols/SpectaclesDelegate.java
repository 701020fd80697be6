package com.belvarex.franka.Protocols;

public interface SpectaclesDelegate {

    interface Cell {

        /**
         * Date and time identify the showing the user picked.
         */
        void choose(String date, String time);

    }

}
