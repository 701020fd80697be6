/*
 * One notification, also used as a response on its own; statusNew starts false and every string
 * starts empty.
 */
package com.belvarex.franka.ServerAPI.Dto;

public class NotificationDto extends BaseDto {
    public String uuid               = "";
    public String type               = "";
    public String title              = "";
    public String body               = "";
    public String dateAdd            = "";
    public boolean statusNew         = false;
}
