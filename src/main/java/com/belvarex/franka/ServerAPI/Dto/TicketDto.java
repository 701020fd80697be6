/*
 * One ticket within an order, with its seat location, price and barcode all held as strings.
 */
package com.belvarex.franka.ServerAPI.Dto;

import java.io.Serializable;

/**
 * Serializable, so a ticket can be passed through Java serialization as a single object.
 */
public class TicketDto implements Serializable {
    public Integer ticketId = 0;
    public Integer orderId  = 0;
    public String status    = "";
    public String title     = "";
    public String date      = "";
    public String time      = "";
    public String dateSell  = "";
    public String dateFinish = "";
    public String price     = "";
    public String place     = "";
    public String row       = "";
    public String seat      = "";
    public String barcode   = "";
}
