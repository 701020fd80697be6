/*
 * Error detail holding one string, which is empty on a new instance.
 */
package com.belvarex.franka.ServerAPI.Dto;

public class ErrorsDto {
    public String api = "";
}
