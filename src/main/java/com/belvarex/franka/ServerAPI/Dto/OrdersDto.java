/*
 * A page of orders with its paging numbers; the list starts empty rather than null.
 */
package com.belvarex.franka.ServerAPI.Dto;

import java.util.ArrayList;
import java.util.List;

public class OrdersDto extends BaseDto {
    public List<OrderDto> data = new ArrayList<>();

    public Integer page       = 0;
    public Integer limit      = 0;
    public Integer totalCount = 0;
    public Integer totalPages = 0;
}
