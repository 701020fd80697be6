/*
 * Response with a single count, which is zero until set.
 */
package com.belvarex.franka.ServerAPI.Dto;

public class NewNotificationsDto extends BaseDto {
    public Integer count = 0;
}
