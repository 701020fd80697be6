/*
 * Response carrying one message string, empty until set.
 */
package com.belvarex.franka.ServerAPI.Dto;

public class MessageDto extends BaseDto {
    public String message = "";
}
