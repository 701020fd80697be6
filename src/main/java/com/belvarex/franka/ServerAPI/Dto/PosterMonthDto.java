/*
 * Response holding a list of month entries, empty until filled.
 */
package com.belvarex.franka.ServerAPI.Dto;

import java.util.ArrayList;
import java.util.List;

public class PosterMonthDto extends BaseDto {
    public List<MonthDto> data = new ArrayList<>();
}
