package com.belvarex.franka.Protocols;

public interface BaseDelegate {

    interface Completion {

        void completion();

    }

    interface Adapter {

        /**
         * Passes the page just loaded and the last page, so the implementer can stop once both are
         * equal.
         */
        void loadNextData(Integer currentPage, Integer maxPage);

    }

}
