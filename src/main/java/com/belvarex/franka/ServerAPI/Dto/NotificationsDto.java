/*
 * A page of notifications plus paging numbers; on a new instance the numbers are all zero and the
 * list is empty.
 */
package com.belvarex.franka.ServerAPI.Dto;

import java.util.ArrayList;
import java.util.List;

public class NotificationsDto extends BaseDto {
    public List<NotificationDto> data = new ArrayList<>();

    public Integer page        = 0;
    public Integer limit       = 0;
    public Integer totalCount  = 0;
    public Integer totalPages  = 0;
}
