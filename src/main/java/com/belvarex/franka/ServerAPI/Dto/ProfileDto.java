/*
 * Profile response that also carries the same token trio as AccessTokenDto: access token, its
 * integer expiration and refresh token.
 */
package com.belvarex.franka.ServerAPI.Dto;

public class ProfileDto extends BaseDto {
    public String uuid                 = "";
    public String firstName            = "";
    public String lastName             = "";
    public String email                = "";
    public String phone                = "";
    public String accessToken          = "";
    public Integer accessTokenExpiration = 0;
    public String refreshToken         = "";
}
