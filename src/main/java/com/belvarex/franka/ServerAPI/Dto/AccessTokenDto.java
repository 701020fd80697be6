/*
 * Response with an access token, its integer expiration and a refresh token.
 */
package com.belvarex.franka.ServerAPI.Dto;

public class AccessTokenDto extends BaseDto {
    public String accessToken = "";
    public Integer accessTokenExpiration = 0;
    public String refreshToken = "";
}
