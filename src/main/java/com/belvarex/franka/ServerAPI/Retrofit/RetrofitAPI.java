/*
 * Declares every server endpoint as a Retrofit method, each returning a Call whose JSON reply Gson
 * converts into the named Dto. RetrofitClient turns this interface into an implementation, and the
 * requester classes build their calls from it, passing their nested Data objects as JSON bodies.
 * Paths resolve against the client's base URL. No method declares headers of its own; the client's
 * interceptor adds them to every request.
 */
package com.belvarex.franka.ServerAPI.Retrofit;

import com.belvarex.franka.ServerAPI.Dto.AccessTokenDto;
import com.belvarex.franka.ServerAPI.Dto.GiftSpectaclesDto;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Dto.NewNotificationsDto;
import com.belvarex.franka.ServerAPI.Dto.NotificationDto;
import com.belvarex.franka.ServerAPI.Dto.NotificationsDto;
import com.belvarex.franka.ServerAPI.Dto.OrdersDto;
import com.belvarex.franka.ServerAPI.Dto.PosterMonthDto;
import com.belvarex.franka.ServerAPI.Dto.PostersDto;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;
import com.belvarex.franka.ServerAPI.Dto.TicketsDto;
import com.belvarex.franka.ServerAPI.Requesters.ForgotPasswordRequester;
import com.belvarex.franka.ServerAPI.Requesters.GiftSpectacleConfirmRequester;
import com.belvarex.franka.ServerAPI.Requesters.LoginRequester;
import com.belvarex.franka.ServerAPI.Requesters.NotificationsRequester;
import com.belvarex.franka.ServerAPI.Requesters.OrderRequester;
import com.belvarex.franka.ServerAPI.Requesters.PasswordUpdateRequester;
import com.belvarex.franka.ServerAPI.Requesters.PosterRequester;
import com.belvarex.franka.ServerAPI.Requesters.ProfileUpdateRequester;
import com.belvarex.franka.ServerAPI.Requesters.RefreshAccessTokenRequester;
import com.belvarex.franka.ServerAPI.Requesters.RegistrationRequester;
import com.belvarex.franka.ServerAPI.Requesters.SendFeedbackRequester;
import com.belvarex.franka.ServerAPI.Requesters.SendNotificationTokenRequester;
import com.belvarex.franka.ServerAPI.Requesters.SendOrderRequester;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface RetrofitAPI {

    /**
     * Native login and Google login share LoginRequester.Data as the body and both return a
     * ProfileDto; only the path differs.
     */
    @POST("user/login/custom")
    Call<ProfileDto> loginNative(@Body LoginRequester.Data requestData);

    /**
     * Exchanges the body's contents for a fresh AccessTokenDto.
     */
    @POST("user/refresh")
    Call<AccessTokenDto> refreshAccessToken(@Body RefreshAccessTokenRequester.Data requestData);

    /**
     * Registration uses PUT, not POST, so changing the verb here changes which server route is
     * reached.
     */
    @PUT("user/register")
    Call<MessageDto> registration(@Body RegistrationRequester.Data requestData);

    @POST("user/login/google")
    Call<ProfileDto> loginGoogle(@Body LoginRequester.Data requestData);

    /**
     * Carries no body or parameters; the request holds only the headers RetrofitClient adds, the
     * Bearer token among them.
     */
    @DELETE("user/logout")
    Call<MessageDto> logout();

    @POST("user/restore")
    Call<MessageDto> forgotPassword(@Body ForgotPasswordRequester.Data requestData);

    @POST("user/update/data")
    Call<MessageDto> profileUpdate(@Body ProfileUpdateRequester.Data requestData);

    @POST("user/update/password")
    Call<MessageDto> passwordUpdate(@Body PasswordUpdateRequester.Data requestData);

    @GET("event/get/month")
    Call<PosterMonthDto> posterMonth();

    @POST("event/get/list")
    Call<PostersDto> poster(@Body PosterRequester.Data requestData);

    @POST("order/get/list")
    Call<OrdersDto> order(@Body OrderRequester.Data requestData);

    @GET("order/get/one")
    Call<TicketsDto> tickets(@Query("id") Integer id);

    @POST("order/send")
    Call<MessageDto> sendOrder(@Body SendOrderRequester.Data requestData);

    @GET("gift/get/events")
    Call<GiftSpectaclesDto> giftSpectacles();

    @POST("gift/save")
    Call<MessageDto> giftSpectacleConfirm(@Body GiftSpectacleConfirmRequester.Data requestData);

    /**
     * Feedback is sent with PUT and a JSON body, unlike most other writes here, which use POST.
     */
    @PUT("feedback/send")
    Call<MessageDto> sendFeedback(@Body SendFeedbackRequester.Data requestData);

    @POST("notification/get/list")
    Call<NotificationsDto> notifications(@Body NotificationsRequester.Data requestData);


    /**
     * Fetches a single notification by its uuid as a query parameter; as with tickets, a null uuid
     * leaves the parameter out.
     */
    @GET("notification/get/one")
    Call<NotificationDto> notification(@Query("uuid") String uuid);

    @GET("notification/get/count")
    Call<NewNotificationsDto> checkNewNotifications();

    /**
     * Saves the push token carried in SendNotificationTokenRequester.Data. Utils.sendTokenRequest
     * reaches this endpoint through that requester.
     */
    @POST("notification/save/token")
    Call<MessageDto> sendNotificationToken(@Body SendNotificationTokenRequester.Data requestData);

    /**
     * Unlike saving, removing the token sends no body, so no token value is passed; only the
     * client's headers go with the request.
     */
    @DELETE("notification/delete/token")
    Call<MessageDto> deleteNotificationToken();

}
