/*
 * A page of poster entries with page, limit, total count and total pages.
 */
package com.belvarex.franka.ServerAPI.Dto;

import java.util.ArrayList;
import java.util.List;

public class PostersDto extends BaseDto {
    public List<PosterDto> data = new ArrayList<>();

    public Integer page       = 0;
    public Integer limit      = 0;
    public Integer totalCount = 0;
    public Integer totalPages = 0;
}
