/*
 * One performance entry: a string id, title, date, time, text, three links and a weekend flag.
 */
package com.belvarex.franka.ServerAPI.Dto;

public class PosterDto {
    public String id        = "";
    public String title     = "";
    public String date      = "";
    public String time      = "";
    public String info      = "";
    public String buyLink   = "";
    public String imageLink = "";
    public String infoLink  = "";
    public boolean isWeekend   = false;
}
