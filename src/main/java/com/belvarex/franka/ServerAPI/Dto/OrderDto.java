/*
 * One order in an order page. Dates, times, price and ticket count arrive as strings, while the
 * ids and dateExpire are integers.
 */
package com.belvarex.franka.ServerAPI.Dto;

public class OrderDto {
    public Integer orderId      = 0;
    public Integer oldOrderId   = 0;
    public String status        = "";
    public String title         = "";
    public String date          = "";
    public String time          = "";
    public String dateSell      = "";
    public String dateFinish    = "";
    public String price         = "";
    public String ticketCount   = "";
    /**
     * Every flag starts false, so a flag stays off unless the response sets it.
     */
    public boolean isWeekend       = false;
    public boolean actionDownload  = false;
    public boolean actionEmail     = false;
    public String calendarLink  = "";
    public String payLink       = "";
    public boolean isFuture        = false;
    public Integer dateExpire   = 0;
}
