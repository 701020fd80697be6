/*
 * Common response fields: errors, a status code, and an error kind that defaults to none.
 */
package com.belvarex.franka.ServerAPI.Dto;

public class BaseDto {
    public ErrorsDto errors;
    public Integer statusCode = 0;

    public enum Error {
        none, noInternetConnection, api
    }

    public Error errorCode = Error.none;
}
