/*
 * Response listing tickets; the list starts empty.
 */
package com.belvarex.franka.ServerAPI.Dto;

import java.util.ArrayList;
import java.util.List;

public class TicketsDto extends BaseDto {
    public List<TicketDto> data = new ArrayList<>();
}
