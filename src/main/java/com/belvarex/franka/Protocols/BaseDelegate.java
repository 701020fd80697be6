package com.belvarex.franka.Protocols;

public interface BaseDelegate {

    interface Completion {

        void completion();

    }

    interface Adapter {

        /**
         * Passes the number of rows and the row just drawn, so the implementer can load the next
         * page once the last row shows.
         */
        void loadNextData(Integer dataRowsCount, Integer rowIndex);

    }

}
