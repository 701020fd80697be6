/*
 * One month entry: an id, a display name and a sort order.
 */
package com.belvarex.franka.ServerAPI.Dto;

public class MonthDto {
    public Integer id = 0;
    public String name = "";
    public Integer order = 0;
}
