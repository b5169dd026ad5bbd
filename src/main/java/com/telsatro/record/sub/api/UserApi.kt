/*
 * Retrofit declarations for account endpoints: verification codes, sign-up, sign-in, and profile,
 * password or phone changes. Authenticated calls pass the token in a token header. Form-encoded
 * methods send their fields in the body, while editUserInfo and editPhone send their values as
 * query parameters.
 */
package com.telsatro.record.sub.api

import com.telsatro.record.sub.eneity.DetectionResult
import com.telsatro.record.sub.eneity.Result
import com.telsatro.record.sub.eneity.SignUpResult
import com.telsatro.record.sub.eneity.UserResult

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApi {

    @GET("users/getUserInfo")
    suspend fun getUserInfo(@Header("token") token : String) : UserResult

    @FormUrlEncoded
    @POST("sendCode")
    suspend fun sendCode(@Field("phone") phone : String) : Result

    @FormUrlEncoded
    @POST("users/signUp")
    suspend fun signUp(@Field("phone") phone: String,@Field("password") password : String,@Field("user_name") user_name : String,@Field("code") code : Int) : SignUpResult

    @FormUrlEncoded
    @POST("users/accountExists")
    suspend fun accountExists(@Field("account") account: String) : DetectionResult

    @FormUrlEncoded
    @POST("users/signIn")
    suspend fun signIn(@Field("account") account: String, @Field("password") password: String):SignUpResult

    /**
     * Shares the users/signIn path with signIn, with the type field and a numeric code taking the
     * place of the password.
     */
    @FormUrlEncoded
    @POST("users/signIn")
    suspend fun signInByCode(@Field("account") account: String, @Field("type") type : Int ,@Field ("code") code: Int) : SignUpResult

    /**
     * All five values go as query parameters, so each is sent even when it is blank.
     */
    @PATCH("users/editUserInfo")
    suspend fun editUserInfo(@Header("token") token: String, @Query("nick_name") nick_name: String, @Query("desc") desc: String,@Query("head_url") head_url : String,@Query("gender") gender : Int) : UserResult

    @FormUrlEncoded
    @PATCH("users/editPassword")
    suspend fun editPassword(@Header("token") token: String, @Field("password") password: String,@Field("code") code : Int) : Result


    @PATCH("users/editPhone")
    suspend fun editPhone(@Header("token") token: String, @Query("phone") phone: String,@Query("code") code : Int) : Result

    /**
     * Takes no token header, unlike editPassword, and identifies the account by phone and code.
     */
    @FormUrlEncoded
    @PATCH("users/resetPassword")
    suspend fun resetPassword(@Field("phone") phone: String, @Field("password") password: String,@Field("code") code : Int) : Result


    /**
     * Uses POST with form fields, whereas editPhone uses PATCH with query parameters.
     */
    @FormUrlEncoded
    @POST("users/editVerifiedPhone")
    suspend fun editVerifiedPhone(@Header("token") token: String, @Field("phone") phone: String,@Field("code") code : Int) : Result
}
