/*
 * Response listing poster entries; the list starts empty, not null.
 */
package com.belvarex.franka.ServerAPI.Dto;

import java.util.ArrayList;
import java.util.List;

public class GiftSpectaclesDto extends BaseDto {
    public List<PosterDto> data = new ArrayList<>();
}
