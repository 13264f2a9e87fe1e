package com.cyvaren.app.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvaren.app.Constants;
import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.RegistrationStaffModel;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.parent.menu.items.fee.Addfee;
import com.cyvaren.app.parent.menu.items.student.profile.EditProfileParentModel;
import com.cyvaren.app.security.Attendance;
import com.cyvaren.app.security.AttendanceDao;
import com.cyvaren.app.security.StudentDatabase;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.request.AddCommentToRequest;
import com.cyvaren.app.server.model.request.AddReportRequest;
import com.cyvaren.app.server.model.request.AssigmentRequest;
import com.cyvaren.app.server.model.request.GroupRequest;
import com.cyvaren.app.server.model.request.StudentAttendanceRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAbsentNoteResponse;
import com.cyvaren.app.server.model.response.GetAllFeeResponse;
import com.cyvaren.app.server.model.response.GetAssignmentHistoryResponse;
import com.cyvaren.app.server.model.response.GetAssignmentsResponse;
import com.cyvaren.app.server.model.response.GetBusRoutesResponse;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;
import com.cyvaren.app.server.model.response.GetClassTimetableResponse;
import com.cyvaren.app.server.model.response.GetContinuesAssessmentTimetableResponse;
import com.cyvaren.app.server.model.response.GetDocumentsResponse;
import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;
import com.cyvaren.app.server.model.response.GetExamTimetableResponse;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.cyvaren.app.server.model.response.GetGroupMemberResponse;
import com.cyvaren.app.server.model.response.GetImageGalleriesResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.GetReportDataResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.GetSchoolEventResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.server.model.response.GetStudentAttendanceResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.GetStudentsForChatResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.GetSubjectDataResponse;
import com.cyvaren.app.server.model.response.GetSuggestionsResponse;
import com.cyvaren.app.server.model.response.GetVideoGalleriesResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;
import com.cyvaren.app.server.model.response.student.GetGateAttendance;
import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;
import com.cyvaren.app.server.model.response.teacher.UpdatedTeacherProfileresponse;
import com.cyvaren.app.teacher.menu.item.analytics.CurrentTermSessionResponse;
import com.cyvaren.app.teacher.menu.item.analytics.SessionTermstatus;
import com.cyvaren.app.teacher.menu.item.staff.edit_profile.StaffEditProfileModel;
import com.cyvaren.app.teacher.menu.item.transfer.GetTransferLetterResponse;
import com.cyvaren.app.tools.AsyncTools;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Instances hold no fields and no state; the static calls create a throwaway ServerApi inside each
 * background callback only to reach the instance helpers sendGetRequest, sendPostRequest,
 * sendPutRequest and sendDeleteRequest, so creating many instances costs nothing beyond the
 * allocation.
 */
public class ServerApi {

    /**
     * Header names are kept in lower case; HTTP treats header names case-insensitively, so the
     * server reads "authorization" exactly as it would read "Authorization". The value built with
     * this name is "Bearer " followed by the stored access token.
     */
    public static final String AUTHORIZATION = "authorization";
    public static final String CONTENT_TYPE = "content-type";
    public static final String CACHE_CONTROL = "cache-control";
    /**
     * Paired with CONTENT_TYPE in the header sets built below, including those whose RequestBody
     * is a FormBody rather than JSON text.
     */
    public static final String CONTENT_TYPE_VALUE = "application/json";
    public static final String NO_CACHE = "no-cache";
    private static final String DEVICE_ID_KEY = "device-id";
    private static final String DEVICE_ID_VALUE = "DEVICE_ID";
    private static final String TAG = "ServerApi";

    /**
     * Renders a RequestBody as text for diagnostics by serializing it into an in-memory okio
     * Buffer and reading that buffer back as UTF-8. It never throws: a body that cannot be written
     * yields a fixed placeholder string instead.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            // writeTo produces exactly the bytes that would go on the wire, so a FormBody appears
            // as url-encoded name=value pairs joined by '&' and a JSON body appears as its JSON
            // text.
            request.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            // Swallowing the IOException and returning a placeholder keeps callers that only want
            // a printable body from having to handle an exception.
            return "can't read body";
        }
    }

    /**
     * Calls made on behalf of the logged-in student or parent account. None of them passes a
     * student id, so any choice of whose data comes back has to come from the bearer token
     * attached to every request in this group.
     */
    public static class Student {

        /**
         * Fetches the list of suggestions. The flow here is the template most calls in this file
         * follow: read the token, build headers and URL on the calling thread, run the blocking
         * GET in the background callback, then either build a local failure response or parse the
         * JSON into the typed BaseResponse and hand it to the listener.
         */
        public static void getSuggestions(Context context, final OnFinishedListener<BaseResponse<List<GetSuggestionsResponse>>> onFinishedListener){

            // The token is read once, when the method is called; a token saved after this point
            // but before the background request runs is not picked up by this request.
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            // The Authorization value is "Bearer " plus the stored token. If no token is stored,
            // whatever getAccessToken returns is still concatenated, so the request goes out with
            // that text after "Bearer ".
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            // HttpUrl.parse returns null for a string that is not a valid http or https URL, so a
            // malformed literal would fail with a NullPointerException here on the calling thread,
            // before any network work. With no query parameters added,
            // newBuilder().build().toString() just yields the parsed, normalized URL.
            String url = HttpUrl.parse("https://portal.example/api/suggestion")
                    .newBuilder()
                    .build()
                    .toString();

            // The true argument is the show-progress flag that other calls in this file take from
            // their caller (isShowLoading, isShowProgress); here it is fixed.
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    // sendGetRequest blocks until the whole response body is read, which is why it
                    // sits inside doInBackgroundCallback rather than in the method body; its
                    // return value is either the body text or the literal "error".
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    // "error" is the sentinel produced by the send*Request helpers when there was
                    // no response or its body could not be read. A non-2xx reply with a readable
                    // body does not produce it; that body lands in the else branch and is parsed
                    // like any other reply.
                    if (result.equals( "error")) {
                        BaseResponse<List<GetSuggestionsResponse>> baseResponse = new BaseResponse<>();
                        // Status 1 marks a failure created on the device: the response carries no
                        // data and no server message, and the listener can only tell it apart from
                        // a server reply by this code.
                        baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the full generic type at runtime;
                        // without it erasure would leave Gson only the raw BaseResponse, and the
                        // list elements would come back as generic maps instead of
                        // GetSuggestionsResponse objects.
                        Type type = new TypeToken<BaseResponse<List<GetSuggestionsResponse>>>() {
                        }.getType();
                        // Gson returns null for an empty body, so an empty successful reply
                        // reaches the listener as a null response rather than an object with a
                        // status code.
                        BaseResponse<List<GetSuggestionsResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });

        }

        /**
         * Fetches the school's events as a list. Failure handling and parsing match
         * getSuggestions; only the endpoint and the element type differ.
         */
        public static void getSchoolEvent(Context context, final OnFinishedListener<BaseResponse<List<GetSchoolEventResponse>>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String url = HttpUrl.parse("https://portal.example/api/school-events")
                    .newBuilder()
                    .build()
                    .toString();


            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals("error")) {
                        BaseResponse<List<GetSchoolEventResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetSchoolEventResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetSchoolEventResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }

                }
            });
        }


        /**
         * Fetches replies to the account's suggestions. Unlike getSuggestions, the data field is
         * parsed as a single GetSuggestionRepliesResponse object, so the server's data must be a
         * JSON object, not an array.
         */
        public static void getSuggestionReplies(Context context, final OnFinishedListener<BaseResponse<GetSuggestionRepliesResponse>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/suggestion-replies")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<GetSuggestionRepliesResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetSuggestionRepliesResponse>>() {
                        }.getType();
                        BaseResponse<GetSuggestionRepliesResponse>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });

        }

        /**
         * Fetches fee records from the school fees endpoint as a list of GetAllFeeResponse.
         * addSchoolFee posts to the same path, so this GET reads back what that POST submits.
         */
        public static void getAllFees(Context context, final OnFinishedListener<BaseResponse<List<GetAllFeeResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/school/fees")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetAllFeeResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetAllFeeResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetAllFeeResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });

        }

        /**
         * Fetches fee entries from the plain fee endpoint, parsed as GetSchoolFeeResponse items;
         * addfee posts to a sub-path of the same endpoint keyed by a fee id.
         */
        public static void getSchoolFee(Context context, final OnFinishedListener<BaseResponse<List<GetSchoolFeeResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/fee")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetSchoolFeeResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetSchoolFeeResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetSchoolFeeResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });

        }

        /**
         * Posts the Addfee model as JSON to the fee endpoint of one fee. The body is serialized on
         * the calling thread, so later changes to the Addfee object do not alter what is sent.
         */
        public static void addfee(Context context, Addfee body,int fee_id, final OnFinishedListener<BaseResponse> onFinishedListener) {
            Gson gson = new Gson();
            // Plain Gson serializes every non-transient field of Addfee, using field names as JSON
            // keys; null fields are left out by Gson's default settings.
            String postBody = gson.toJson(body);
            RequestBody requestBody = RequestBody.create( Constants.JSON, postBody );
            // The id is appended as a decimal path segment, e.g. fee_id 7 gives a path ending in
            // "/fee/7". String concatenation skips HttpUrl, so no encoding is applied, which is
            // harmless for an int.
            String url = "https://portal.example/api/fee/" + fee_id;
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, requestHeaders, requestBody);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals( "error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        // This failure response carries the text "Unable to process" besides
                        // status 1, so a caller that shows getMessage has something to display;
                        // most other calls leave the message unset.
                        baseResponse.setMessage( "Unable to process" );
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        // The gson captured from the enclosing method is reused here; it is
                        // effectively final, which is what lets the anonymous callback refer to
                        // it.
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }
                }
            });

        }

        /**
         * Loads the student profile shown in the profile screen; the response data is a single
         * GetProfileResponse object.
         */
        public static void getProfile(final Context context, final OnFinishedListener<BaseResponse<GetProfileResponse>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, "https://portal.example/api/student/profile");
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals("error")) {
                        BaseResponse<GetProfileResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetProfileResponse>>() {
                        }.getType();
                        BaseResponse<GetProfileResponse>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );

                    }
                }
            });
        }

        /**
         * Loads the data used to fill the edit-profile form from the profile data endpoint,
         * separate from getProfile's endpoint, parsed as GetEditProfilepageResponse.
         */
        public static void showdatainEditProfile(final Context context, final OnFinishedListener<BaseResponse<GetEditProfilepageResponse>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            final  Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, "https://portal.example/api/student/profile/data");
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals("error")) {
                        BaseResponse<GetEditProfilepageResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        // GsonBuilder().create() with no options gives the same default
                        // configuration as new Gson(); unlike editProfile's serializer, it is not
                        // limited to @Expose fields.
                        Gson gson = new GsonBuilder().create();
                        Type type = new TypeToken<BaseResponse<GetEditProfilepageResponse>>() {
                        }.getType();
                        BaseResponse<GetEditProfilepageResponse> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }

                }
            });
        }

        /**
         * Sends the edited profile with an HTTP PUT to the same path getProfile reads from. The
         * listener receives a raw BaseResponse, although the reply is parsed with the
         * GetProfileResponse type.
         */
        public static void editProfile(final Context context, final EditProfileParentModel body, final OnFinishedListener<BaseResponse> onFinishedListener) {
            // excludeFieldsWithoutExposeAnnotation makes Gson write only fields of
            // EditProfileParentModel marked with @Expose; a field added to the model without that
            // annotation is silently left out of the request.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String postBody = gson.toJson(body);
            final RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            final   Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    // PUT instead of POST: sendPutRequest passes the body to Request.Builder.put,
                    // which requires a non-null body.
                    return new ServerApi().sendPutRequest(context, "https://portal.example/api/student/profile", requestHeaders, requestBody);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals( "error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        // The reply is parsed with the full BaseResponse<GetProfileResponse> type,
                        // so the data field holds a typed profile object even though the
                        // listener's declared type is the raw BaseResponse.
                        Type type = new TypeToken<BaseResponse<GetProfileResponse>>() {
                        }.getType();
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }
                }
            });
        }


        /**
         * Submits a new suggestion as a url-encoded form with title, text and type fields.
         * OkHttp's FormBody.Builder.add rejects null values with an exception on the calling
         * thread, so all three strings must be non-null.
         */
        public static void addSuggestion(final Context context, String suggestionTitle, String suggestionText, String suggestionType, final OnFinishedListener<BaseResponse> onFinishedListener){

            // Form values are percent-encoded by FormBody, e.g. a title "Bus late" is sent as
            // suggestion_title=Bus+late or with %20, depending on OkHttp's form encoding; callers
            // pass plain text.
            RequestBody body = new FormBody.Builder()
                    .add( "suggestion_title", suggestionTitle)
                    .add("suggestion_text", suggestionText)
                    .add("suggestion_type", suggestionType)
                    .build();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/suggestion", requestHeaders, body);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals( "error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }
                }
            });

        }

        /**
         * Posts a fee payment as a form with the paid amount, a date string and an attachment
         * string. None of these is checked here; a null date or attachment makes
         * FormBody.Builder.add throw before any request.
         */
        public static void addSchoolFee(final Context context, int amount, String date, String attachment, final OnFinishedListener<BaseResponse> onFinishedListener){

            RequestBody body = new FormBody.Builder()
                    .add( "paid_amount", String.valueOf(amount))
                    .add("date", date)
                    .add("attachment", attachment)
                    .build();

            // The SharedPreferenceManager is created inline just to read the token; nothing else
            // in this method needs it.
            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + new SharedPreferenceManager(context).getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/school/fees", requestHeaders, body);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals( "error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }
                }
            });

        }

        /**
         * Fetches the student's report overview; the GetStudentReportResponse data includes the
         * sessions and their CA entries that callers later pass to getResultForAllCa.
         */
        public static void getReport(final Context context, final OnFinishedListener<BaseResponse<GetStudentReportResponse>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/student/reports")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<GetStudentReportResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetStudentReportResponse>>() {
                        }.getType();
                        BaseResponse<GetStudentReportResponse> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }
                }
            });
        }

        /**
         * Fetches the result of one term for the logged-in student, identified by session and term
         * strings passed through as query parameters.
         */
        public static void getTermResult(final Context context, final String session, final String term,final OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            // addQueryParameter percent-encodes each value, so a term named "First Term" goes out
            // as term=First%20Term and characters such as '&' in a value cannot split the query.
            String url = HttpUrl.parse("https://portal.example/api/report/term")
                    .newBuilder()
                    .addQueryParameter("session", session)
                    .addQueryParameter("term", term)
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<GetStudentReportResultResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                        }.getType();
                        BaseResponse<GetStudentReportResultResponse> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }
                }
            });
        }

        /**
         * Fetches a term's combined CA result for the logged-in student from the midterm report
         * endpoint in a single request. The caList argument is not read anywhere in this method;
         * only session and term go into the query.
         */
        public static void getResultForAllCa(final Context context, ArrayList<GetStudentReportResponse.Session.Ca> caList, final String session, final String term, final OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {
            final SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            // Here the URL is built inside the background callback rather than before it, so
            // HttpUrl parsing happens in the background step; session and term are final so the
            // anonymous class can capture them.
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    // The server aggregates all CA results of the term in a single midterm report
                    String url = HttpUrl.parse("https://portal.example/api/report/midterm")
                            .newBuilder()
                            .addQueryParameter("session", session)
                            .addQueryParameter("term", term)
                            .build()
                            .toString();
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals("error")) {
                        BaseResponse<GetStudentReportResultResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();

                        Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                        }.getType();
                        BaseResponse<GetStudentReportResultResponse> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);

                    }

                }
            });
        }

        /**
         * Fetches the result of one continuous assessment, selected by the ca query value together
         * with session and term.
         */
        public static void getCaResult(final Context context,final String session, final String term, final String ca, final OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/report/ca")
                    .newBuilder()
                    .addQueryParameter("session", session)
                    .addQueryParameter("term", term)
                    .addQueryParameter("ca", ca)
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<GetStudentReportResultResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                        }.getType();
                        BaseResponse<GetStudentReportResultResponse> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }
                }
            });
        }

        /**
         * Fetches the whole-session result; only the session value is sent, with no term.
         */
        public static void getSessionResult(final Context context, final String session, final OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/report/session")
                    .newBuilder()
                    .addQueryParameter("session", session)
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<GetStudentReportResultResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                        }.getType();
                        BaseResponse<GetStudentReportResultResponse> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }
                }
            });
        }


        /**
         * Fetches one page of assignments with a fixed page size. For page 2 the query is
         * page=2&limit=10; the page value is sent as given, so whether numbering starts at 0 or 1
         * is up to the server.
         */
        public static void getAssignments(Context context, int page, final OnFinishedListener<BaseResponse<List<GetAssignmentsResponse>>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/student/assignments")
                    .newBuilder()
                    .addQueryParameter("page", page + "")
                    .addQueryParameter("limit", "10")
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetAssignmentsResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetAssignmentsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetAssignmentsResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }
                }
            });
        }

        /**
         * Fetches the contacts for daily communication messages. isShowLoading is passed straight
         * to AsyncTools, letting a caller refresh the list without the progress UI other calls
         * force on.
         */
        public static void getDailyCommunication(Context context,boolean isShowLoading, final OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String url = HttpUrl.parse("https://portal.example/api/messages/daily/contacts/users")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, isShowLoading, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesRoomResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }
                }
            });
        }

        /**
         * Same as getDailyCommunication but for the medical message contacts endpoint; the result
         * type, GetMessagesRoomResponse list, is shared by both.
         */
        public static void getMedicalMessages(Context context,boolean isShowLoading, final OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String url = HttpUrl.parse("https://portal.example/api/messages/medical/contacts/users")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, isShowLoading, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesRoomResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }
                }
            });
        }

        /**
         * Fetches the continuous assessment timetable as a list; no filters are sent, so the
         * server decides which timetable applies to the token's owner.
         */
        public static void getContinuesAssessmentTimetable(Context context,final OnFinishedListener<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String url = HttpUrl.parse("https://portal.example/api/timetable/assessment")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error" )) {
                        BaseResponse<List<GetContinuesAssessmentTimetableResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetContinuesAssessmentTimetableResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


                }
            });

        }

        /**
         * Fetches the class timetable as a list of GetClassTimetableResponse entries, with no
         * query parameters.
         */
        public static void getClassTimetable(Context context,final OnFinishedListener<BaseResponse<List<GetClassTimetableResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String url = HttpUrl.parse("https://portal.example/api/timetable/class")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error" )) {
                        BaseResponse<List<GetClassTimetableResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetClassTimetableResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetClassTimetableResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


                }
            });

        }

        /**
         * Fetches the exam timetable; apart from the endpoint and model it is identical to the
         * other two timetable calls.
         */
        public static void getExamTimetable(Context context,final OnFinishedListener<BaseResponse<List<GetExamTimetableResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();


            String url = HttpUrl.parse("https://portal.example/api/timetable/exam")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error" )) {
                        BaseResponse<List<GetExamTimetableResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetExamTimetableResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetExamTimetableResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


                }
            });

        }

        /**
         * Fetches attendance records with optional filters. Strings are omitted when null or empty
         * and ints when -1; limit is always sent. For startDate and endDate empty, sessionID 3,
         * termID -1, type "Gate" and limit 20 the query becomes session_id=3&type=gate&limit=20.
         */
        public static void getAttendances(Context context, String startDate, String endDate, int sessionID, int termID, String type, int limit, final OnFinishedListener<BaseResponse<List<GetAttendanceResponse>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager( context );

            // This header set adds its own Accept header; sendGetRequest appends another Accept
            // with the same value, and Headers.Builder.add keeps both.
            final Headers requestHeaders = new Headers.Builder()
                    .add( AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken() )
                    .add( CONTENT_TYPE, CONTENT_TYPE_VALUE )
                    .add( "Accept", "application/json" )
                    .build();
            HttpUrl.Builder urlBuilder = HttpUrl.parse( "https://portal.example/api/attendance" ).newBuilder();

            // TextUtils.isEmpty is true for both null and "", so callers may pass either to mean
            // no start date.
            if (!TextUtils.isEmpty( startDate )) {
                urlBuilder.addQueryParameter( "start_date", startDate );
            }

            if (!TextUtils.isEmpty( endDate )) {
                urlBuilder.addQueryParameter( "end_date", endDate );
            }
            // -1 is the "no filter" value for session and term here; 0 is sent as session_id=0,
            // unlike the map-based Teacher.getAttendances where 0 means omit.
            if (sessionID != -1) {
                urlBuilder.addQueryParameter( "session_id", sessionID + "" );
            }
            if (termID != -1) {
                urlBuilder.addQueryParameter( "term_id", termID + "" );
            }
            if (!TextUtils.isEmpty( type )) {
                // The type is lower-cased with the device's default locale before sending, e.g.
                // "Gate" becomes "gate"; Teacher.getGateAttendances sends its type unchanged.
                urlBuilder.addQueryParameter( "type", type.toLowerCase() );
            }

            // Parameters appear in the query in the order they were added, with limit always last.
            String url = urlBuilder.addQueryParameter( "limit", limit + "" )
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress( context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest( context, requestHeaders, url );
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error" )) {
                        BaseResponse<List<GetAttendanceResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetAttendanceResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetAttendanceResponse>> responseBase = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBase );
                    }
                }
            } );
        }
    }

    /**
     * Calls made for staff accounts: reading school, class and student data, recording staff and
     * student attendance, entering reports, and managing message groups. Several come in pairs
     * where one variant adds class, section and department filters or a student id to an otherwise
     * identical request.
     */
    public static class Teacher {

        /**
         * Fetches the status of the current session and term for the analytics screens; no
         * parameters are sent, only the token.
         */
        public static void getCurrentsessiontermStatus(final Context context, final OnFinishedListener<BaseResponse<SessionTermstatus>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, "https://portal.example/api/session_term_status");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<SessionTermstatus> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<SessionTermstatus>>() {
                        }.getType();
                        BaseResponse<SessionTermstatus> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);

                    }
                }
            });
        }

        /**
         * Fetches which session and term are current, parsed as CurrentTermSessionResponse; it
         * differs from getCurrentsessiontermStatus only in endpoint and model.
         */
        public static void getCurrentsessionterm(final Context context, final OnFinishedListener<BaseResponse<CurrentTermSessionResponse>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, "https://portal.example/api/current-session-term");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<CurrentTermSessionResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<CurrentTermSessionResponse>>() {
                        }.getType();
                        BaseResponse<CurrentTermSessionResponse> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);

                    }
                }
            });

        }

        /**
         * Fetches the teacher's basic data; the data field is parsed as a list, so the server must
         * return a JSON array there.
         */
        public static void getBasicTeacherdata(Context context, final OnFinishedListener<BaseResponse<List<GetTeacherBasicData>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders, "https://portal.example/api/teacher/data");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetTeacherBasicData>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetTeacherBasicData>>>() {
                        }.getType();
                        BaseResponse<List<GetTeacherBasicData>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });
        }

        /**
         * Fetches the teacher's profile from the teacher profile data endpoint; updateProfile
         * writes to the teacher profile endpoint with a PUT.
         */
        public static void getProfile(final Context context, final OnFinishedListener<BaseResponse<GetTeacherProfileResponse>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, "https://portal.example/api/teacher/profile/data");
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals("error")) {
                        BaseResponse<GetTeacherProfileResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetTeacherProfileResponse>>() {
                        }.getType();
                        BaseResponse<GetTeacherProfileResponse>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );

                    }
                }
            });
        }

        /**
         * Fetches school-wide data such as the option lists used by the staff screens, parsed as
         * one GetSchoolDataResponse object.
         */
        public static void getSchoolData(Context context, final OnFinishedListener<BaseResponse<GetSchoolDataResponse>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders, "https://portal.example/api/school/data");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<GetSchoolDataResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetSchoolDataResponse>>() {
                        }.getType();
                        BaseResponse<GetSchoolDataResponse>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );

                    }
                }
            });
        }

        /**
         * Posts a new assignment as JSON built from AssigmentRequest. The body is serialized
         * before the background step, so the request carries the model as it was at call time.
         */
        public static void addAssignment(Context context, AssigmentRequest body, final OnFinishedListener<BaseResponse> onFinishedListener){
            Gson gson = new Gson();
            String postBody = gson.toJson(body);
            RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/assignment", requestHeaders, requestBody);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        // The failure object is typed as a list of BaseResponse, but it is handed
                        // to a listener of raw BaseResponse; only its status code of 1 matters to
                        // the caller.
                        BaseResponse<List<BaseResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }
                }
            });
        }

        /**
         * Fetches subject data for one student in a given session and term. The Integer ids are
         * joined to "" for the query, so a null id is sent as the text "null" rather than being
         * omitted.
         */
        public static void getSubjectsByStudent(Context context,Integer studentId, Integer sessionId, Integer termId, final OnFinishedListener<BaseResponse<List<GetSubjectDataResponse>>> onFinishedListener){
            String url = HttpUrl.parse("https://portal.example/api/report/results/data")
                    .newBuilder()
                    .addQueryParameter("student_id", studentId+"")
                    .addQueryParameter("session_id", sessionId+"")
                    .addQueryParameter("term_id", termId+"")
                    .build()
                    .toString();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetSubjectDataResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetSubjectDataResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetSubjectDataResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });
    }

        /**
         * Fetches analytics for a session and term. The sessionType argument is sent under the
         * query name "date"; sessionId and termId are always sent, including -1 or 0.
         */
        public static void getAnalyticsData(final Context context, String sessionType, int sessionId, int termId, final OnFinishedListener<BaseResponse<GetAnalyticDataResponse>> onFinishedListener) {
            String url = HttpUrl.parse("https://portal.example/api/analytics")
                    .newBuilder()
                    .addQueryParameter("date", sessionType)
                    .addQueryParameter("session_id", sessionId + "")
                    .addQueryParameter("term_id", termId + "")
                    .build()
                    .toString();
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<GetAnalyticDataResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetAnalyticDataResponse>>() {
                        }.getType();
                        BaseResponse<GetAnalyticDataResponse>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });
        }

        /**
         * Records the staff member's own attendance: the current device time, the location text
         * and the device id are packed into a JSON Attendance model and posted. The time is taken
         * when this method is called, not when the request is sent.
         */
        public static void addStaffAttendance(Context context, String uuid, String attend, String geo, String deviceid, final OnFinishedListener<BaseResponse> onFinishedListener){

            // Calendar.getInstance(Locale.FRANCE) still uses the device's default time zone; the
            // locale only affects calendar conventions such as the first day of the week. The
            // string shape comes from Constants.fullDateFormat.
            String dateTime = Constants.fullDateFormat.format(Calendar.getInstance(Locale.FRANCE).getTime());
            try {
                // The formatted time is URL-encoded even though it travels inside a JSON body, so
                // the server receives the encoded text, e.g. a space as '+' and ':' as %3A.
                dateTime = URLEncoder.encode(dateTime, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run; if it did, the unencoded text would be sent.
                e.printStackTrace();
            }

            // The constructor takes uuid, dateTime, geo, deviceid, then attend, an order different
            // from this method's parameters, where attend comes second; keep that in mind when
            // changing either signature.
            com.cyvaren.app.server.model.request.Attendance body = new com.cyvaren.app.server.model.request.Attendance(uuid,dateTime,geo,deviceid,attend);
            Gson gson = new Gson();
            String postBody = gson.toJson(body);
            RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/attendance/staff", requestHeaders, requestBody);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals( "error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }

                }
            });

        }

        /**
         * Fetches every student visible to the teacher, with no filters, parsed as a list of
         * GetStudentsResponse.
         */
        public static void getStudents(Context context, final OnFinishedListener<BaseResponse<List<GetStudentsResponse>>> onFinishedListener){
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders, "https://portal.example/api/students");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetStudentsResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetStudentsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });
        }

        /**
         * Fetches students filtered by class, section and department ids; all three are always
         * sent, so the caller must supply real ids or whatever value the server treats as
         * unfiltered.
         */
        public static void getStudentsByclassdepartmentsection(Context context, int classid, int section, int department, final OnFinishedListener<BaseResponse<List<GetStudentsResponse>>> onFinishedListener){
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            String url = HttpUrl.parse("https://portal.example/api/students")
                    .newBuilder()
                    .addQueryParameter("class_id", String.format("%d",classid ))
                    .addQueryParameter("section_id", String.format("%d",section ))
                    .addQueryParameter("department_id", String.format("%d", department))
                    .build()
                    .toString();
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetStudentsResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetStudentsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });
        }

        /**
         * Fetches the members of one message group. The group id is appended to the path; a null
         * Integer becomes the text "null" in the path.
         */
        public static void getGroupMembers(final Context context, Integer groupId, final OnFinishedListener<BaseResponse<GetGroupMemberResponse>> onFinishedListener){
            String url = HttpUrl.parse("https://portal.example/api/get/members/group/" + groupId)
                    .newBuilder()
                    .build()
                    .toString();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<GetGroupMemberResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetGroupMemberResponse>>() {
                        }.getType();
                        BaseResponse<GetGroupMemberResponse> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }

                }
            });
        }

        /**
         * Fetches student attendance for one date. The date string goes in unchanged as the date
         * query value, so its format must match what the server expects.
         */
        public static void getStudentAttendances(Context context, String date, final OnFinishedListener<BaseResponse<List<GetStudentsResponse>>> onFinishedListener){

            String url = HttpUrl.parse("https://portal.example/api/attendance/student")
                    .newBuilder()
                    .addQueryParameter("date", date)
                    .build()
                    .toString();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetStudentsResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetStudentsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


                }
            });
        }

        /**
         * Same request as getStudentAttendances with class, section and department ids added to
         * the query; the four values are always sent.
         */
        public static void getStudentAttendancesByclassdepartment(Context context, String date,int classid, int section, int department,final OnFinishedListener<BaseResponse<List<GetStudentsResponse>>> onFinishedListener){

            String url = HttpUrl.parse("https://portal.example/api/attendance/student")
                    .newBuilder()
                    .addQueryParameter("date", date)
                    .addQueryParameter("class_id", String.format("%d",classid ))
                    .addQueryParameter("section_id", String.format("%d",section ))
                    .addQueryParameter("department_id", String.format("%d", department))
                    .build()
                    .toString();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetStudentsResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetStudentsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


                }
            });
        }

        /**
         * Fetches the students taking a subject in a session, term and section, each formatted
         * into the query; null Integer ids become the text "null".
         */
        public static void getStudentsBySubject(final Context context, final String subject_id, final Integer session_id, final Integer term_id, int section_id, final OnFinishedListener<BaseResponse<List<GetReportDataResponse.Student>>> onFinishedListener){

        final String url = HttpUrl.parse("https://portal.example/api/subject/students")
                .newBuilder()
                .addQueryParameter("subject_id", subject_id)
                .addQueryParameter("session_id", session_id+"")
                .addQueryParameter("term_id", term_id+"")
                .addQueryParameter("section_id", section_id+"")
                .build()
                .toString();

            final SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {
                // An empty result skips both branches, so the listener is never called; a null
                // result would throw here instead. Every other branch below answers the listener
                // exactly once.
                if(!TextUtils.isEmpty(result)) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetReportDataResponse.Student>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetReportDataResponse.Student>>>() {
                        }.getType();
                        BaseResponse<List<GetReportDataResponse.Student>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }
                }

            }
        });
    }

        /**
         * Fetches class data for report entry with no filters; getStudentByClassSectionDepartment
         * hits the same endpoint with class, section and department ids.
         */
        public static void getStudentsByClass(Context context, final OnFinishedListener<BaseResponse<GetClassDataResponse>> onFinishedListener){
        final String url = HttpUrl.parse("https://portal.example/api/student/report/data")
                .newBuilder()
                .build()
                .toString();

        final SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<GetClassDataResponse> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<GetClassDataResponse>>() {
                    }.getType();
                    BaseResponse<GetClassDataResponse> responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responseBase);
                }

            }
        });
    }

        /**
         * Fetches class data filtered with class_id, section_id and department_id;
         * getStudentsByClassForPrincipal uses the same endpoint but names the parameters class,
         * section and department.
         */
        public static void getStudentByClassSectionDepartment(final Context context, int classId, int section, int department, final OnFinishedListener<BaseResponse<GetClassDataResponse>> onFinishedListener){
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/student/report/data")
                    .newBuilder()
                    .addQueryParameter("class_id", classId + "")
                    .addQueryParameter("section_id", section + "")
                    .addQueryParameter("department_id", department + "")
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals("error")) {
                        BaseResponse<GetClassDataResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetClassDataResponse>>() {
                        }.getType();
                        BaseResponse<GetClassDataResponse> responses = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responses);
                    }
                }
            });

        }

        /**
         * Posts a batch of student attendance as JSON built from StudentAttendanceRequest to the
         * student attendance endpoint, the same path that getStudentAttendances reads with a GET.
         */
        public static void addStudentAttendance(Context context, StudentAttendanceRequest body, final OnFinishedListener<BaseResponse> onFinishedListener){
        Gson gson = new Gson();
        String postBody = gson.toJson(body);
        RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendPostRequest(context, "https://portal.example/api/attendance/student", requestHeaders, requestBody);

            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {
                    }.getType();
                    BaseResponse responseBody = gson.fromJson( result, type );
                    onFinishedListener.onFinishedListener( responseBody );
                }

            }
        });

    }


        /**
         * Posts the same attendance JSON as addStudentAttendance, but with class, section and
         * department ids in the URL query instead of the body, so the server gets the filter from
         * the URL and the marks from the JSON.
         */
        public static void addStudentAttendanceByclassdepartmentsection(Context context, StudentAttendanceRequest body, int classid, int section, int department, final OnFinishedListener<BaseResponse> onFinishedListener){

        Gson gson = new Gson();
        String postBody = gson.toJson(body);
        RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
        String url = HttpUrl.parse("https://portal.example/api/attendance/student")
                .newBuilder()
                .addQueryParameter("class_id", String.format("%d",classid ))
                .addQueryParameter("section_id", String.format("%d",section ))
                .addQueryParameter("department_id", String.format("%d", department))
                .build()
                .toString();
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendPostRequest(context, url, requestHeaders, requestBody);

            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {
                    }.getType();
                    BaseResponse responseBody = gson.fromJson( result, type );
                    onFinishedListener.onFinishedListener( responseBody );
                }


            }
        });
    }


        /**
         * Asks the server for the attendance status of the given user name; the reply is parsed as
         * a raw BaseResponse, so any data arrives as untyped Gson maps.
         */
        public static void getAttendanceStatus(Context context, String username, final OnFinishedListener<BaseResponse> onFinishedListener){
        String url = HttpUrl.parse("https://portal.example/api/attendance-status")
                .newBuilder()
                .addQueryParameter("username", username)
                .build()
                .toString();
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {
                    }.getType();
                    BaseResponse responseBody = gson.fromJson( result, type );
                    onFinishedListener.onFinishedListener( responseBody );
                }

            }
        });
    }

        /**
         * Fetches absent notes submitted for the teacher's students; Common.addAbsentNote posts
         * new notes to a separate endpoint.
         */
        public static void getAbsentNote(Context context, final OnFinishedListener<BaseResponse<List<GetAbsentNoteResponse>>> onFinishedListener){
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, "https://portal.example/api/absent/notes");
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse<List<GetAbsentNoteResponse>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<GetAbsentNoteResponse>>>() {
                    }.getType();
                    BaseResponse<List<GetAbsentNoteResponse>>  responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener( responseBase );
                }

            }
        });
    }

        /**
         * Same as getAbsentNote with class, section and department ids added as query parameters.
         */
        public static void getAbsentNoteByClassdepartment(Context context, int classid, int section, int department, final OnFinishedListener<BaseResponse<List<GetAbsentNoteResponse>>> onFinishedListener){
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        String url = HttpUrl.parse("https://portal.example/api/absent/notes")
                .newBuilder()
                .addQueryParameter("class_id", String.format("%d",classid ))
                .addQueryParameter("section_id", String.format("%d",section ))
                .addQueryParameter("department_id", String.format("%d", department))
                .build()
                .toString();
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse<List<GetAbsentNoteResponse>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<GetAbsentNoteResponse>>>() {
                    }.getType();
                    BaseResponse<List<GetAbsentNoteResponse>>  responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener( responseBase );
                }

            }
        });
    }

        /**
         * Fetches the subject report data used when entering results, parsed as
         * GetReportDataResponse, whose nested Student type getStudentsBySubject also uses.
         */
        public static void getDateReport(Context context, final OnFinishedListener<BaseResponse<GetReportDataResponse>> onFinishedListener){
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context,requestHeaders, "https://portal.example/api/student/subject_report/data");
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse<GetReportDataResponse> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<GetReportDataResponse>>() {
                    }.getType();
                    BaseResponse<GetReportDataResponse>  responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener( responseBase );
                }

            }
        });

    }

        /**
         * Fetches one student's term result; the query is the student's version of
         * Student.getTermResult, adding the student value before session and term.
         */
        public static void getTermResult(Context context, String studentId, String session, String term,final OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        String url = HttpUrl.parse("https://portal.example/api/report/term")
                .newBuilder()
                .addQueryParameter("student", studentId)
                .addQueryParameter("session", session)
                .addQueryParameter("term", term)
                .build()
                .toString();


        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals("error")) {
                    BaseResponse<GetStudentReportResultResponse> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                    }.getType();
                    BaseResponse<GetStudentReportResultResponse> responses = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responses);
                }
            }
        });

    }


        /**
         * Fetches one student's result for a single CA, selected by the ca value;
         * getResultForAllCa repeats this request for each CA in a list.
         */
        public static void getCaResult(Context context, String studentId, String session, String term, String ca, final OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        String url = HttpUrl.parse("https://portal.example/api/report/ca")
                .newBuilder()
                .addQueryParameter("student", studentId)
                .addQueryParameter("session", session)
                .addQueryParameter("term", term)
                .addQueryParameter("ca", ca)
                .build()
                .toString();


        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals("error")) {
                    BaseResponse<GetStudentReportResultResponse> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                    }.getType();
                    BaseResponse<GetStudentReportResultResponse> responses = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responses);
                }
            }
        });

    }


        /**
         * Builds a term result on the device from several CA reports. It issues one CA request per
         * entry in caList in sequence, keeps only replies that are OK and contain subject results,
         * sums each subject's percentage across them, divides by the number of kept replies, and
         * serializes the merged result back to JSON so onPostExecute parses it like a single
         * server reply.
         */
        public static void getResultForAllCa(Context context, String studentId, ArrayList<GetStudentReportResponse.Session.Ca> caList, String session, String term, final OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {

                // Holds every parsed CA reply before filtering, in the order of caList.
                List<BaseResponse<GetStudentReportResultResponse>> caResults = new ArrayList<>();

                // One ServerApi serves all requests in the loop; it holds no state, so reusing it
                // only saves allocations.
                ServerApi api = new ServerApi();

                // Requests run one after another on the same background step, so the total wait is
                // the sum of all CA requests; an empty caList makes no request and yields an empty
                // result with status 200.
                for (GetStudentReportResponse.Session.Ca ca : caList) {

                    // Each URL differs only in the ca value, taken from the entry's id, e.g. id 4
                    // gives ca=4; student, session and term are the method's arguments.
                    String url = HttpUrl.parse("https://portal.example/api/report/ca")
                            .newBuilder()
                            .addQueryParameter("student", studentId)
                            .addQueryParameter("session", session)
                            .addQueryParameter("term", term)
                            .addQueryParameter("ca", String.valueOf(ca.id))
                            .build()
                            .toString();
                    // A non-2xx reply with a body is not "error" and is parsed below; such replies
                    // are usually dropped by the isOk test when filtering.
                    String result = api.sendGetRequest(context, requestHeaders, url);

                    // Any single failed CA discards the replies already fetched, so the caller
                    // gets no partial term result.
                    if (result.equals("error")) {
                        // onPostExecute answers the listener once, on the main thread.
                        return "error";
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                        }.getType();
                        BaseResponse<GetStudentReportResultResponse> responseBase = gson.fromJson(result, type);
                        caResults.add(responseBase);
                    }

                }

                // Only these filtered replies count as CAs for the average; a CA that failed on
                // the server or returned no subjects does not lower the average.
                List<BaseResponse<GetStudentReportResultResponse>> filteredCaResults = new ArrayList<>();

                for (BaseResponse<GetStudentReportResultResponse> caResult : caResults){
                    // A reply is kept when isOk is true and its result list is non-null and
                    // non-empty; getData is used without a null check, so an OK reply without data
                    // would throw here.
                    if(caResult.isOk() && caResult.getData().result != null && caResult.getData().result.size() > 0){
                        filteredCaResults.add(caResult);
                    }
                }

                // A fresh response object is assembled here rather than reusing a server reply, so
                // message and other fields from the CA replies are not carried over.
                BaseResponse<GetStudentReportResultResponse> fullTermResponse = new BaseResponse<>();
                GetStudentReportResultResponse fullTermResult = new GetStudentReportResultResponse();
                // grades is set to an empty list and is never filled, so the merged result carries
                // subject results only.
                fullTermResult.result = new ArrayList<>();
                fullTermResult.grades = new ArrayList<>();

                // Sum the percentages of each subject over all CAs
                for (BaseResponse<GetStudentReportResultResponse> caResult : filteredCaResults) {
                    for (GetStudentReportResultResponse.Result result : caResult.getData().result){
                        // Subjects are matched by equal subject values; the first CA to mention a
                        // subject supplies the object that later CAs add into.
                        GetStudentReportResultResponse.Result subjectTotal = findSubjectResult(fullTermResult.result, result);
                        if(subjectTotal != null){
                            subjectTotal.term = term;
                            // Removing and re-adding moves the updated subject to the end of the
                            // list, so the final order follows the last CA that mentioned each
                            // subject, not the first.
                            fullTermResult.result.remove(subjectTotal);
                            // Example: CA1 gives Math 60 and English 70, CA2 gives Math 80; after
                            // this loop Math holds 140 and English 70.
                            subjectTotal.percentage = subjectTotal.percentage + result.percentage;
                            fullTermResult.result.add(subjectTotal);

                        }else{
                            // The CA's own Result object is stored and later modified in place, so
                            // the parsed CA replies are altered as a side effect; they are not
                            // used after this method.
                            result.term = term;
                            fullTermResult.result.add(result);
                        }
                    }
                }

                // Average over the number of CAs that returned results
                for (GetStudentReportResultResponse.Result subjectResult : fullTermResult.result){
                    // The guard only matters when no CA passed the filter, in which case the list
                    // is empty and the loop body never runs.
                    if(filteredCaResults.size() != 0){
                        // Every subject is divided by the number of kept CAs, even one that
                        // appeared in fewer of them. Continuing the example with 2 kept CAs: Math
                        // 140/2 = 70, English 70/2 = 35.
                        subjectResult.percentage = subjectResult.percentage/filteredCaResults.size();
                    }
                }

                fullTermResponse.setData(fullTermResult);
                // Status 200 is set by hand because no single server reply stands for the merged
                // result.
                fullTermResponse.setStatusCode(200);

                // doInBackgroundCallback has to return a String, so the merged object is turned
                // back into JSON and reparsed in onPostExecute through the same path as a server
                // reply.
                return new Gson().toJson(fullTermResponse);
            }

            // Linear search by subject; with n subjects per CA and k CAs the merge costs about
            // k·n² comparisons, small for a report card.
            private GetStudentReportResultResponse.Result findSubjectResult(List<GetStudentReportResultResponse.Result> resultList, GetStudentReportResultResponse.Result result){
                for (GetStudentReportResultResponse.Result subjectResult : resultList){
                    // equals is called on the stored subject, so a stored Result with a null
                    // subject would throw here.
                    if(subjectResult.subject.equals(result.subject)){
                        return subjectResult;
                    }
                }
                return null;
            }


            @Override
            public void onPostExecute(String result) {

                // "error" reaches here only from the early return inside the loop; a merged result
                // is never the literal "error".
                if (result.equals("error")) {
                    BaseResponse<GetStudentReportResultResponse> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();

                    Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                    }.getType();
                    BaseResponse<GetStudentReportResultResponse> responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responseBase);

                }

            }
        });
    }

        /**
         * Fetches one student's whole-session result; session is added before student here, and
         * parameter order does not change the meaning of the query.
         */
        public static void getSessionResult(Context context, String studentId, String session, final OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        String url = HttpUrl.parse("https://portal.example/api/report/session")
                .newBuilder()
                .addQueryParameter("session", session)
                .addQueryParameter("student", studentId)
                .build()
                .toString();


        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals("error")) {
                    BaseResponse<GetStudentReportResultResponse> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                    }.getType();
                    BaseResponse<GetStudentReportResultResponse> responses = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responses);
                }
            }
        });

    }

        /**
         * Posts report entries as JSON built from AddReportRequest. isLoading is passed straight
         * to AsyncTools, so a caller saving several entries can suppress the progress UI.
         */
        public static void addReport(final Context context, AddReportRequest body, boolean isLoading , final OnFinishedListener<BaseResponse> onFinishedListener){
        Gson gson = new Gson();
        String postBody = gson.toJson(body);
        RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        final Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        AsyncTools.apiAsyncProgress(context, isLoading, new AsyncTools.AsyncCallBack() {

            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendPostRequest(context, "https://portal.example/api/report/entry", requestHeaders, requestBody);

            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {
                    }.getType();
                    BaseResponse responseBody = gson.fromJson( result, type );
                    onFinishedListener.onFinishedListener( responseBody );
                }
            }
        });
    }

        /**
         * Fetches message rooms of a given type, filtered by class, department and section; the
         * ids are always sent, formatted with %d.
         */
        public static void getMessagesRoomsTeacherApi(final Context context, final String type,int classid, int department, int section, boolean isShowProgress, final OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {

        final String url = HttpUrl.parse("https://portal.example/api/messages/students/users")
                .newBuilder()
                .addQueryParameter("type", type)
                .addQueryParameter("class_id", String.format("%d",classid ))
                .addQueryParameter("department_id", String.format("%d", department))
                .addQueryParameter("section_id", String.format("%d",section ))
                .build()
                .toString();

        final SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        AsyncTools.apiAsyncProgress(context, isShowProgress, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<List<GetMessagesRoomResponse>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                    }.getType();
                    BaseResponse<List<GetMessagesRoomResponse>> responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responseBase);
                }

            }
        });
    }

        /**
         * Same endpoint as getMessagesRoomsTeacherApi with only the type filter; isShowProgress
         * lets the caller skip the progress UI when refreshing.
         */
        public static void getMessagesRooms(final Context context, final String type, boolean isShowProgress, final OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();



        String url = HttpUrl.parse("https://portal.example/api/messages/students/users")
                .newBuilder()
                .addQueryParameter("type", type)
                .build()
                .toString();

        AsyncTools.apiAsyncProgress(context, isShowProgress, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context,requestHeaders,url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse<List<GetMessagesRoomResponse>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                    }.getType();
                    BaseResponse<List<GetMessagesRoomResponse>>  responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener( responseBase );
                }

            }
        });
    }

        /**
         * Fetches the message groups the teacher belongs to or manages; the listener comes before
         * the progress flag in this signature, unlike getMessagesRooms.
         */
        public static void getGroups(Context context, final OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener, boolean isShowProgress) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();



        String url = HttpUrl.parse("https://portal.example/api/messages/group")
                .newBuilder()
                .build()
                .toString();

        AsyncTools.apiAsyncProgress(context, isShowProgress, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context,requestHeaders,url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse<List<GetMessagesRoomResponse>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                    }.getType();
                    BaseResponse<List<GetMessagesRoomResponse>>  responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener( responseBase );
                }

            }
        });
    }

        /**
         * Posts a message to one group as a form with message and attachment fields; both must be
         * non-null for FormBody.Builder.add.
         */
        public static void sendGroupMessage(Context context, String groupId,String message, String attachment, final OnFinishedListener<BaseResponse> onFinishedListener){
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();


        RequestBody body = new FormBody.Builder()
                .add("message", message)
                .add("attachment", attachment)
                .build();

        // The group id is appended to the path as given; HttpUrl.parse percent-encodes characters
        // that are not allowed in a path.
        String url = HttpUrl.parse("https://portal.example/api/send/messages/group/"+groupId)
                .newBuilder()
                .build()
                .toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendPostRequest(context, url, requestHeaders, body);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals( "error")) {
                    BaseResponse baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {
                    }.getType();
                    BaseResponse responseBody = gson.fromJson( result, type );
                    onFinishedListener.onFinishedListener( responseBody );
                }
            }
        });
    }

    /**
     * Fetches the messages of one group as a list; the path mirrors sendGroupMessage's with "get"
     * in place of "send".
     */
    public static void getGroupMessage(Context context, String groupId, final OnFinishedListener<BaseResponse<List<GetMessagesResponse>>> onFinishedListener){
        final SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        final Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        final String url = HttpUrl.parse("https://portal.example/api/get/messages/group/"+groupId)
                .newBuilder()
                .build()
                .toString();


        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context,requestHeaders,url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse<List<GetMessagesResponse>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<GetMessagesResponse>>>() {
                    }.getType();
                    BaseResponse<List<GetMessagesResponse>>  responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener( responseBase );
                }

            }
        });
    }


        /**
         * Fetches students available for daily chat; the type=daily filter is part of the literal
         * URL, so no other type can be chosen here.
         */
        public static void getStudentForChat(Context context,final OnFinishedListener<BaseResponse<List<GetStudentsForChatResponse>>> onFinishedListener, boolean isShowProgress){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, isShowProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders, "https://portal.example/api/messages/students/users?type=daily");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetStudentsForChatResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetStudentsForChatResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsForChatResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });
        }

        public static void getStudentForChatTeacherapi(Context context,int classid, int section, int department, final OnFinishedListener<BaseResponse<List<GetStudentsForChatResponse>>> onFinishedListener, boolean isShowProgress){

            // The literal URL already carries type=daily; addQueryParameter appends after it,
            // giving type=daily&class_id=..&section_id=..&department_id=.. in that order.
            final String url = HttpUrl.parse("https://portal.example/api/messages/students/users?type=daily")
                    .newBuilder()
                    .addQueryParameter("class_id", String.format("%d",classid ))
                    .addQueryParameter("section_id", String.format("%d",section ))
                    .addQueryParameter("department_id", String.format("%d", department))
                    .build()
                    .toString();

            final SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, isShowProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetStudentsForChatResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetStudentsForChatResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsForChatResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });
        }

        /**
         * Creates a message group by posting GroupRequest as JSON to the group endpoint;
         * deleteGroup uses the same model with DELETE on a sub-path.
         */
        public static void createGroup(Context context, GroupRequest body, final OnFinishedListener<BaseResponse> onFinishedListener){
            Gson gson = new Gson();
            String postBody = gson.toJson(body);
            RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/messages/group",requestHeaders,requestBody);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }


                }
            });
        }

        /**
         * Deletes a message group: the group id from the request model picks the URL, and the
         * whole model is also sent as a JSON body with the DELETE.
         */
        public static void deleteGroup(final Context context, GroupRequest body, final OnFinishedListener<BaseResponse> onFinishedListener){
            Gson gson = new Gson();
            String postBody = gson.toJson(body);
            final RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            // The id comes from body.groupId at call time; a null id yields a path ending in
            // "/null".
            final String url = "https://portal.example/api/messages/group/" +  body.groupId;

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    // sendDeleteRequest is private to ServerApi, but the anonymous callback inside
                    // this nested class can still call it because both are inside the same
                    // top-level class.
                    return new ServerApi().sendDeleteRequest(context, url,requestHeaders,requestBody);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }


                }
            });
        }

        /**
         * Fetches gate attendance with optional filters, using -1 for unset ints and null or empty
         * for unset strings; limit is always sent. For classId 5, search "ann" and limit 10 with
         * the rest unset, the query is class_id=5&search=ann&limit=10.
         */
        public static void getGateAttendances(Context context, String startDate, String endDate, int sessionID, final int classId, String search, int limit, String type, int termID, final OnFinishedListener<BaseResponse<List<GetAttendanceResponse>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .add("Accept", "application/json")
                    .build();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("https://portal.example/api/attendance/student/gate").newBuilder();

            if (!TextUtils.isEmpty(startDate)) {
                urlBuilder.addQueryParameter("start_date", startDate);
            }

            if (!TextUtils.isEmpty(endDate)) {
                urlBuilder.addQueryParameter("end_date", endDate);
            }
            if (sessionID != -1) {
                urlBuilder.addQueryParameter("session_id", sessionID + "");
            }
            if (termID != -1) {
                urlBuilder.addQueryParameter("term_id", termID + "");
            }
            // classId is final only so it could be captured by an inner class; it is used only
            // while building the URL.
            if (classId != -1) {
                urlBuilder.addQueryParameter("class_id", classId + "");
            }
            if (!TextUtils.isEmpty(search)) {
                urlBuilder.addQueryParameter("search", search);
            }
            if (!TextUtils.isEmpty(type)) {
                // Unlike Student.getAttendances, the type is sent exactly as given, without
                // lower-casing.
                urlBuilder.addQueryParameter("type", type);
            }
            String url = urlBuilder.addQueryParameter("limit", limit + "")
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetAttendanceResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetAttendanceResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetAttendanceResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }
                }
            });
        }

        /**
         * Fetches attendance history from a map of string filters. The keys session_id, class_id,
         * section_id and department_id must be present with numeric text, because Integer.parseInt
         * throws on null or non-numeric values on the calling thread before any request is made.
         */
        public static void getAttendances(Context context, HashMap<String, String> params, final OnFinishedListener<BaseResponse<List<GetStudentAttendanceResponse>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .add("Accept", "application/json")
                    .build();
            HttpUrl.Builder urlBuilder = HttpUrl.parse("https://portal.example/api/attendance/history").newBuilder();

            // type is added without an emptiness check; OkHttp adds a null value as a bare
            // parameter name with no value.
            urlBuilder.addQueryParameter("type", params.get("type"));
            if (!TextUtils.isEmpty(params.get("search"))) {
                urlBuilder.addQueryParameter("search", params.get("search"));
            }
            if (!TextUtils.isEmpty(params.get("start_date"))) {
                urlBuilder.addQueryParameter("start_date", params.get("start_date"));
            }
            if (!TextUtils.isEmpty(params.get("end_date"))) {
                urlBuilder.addQueryParameter("end_date", params.get("end_date"));
            }
            // Here 0 means "no filter", not -1 as in the other attendance calls; e.g. session_id
            // "0" is omitted and "4" is sent as session_id=4.
            if (Integer.parseInt(params.get("session_id")) != 0) {
                urlBuilder.addQueryParameter("session_id", params.get("session_id"));
            }
            if (Integer.parseInt(params.get("class_id")) != 0) {
                urlBuilder.addQueryParameter("class_id", params.get("class_id"));
            }
            if (Integer.parseInt(params.get("section_id")) != 0) {
                urlBuilder.addQueryParameter("section_id", params.get("section_id"));
            }
            if (Integer.parseInt(params.get("department_id")) != 0) {
                urlBuilder.addQueryParameter("department_id", "" + params.get("department_id"));
            }
            // limit is added last and unchecked, so the map must contain it for the query to carry
            // a value.
            String url = urlBuilder.addQueryParameter("limit", params.get("limit"))
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetStudentAttendanceResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetStudentAttendanceResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentAttendanceResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(responseBase);
                    }
                }
            });
        }

        /**
         * Fetches assignments the teacher has posted; the list type is
         * GetAssignmentHistoryResponse, different from the student's GetAssignmentsResponse.
         */
        public static void getAssignmentHistory(Context context, final OnFinishedListener<BaseResponse<List<GetAssignmentHistoryResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders, "https://portal.example/api/assignment/history");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetAssignmentHistoryResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetAssignmentHistoryResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetAssignmentHistoryResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });
        }

        /**
         * Sends the edited staff profile as JSON with a PUT and expects the updated profile back
         * typed as UpdatedTeacherProfileresponse. Plain Gson is used, so every non-null field of
         * StaffEditProfileModel is sent.
         */
        public static void updateProfile(Context context, StaffEditProfileModel body, final OnFinishedListener<BaseResponse<UpdatedTeacherProfileresponse>> onFinishedListener) {
            Gson gson = new Gson();
            String postBody = gson.toJson(body);
            RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            final Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPutRequest(context, "https://portal.example/api/teacher/profile", requestHeaders, requestBody);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<UpdatedTeacherProfileresponse> baseResponse = new BaseResponse<>();
                        // Like addfee, the failure response carries "Unable to process" as its
                        // message as well as status 1.
                        baseResponse.setMessage( "Unable to process" );
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<UpdatedTeacherProfileresponse>>() {
                        }.getType();
                        BaseResponse<UpdatedTeacherProfileresponse> responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }
                }
            });
        }

    }

    /**
     * Calls around signing in and registering. Login, registration, registrationStaff and
     * getSubjectBasedOn send no Authorization header, while the others attach the stored token
     * even though the user may not be signed in yet.
     */
    public static class Auth {

        /**
         * Signs in with user name, password and user type sent as a url-encoded form; the
         * LoginResponse data is handed to the listener, and this method stores nothing itself.
         */
        public static void login(Context context, String userName, String password, String type, final OnFinishedListener<BaseResponse<LoginResponse>> onFinishedListener) {

            RequestBody requestBody = new FormBody.Builder()
                    .add("user_name", userName)
                    .add("password", password)
                    .add("user_type", type)
                    .build();

            // No Authorization header here: there is no token before login.
            final Headers requestHeaders = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/login", requestHeaders, requestBody);
                }

                @Override
                public void onPostExecute(String result) {
                    if(result.equals("error")) {
                        BaseResponse<LoginResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<LoginResponse>>() {
                        }.getType();
                        BaseResponse<LoginResponse> baseResponse = gson.fromJson(result, type);

                        onFinishedListener.onFinishedListener(baseResponse);
                    }

                }
            });
        }

        /**
         * Signs out by sending DELETE with the stored token; it does not clear any stored data
         * itself, leaving that to the caller.
         */
        public static void logout(Context context, final OnFinishedListener<BaseResponse> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    // The null body makes the DELETE go out without a body; OkHttp accepts a null
                    // body for DELETE.
                    return new ServerApi().sendDeleteRequest(context, "https://portal.example/api/logout", requestHeaders, null);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }
                }
            });

        }

        /**
         * Fetches the data needed to fill the registration forms, parsed as one RegisterData
         * object.
         */
        public static void registrationData(Context context, final OnFinishedListener<BaseResponse<RegisterData>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, requestHeaders, "https://portal.example/api/register/data");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<RegisterData> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<RegisterData>>() {
                        }.getType();
                        BaseResponse<RegisterData> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });

        }

        /**
         * Fetches the states belonging to a given parent id, which is appended to the path; a null
         * id becomes the text "null".
         */
        public static void getState(Context context, Integer id, final OnFinishedListener<BaseResponse<List<StateData>>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();



            String url = HttpUrl.parse("https://portal.example/api/states/" + id)
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {

                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if(result.equals("error")) {
                        BaseResponse<List<StateData>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<StateData>>>() {
                        }.getType();
                        BaseResponse<List<StateData>> baseResponse = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(baseResponse);
                    }


                }
            });
        }

        /**
         * Looks up school-related data for registration. The user name, password and type are sent
         * as URL query parameters of a GET, percent-encoded by HttpUrl.
         */
        public static void schoolRelatedData(Context context, String userName, String password, String type, final OnFinishedListener<BaseResponse<SchoolRelatedResponse>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();



            String url = HttpUrl.parse("https://portal.example/api/register/school/data")
                    .newBuilder()
                    .addQueryParameter("user_name", userName)
                    .addQueryParameter("password", password)
                    .addQueryParameter("type", type)
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals("error")) {
                        BaseResponse<SchoolRelatedResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<SchoolRelatedResponse>>() {
                        }.getType();
                        BaseResponse<SchoolRelatedResponse> baseResponse = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(baseResponse );
                    }

                }
            });
        }

        /**
         * Registers a student by posting RegistrationStudentModel as JSON, without a token.
         * Failure sets the message "Unable to process" as well as status 1.
         */
        public static void registration(Context context, RegistrationStudentModel model, final OnFinishedListener<BaseResponse> onFinishedListener) {
            Gson gson = new Gson();
            String postBody = gson.toJson(model);
            RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
            final Headers requestHeaders = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/register", requestHeaders, requestBody);
                }

                @Override
                public void onPostExecute(String result) {
                    if(result.equals("error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        baseResponse.setMessage("Unable to process");
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse baseResponse = gson.fromJson(result, type);

                        onFinishedListener.onFinishedListener(baseResponse);
                    }

                }
            });
        }

        /**
         * Fetches the subjects offered for the options in RequestSubjectBasedOn by posting it as
         * JSON without a token; the reply is a list of GetSubjectsForRegResponse.
         */
        public static void getSubjectBasedOn(Context context, RequestSubjectBasedOn body, final OnFinishedListener<BaseResponse<List<GetSubjectsForRegResponse>>> onFinishedListener) {
            Gson gson = new Gson();
            String postBody = gson.toJson(body);
            RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
            final Headers requestHeaders = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/register/subjects", requestHeaders, requestBody);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetSubjectsForRegResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetSubjectsForRegResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetSubjectsForRegResponse>> responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }

                }
            });

        }

        public static void registrationStaff(Context context, RegistrationStaffModel model, final OnFinishedListener<BaseResponse> onFinishedListener) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String postBody = gson.toJson(model);
            RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
            final Headers requestHeaders = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/register", requestHeaders, requestBody);
                }

                @Override
                public void onPostExecute(String result) {
                    if(result.equals("error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse baseResponse = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(baseResponse);
                    }

                }
            });
        }

        /**
         * Asks the server whether the given credentials can be used, sending user_name and
         * password as query parameters; the answer is a raw BaseResponse.
         */
        public static void checkLogin(Context context,String username,String password, final OnFinishedListener<BaseResponse> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String url = HttpUrl.parse("https://portal.example/api/register/credentials")
                    .newBuilder()
                    .addQueryParameter("user_name",username)
                    .addQueryParameter("password",password)
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals( "error" )) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse baseResponse = gson.fromJson(result, type);

                        onFinishedListener.onFinishedListener( baseResponse );
                    }

                }
            });

        }
    }

    /**
     * Calls used by more than one kind of account: absent notes, device registration,
     * per-conversation daily and medical messages, notifications, galleries, calendar, school
     * profile, bus routes and documents.
     */
    public static class Common {

            /**
             * Submits an absent note as a form with the reason, absence date and resumption date
             * strings; all three must be non-null for FormBody.
             */
            public static void addAbsentNote(Context context, String reason, String dateAbsent, String dateResumption, final OnFinishedListener<BaseResponse> onFinishedListener){

            RequestBody body = new FormBody.Builder()
                    .add( "leave_reason", reason)
                    .add("date_absent", dateAbsent)
                    .add("date_resumption", dateResumption)
                    .build();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/absent-note", requestHeaders, body);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals( "error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }

                }
            });

        }

            /**
             * Registers the device's push registration id with the server. It runs with the
             * progress flag false, so it can be called at startup without a progress UI.
             */
            public static void registerDevice(final Context context, String registration_id, final OnFinishedListener<BaseResponse> onFinishedListener) {

            RequestBody body = new FormBody.Builder()
                    .add("registration_id", registration_id)
                    .build();

            final Headers requestHeaders = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .add(AUTHORIZATION, "Bearer " + new SharedPreferenceManager(context).getAccessToken())
                    .build();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, "https://portal.example/api/device", requestHeaders, body);
                }

                @Override
                public void onPostExecute(String result) {

                    if(result.equals("error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        baseResponse.setMessage("Unable to process");
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse baseResponse = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener(baseResponse);
                    }
                }
            });
        }

            /**
             * Posts a daily message to the conversation with the given numeric id; the reply is
             * parsed as a list of messages, so the server returns the conversation after the send.
             */
            public static void sendDailyMessagesById(Context context,int id, String message, String attachment, final OnFinishedListener<BaseResponse<List<GetMessagesResponse>>> onFinishedListener){
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();


            RequestBody body = new FormBody.Builder()
                    .add("message", message)
                    .add("attachment", attachment)
                    .build();

            String url = HttpUrl.parse("https://portal.example/api/send/messages/daily/"+id)
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, requestHeaders, body);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals( "error")) {
                        BaseResponse<List<GetMessagesResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetMessagesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesResponse>> responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }
                }
            });
        }

            /**
             * Posts a medical message to the conversation with the given id; unlike
             * sendDailyMessagesById the id is a String and the reply is a raw BaseResponse.
             */
            public static void sendMedicalMessagesById(Context context, String id, String message, String attachment,final OnFinishedListener<BaseResponse> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();


            RequestBody body = new FormBody.Builder()
                    .add("message", message)
                    .add("attachment", attachment)
                    .build();

            String url = HttpUrl.parse("https://portal.example/api/send/messages/medical/"+id)
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, requestHeaders, body);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals( "error")) {
                        BaseResponse baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse responseBody = gson.fromJson( result, type );
                        onFinishedListener.onFinishedListener( responseBody );
                    }
                }
            });
        }


            /**
             * Fetches the daily messages of one conversation; the id is appended to the path as
             * given.
             */
            public static void getDailyMessagesById(Context context, String id, final OnFinishedListener<BaseResponse<List<GetMessagesResponse>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();



            String url = HttpUrl.parse("https://portal.example/api/get/messages/daily/"+id)
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetMessagesResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetMessagesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });
        }

            /**
             * Fetches the medical messages of one conversation; same shape as getDailyMessagesById
             * with the medical path.
             */
            public static void getMedicalMessagesById(Context context, String id, final OnFinishedListener<BaseResponse<List<GetMessagesResponse>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();



            String url = HttpUrl.parse("https://portal.example/api/get/messages/medical/"+id)
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetMessagesResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetMessagesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesResponse>>  responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });
        }

            /**
             * Fetches the account's notifications as a list; there is no paging, so the server
             * decides how many are returned.
             */
            public static void getNotification(Context context, final OnFinishedListener<BaseResponse<List<NotificationResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/messages/notifications")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<NotificationResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<NotificationResponse>>>() {
                        }.getType();
                        BaseResponse<List<NotificationResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });

        }

            /**
             * Fetches the list of video galleries; files inside a gallery come from
             * getGalleryFiles.
             */
            public static void getVideoGalleries(Context context, final OnFinishedListener<BaseResponse<List<GetVideoGalleriesResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/gallery/video_gallery")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error" )) {
                        BaseResponse<List<GetVideoGalleriesResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetVideoGalleriesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetVideoGalleriesResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


                }
            });

        }

            /**
             * Fetches the list of image galleries; like videos, the files of a gallery are fetched
             * separately by id.
             */
            public static void getImageGalleries(Context context, final OnFinishedListener<BaseResponse<List<GetImageGalleriesResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/gallery/image_gallery")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error")) {
                        BaseResponse<List<GetImageGalleriesResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener(baseResponse);
                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetImageGalleriesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetImageGalleriesResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }

                }
            });

        }

            /**
             * Fetches one page of files from the gallery with the given id. For id 9, page 1 and
             * limit 20 the path ends in "/files/9" with query page=1&limit=20.
             */
            public static void getGalleryFiles(Context context,int id,int page,int limit, final OnFinishedListener<BaseResponse<List<GetGalleryFilesResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String url = HttpUrl.parse("https://portal.example/api/gallery/files/"+id)
                    .newBuilder()
                    .addQueryParameter("page",page+"")
                    .addQueryParameter("limit",limit+"")
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error" )) {
                        BaseResponse<List<GetGalleryFilesResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetGalleryFilesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetGalleryFilesResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


                }
            });

        }

            /**
             * Fetches calendar events for a month given as month_year. An empty string means the
             * current month; null is not handled and throws on length().
             */
            public static void getCalendarEvents(Context context,String monthYear,final OnFinishedListener<BaseResponse<List<GetCalendarEventsResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            // Default to the first day of the current month
            if(monthYear.length() == 0) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH counts from 0, hence the +1. The month is not zero-padded, so for
                // MONTH 0 the value is the year followed by "-1-01".
                monthYear = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-01";
            }

            String url = HttpUrl.parse("https://portal.example/api/calender-events")
                    .newBuilder()
                    .addQueryParameter("month_year",monthYear)
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error" )) {
                        BaseResponse<List<GetCalendarEventsResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetCalendarEventsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetCalendarEventsResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


                }
            });

        }

            /**
             * Fetches the school profile; the header order differs from the others (content type
             * before authorization) but the headers sent are the same.
             */
            public static void getSchoolProfile(Context context,final OnFinishedListener<BaseResponse<GetSchoolProfileResponse>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,"https://portal.example/api/school/profile");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error" )) {
                        BaseResponse<GetSchoolProfileResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetSchoolProfileResponse>>() {
                        }.getType();
                        BaseResponse<GetSchoolProfileResponse> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


        }
    });

        }

            /**
             * Fetches the bus routes as a list of GetBusRoutesResponse, with no filters.
             */
            public static void getBusRoutes(Context context,final OnFinishedListener<BaseResponse<List<GetBusRoutesResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,"https://portal.example/api/bus/routes");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error" )) {
                        BaseResponse<List<GetBusRoutesResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetBusRoutesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetBusRoutesResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


                }
            });

        }

            /**
             * Fetches the list of documents available to the account, with no filters or paging.
             */
            public static void getDocuments(Context context, final OnFinishedListener<BaseResponse<List<GetDocumentsResponse>>> onFinishedListener){

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            Headers requestHeaders = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://portal.example/api/documents")
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context,requestHeaders,url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals( "error" )) {
                        BaseResponse<List<GetDocumentsResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode( 1 );
                        onFinishedListener.onFinishedListener( baseResponse );
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetDocumentsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetDocumentsResponse>> responseBase = gson.fromJson(result, type);
                        onFinishedListener.onFinishedListener( responseBase );
                    }


                }
            });

        }

    }

    /**
     * Single callback for both outcomes: a server reply and a local failure both arrive here, and
     * the caller tells them apart by the status code, 1 or -1 for a local failure.
     */
    public interface OnFinishedListener<T> {
        void onFinishedListener(T result);

    }

    /**
     * Sends a PUT and returns the response body text, or "error" when there was no response or the
     * body could not be read. It blocks until the whole body has been read, so it must not run on
     * the UI thread.
     */
    public String sendPutRequest(Context context, String url, Headers headers, RequestBody body) {
        // newBuilder copies the caller's headers into a new builder; Accept and appid are appended
        // and the caller's Headers object is left unchanged, since OkHttp Headers are immutable.
        Headers finalHeaders = headers.newBuilder()
                .add("Accept","application/json")
                .add("appid","com.example.app")
                .build();
        // Every helper reuses the OkHttpClient held by the application object, so connection
        // pooling and client settings are shared; the cast needs the app's Application class to be
        // CyvaRenApp, or a ClassCastException is thrown.
        OkHttpClient okHttpClient = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .headers(finalHeaders)
                .put(body)
                .build();

        Response response = null;
        String result = "error";
        try {
            // execute() runs the call synchronously; an IOException such as no network or a
            // timeout leaves response null, which becomes "error" below.
            response = okHttpClient.newCall(request).execute();
            // For a status outside 200–299 the exception is caught right away and only printed.
            // Because response was already assigned, its body is still read below and returned, so
            // a 401 with a JSON body reaches the caller's parser instead of the "error" branch.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (response != null) {
                // string() reads the entire body into memory, decoding with the charset in the
                // response Content-Type, or UTF-8 when none is given; close then returns the
                // connection to the pool.
                result = response.body().string();
                response.close();
            } else {
                return "error";
            }
        } catch (IOException e) {
            // The response is closed on a read failure too, so a failed read does not hold a
            // pooled connection open.
            if (response != null)
                response.close();
            e.printStackTrace();
            return "error";
        }

        return result;
    }

    /**
     * Sends a POST with the given body and returns the body text or "error", with the same status
     * and failure handling as sendPutRequest; used for both JSON and form bodies.
     */
    public String sendPostRequest(Context context, String url, Headers headers, RequestBody body) {
        Headers finalHeaders = headers.newBuilder()
                .add("Accept","application/json")
                .add("appid","com.example.app")
                .build();
        OkHttpClient okHttpClient = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .headers(finalHeaders)
                .post(body)
                .build();

        Response response = null;
        String result = "error";
        try {
            response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (response != null) {
                result = response.body().string();
                response.close();
            } else {
                return "error";
            }
        } catch (IOException e) {
            if (response != null)
                response.close();
            e.printStackTrace();
            return "error";
        }

        return result;
    }

    /**
     * Sends a DELETE and returns the body text or "error". Unlike the other helpers it is private,
     * and its body may be null, as logout passes.
     */
    private String sendDeleteRequest(Context context, String url, Headers headers, RequestBody body) {
        Headers finalHeaders = headers.newBuilder()
                .add("Accept","application/json")
                .add("appid","com.example.app")
                .build();
        OkHttpClient okHttpClient = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .headers(finalHeaders)
                .delete(body)
                .build();

        Response response = null;
        String result = "error";
        try {
            response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (response != null) {
                result = response.body().string();
                response.close();
            } else {
                return "error";
            }
        } catch (IOException e) {
            if (response != null)
                response.close();
            e.printStackTrace();
            return "error";
        }

        return result;
    }

    /**
     * Sends a GET and returns the body text or "error". Its parameter order (headers before url)
     * differs from the other three helpers, so arguments are easy to swap when editing calls.
     */
    public String sendGetRequest(Context context, Headers headers, String url) {
        Headers finalHeaders = headers.newBuilder()
                .add("Accept","application/json")
                .add("appid","com.example.app")
                .build();
        OkHttpClient okHttpClient = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();

        Request request = new Request.Builder()
                .headers(finalHeaders)
                .url(url)
                .build();

        Response response = null;
        String result = "error";
        try {
            response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (response != null) {
                result = response.body().string();
                Log.i("devoloTest", "result: " + result);
                response.close();
            } else {
                return "error";
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (response != null)
                response.close();
            return "error";
        }

        return result;
    }

    /**
     * Fetches gate attendance with the same filters and query as Teacher.getGateAttendances,
     * exposed directly on ServerApi.
     */
    public static void getGateAttendances(Context context, String startDate, String endDate, int sessionID, final int classId, String search, int limit, String type, int termID, final OnFinishedListener<BaseResponse<List<GetAttendanceResponse>>> onFinishedListener) {

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

        final Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .add("Accept", "application/json")
                .build();
        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://portal.example/api/attendance/student/gate").newBuilder();

        if (!TextUtils.isEmpty(startDate)) {
            urlBuilder.addQueryParameter("start_date", startDate);
        }

        if (!TextUtils.isEmpty(endDate)) {
            urlBuilder.addQueryParameter("end_date", endDate);
        }
        if (sessionID != -1) {
            urlBuilder.addQueryParameter("session_id", sessionID + "");
        }
        if (termID != -1) {
            urlBuilder.addQueryParameter("term_id", termID + "");
        }
        if (classId != -1) {
            urlBuilder.addQueryParameter("class_id", classId + "");
        }
        if (!TextUtils.isEmpty(search)) {
            urlBuilder.addQueryParameter("search", search);
        }
        if (!TextUtils.isEmpty(type)) {
            urlBuilder.addQueryParameter("type", type);
        }
        String url = urlBuilder.addQueryParameter("limit", limit + "")
                .build()
                .toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<List<GetAttendanceResponse>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<GetAttendanceResponse>>>() {
                    }.getType();
                    BaseResponse<List<GetAttendanceResponse>> responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responseBase);
                }
            }
        });
    }

    /**
     * Fetches the student's gate attendance from the general attendance endpoint with the type
     * fixed to gate, parsed as GetGateAttendance. Optional filters follow the same rules as
     * Student.getAttendances: -1 or empty means omit.
     */
    public static void getStudentGateAttendances(Context context, String startDate, String endDate, int sessionID, int termID, int limit, final OnFinishedListener<BaseResponse<List<GetGateAttendance>>> onFinishedListener) {

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

        final Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .add("Accept", "application/json")
                .build();
        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://portal.example/api/attendance").newBuilder();

        if (!TextUtils.isEmpty(startDate)) {
            urlBuilder.addQueryParameter("start_date", startDate);
        }

        if (!TextUtils.isEmpty(endDate)) {
            urlBuilder.addQueryParameter("end_date", endDate);
        }
        if (sessionID != -1) {
            urlBuilder.addQueryParameter("session_id", sessionID + "");
        }
        if (termID != -1) {
            urlBuilder.addQueryParameter("term_id", termID + "");
        }

        urlBuilder.addQueryParameter("limit", limit + "");
        // The type is added after limit, so the query ends limit=..&type=gate; order does not
        // change its meaning.
        urlBuilder.addQueryParameter("type", "gate");
        String url = urlBuilder
                .build()
                .toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<List<GetGateAttendance>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<GetGateAttendance>>>() {
                    }.getType();
                    BaseResponse<List<GetGateAttendance>> responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responseBase);
                }
            }
        });
    }

    /**
     * Searches students by text and returns a cold Observable: nothing is sent until it is
     * subscribed, and the blocking request runs on whatever scheduler the subscriber chooses. Each
     * subscription sends a new request.
     */
    public static Observable<List<com.cyvaren.app.security.Student>> searchStudent(final Context context, final String search, final int limit) {
        // fromCallable runs call() once per subscription and emits its return value, or the thrown
        // exception as an error.
        return Observable.fromCallable(new Callable<List<com.cyvaren.app.security.Student>>() {
            @Override
            public List<com.cyvaren.app.security.Student> call() throws Exception {
                SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
                Headers requestHeaders = new Headers.Builder()
                        .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                        .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                        .build();
                String url = HttpUrl.parse("https://portal.example/api/students/data")
                        .newBuilder()
                        .addQueryParameter("limit", String.valueOf(limit))
                        .addQueryParameter("search", search)
                        .build()
                        .toString();

                String result = new ServerApi().sendGetRequest(context, requestHeaders, url);
                if (result.equals("error")) {
                    // On a transport failure the search emits an empty list instead of an error,
                    // so subscribers see "no matches" rather than a failure.
                    return new ArrayList<>(1);
                } else {
                    Gson gson = new Gson();
                    Type typeToken = new TypeToken<BaseResponse<List<com.cyvaren.app.security.Student>>>() {
                    }.getType();
                    BaseResponse<List<com.cyvaren.app.security.Student>> baseResponse = gson.fromJson(result, typeToken);
                    // Only the data list is emitted; the status and message are dropped. RxJava 2
                    // treats a null return from fromCallable as an error, so a reply without data
                    // reaches the subscriber as onError.
                    return baseResponse.getData();
                }
            }
        });
    }

    /**
     * Fetches one page of full student data without the progress UI; it uses the same endpoint as
     * searchStudent with page instead of search.
     */
    public static void fetchAllStudentsData(final Context context, int page, int limit, final OnFinishedListener<BaseResponse<List<com.cyvaren.app.security.Student>>> onFinishedListener) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        String url = HttpUrl.parse("https://portal.example/api/students/data")
                .newBuilder()
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("limit", String.valueOf(limit))
                .build()
                .toString();

        AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<List<com.cyvaren.app.security.Student>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<com.cyvaren.app.security.Student>>>() {
                    }.getType();
                    BaseResponse<List<com.cyvaren.app.security.Student>> baseResponse = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(baseResponse);
                }
            }
        });

    }



    /**
     * Sends one student's gate attendance with the fingerprint template and a timestamp. On
     * success it only logs; on failure it saves the record to the local StudentDatabase. No
     * listener is called, so callers learn nothing about the outcome.
     */
    public static void saveGateAttendance(final Context context, final com.cyvaren.app.security.Student student, final String status, boolean isShowLoading, final long timeStamp) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        final Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        // Base64.DEFAULT wraps the output with a line break every 76 characters and adds a
        // trailing newline; the form encoding then carries those line breaks to the server.
        String base64 = Base64.encodeToString(student.fingerprint, Base64.DEFAULT);


        // The finger is always sent as "right", and unix_date_time is the millisecond timestamp
        // divided by 1000 with integer division, e.g. 5500 ms becomes "5".
        RequestBody body = new FormBody.Builder()
                .add("status", status)
                .add("student_id", student.student_id +"")
                .add("finger", "right")
                .add("unix_date_time", String.valueOf(timeStamp/1000))
                .add("finger_print", base64)
                .build();

        final String url = HttpUrl.parse("https://portal.example/api/gate/attendance/thumb")
                .newBuilder()
                .build()
                .toString();

        AsyncTools.apiAsyncProgress(context, isShowLoading, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendPostRequest(context, url, requestHeaders, body);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    // A failed send does not retry here; the record is kept locally instead.
                    saveAttendanceOnFail();
                } else {
                    Log.i("ATTENDANCE", "ATTENDANCE MARKED :" + status);
                }
            }

            // Keeps the attendance locally so it can be sent later
            private void saveAttendanceOnFail() {
                // The stored record keeps the student object, status and the original millisecond
                // timestamp, so a later resend can use the time of the scan, not the time of the
                // resend.
                final Attendance attendance = new Attendance();
                attendance.student = student;
                attendance.status = status;
                attendance.timeStamp = timeStamp;
                // The database write happens on a new thread rather than in onPostExecute, keeping
                // the disk write off the thread that runs the callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // getDatabase is given the same context used for the request.
                        StudentDatabase studentDatabase = StudentDatabase.getDatabase(context);
                        AttendanceDao attendanceDao = studentDatabase.getAttendanceDao();
                        attendanceDao.getAttendances();
                        attendanceDao.saveAttendance(attendance);
                    }
                }).start();
            }
        });
    }

    /**
     * Fetches the transfer letter without a progress UI. A local failure is reported with status
     * -1 here, not 1 as in most calls.
     */
    public static void getTransferLetter(Context context, final OnFinishedListener<BaseResponse<GetTransferLetterResponse>> onFinishedListener) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        String url = HttpUrl.parse("https://portal.example/api/transfer/letter")
                .newBuilder()
                .build()
                .toString();


        AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context,requestHeaders,url);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals("error")) {
                    BaseResponse<GetTransferLetterResponse> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(-1);
                    onFinishedListener.onFinishedListener(baseResponse);
                }else{
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<GetTransferLetterResponse>>() {
                    }.getType();
                    BaseResponse<GetTransferLetterResponse> responses = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responses);
                }

            }
        });
    }

    /**
     * Posts comments and ratings for a report as JSON built from AddCommentToRequest;
     * getCommentAndRatings reads them back with the same model.
     */
    public static void submitCommentAndRatings(Context context, AddCommentToRequest requestModel, final OnFinishedListener<BaseResponse> onFinishedListener){
        Gson gson = new Gson();
        String postBody = gson.toJson(requestModel);
        RequestBody requestBody = RequestBody.create(Constants.JSON, postBody);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        final Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendPostRequest(context, "https://portal.example/api/report/ratings",requestHeaders,requestBody);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode( 1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {
                    }.getType();
                    BaseResponse responseBody = gson.fromJson( result, type );
                    onFinishedListener.onFinishedListener( responseBody );
                }


            }
        });
    }

    /**
     * Fetches the saved comments and ratings for one student in a session and term, parsed into
     * the same AddCommentToRequest model used to submit them.
     */
    public static void getCommentAndRatings(Context context, int sessionId, int termId, String studentId, final OnFinishedListener<BaseResponse<AddCommentToRequest>> onFinishedListener){
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        String url = HttpUrl.parse("https://portal.example/api/report/ratings/data")
                .newBuilder()
                .addQueryParameter("session_id", String.format("%d", sessionId))
                .addQueryParameter("term_id", String.format("%d", termId))
                .addQueryParameter("student_id", studentId)
                .build()
                .toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context,requestHeaders,url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals( "error")) {
                    BaseResponse<AddCommentToRequest> baseResponse = new BaseResponse<>();
                    // As in getTransferLetter, a local failure is marked with -1 rather than 1.
                    baseResponse.setStatusCode( -1 );
                    onFinishedListener.onFinishedListener(baseResponse);
                }else{
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<AddCommentToRequest>>() {
                    }.getType();
                    BaseResponse<AddCommentToRequest> responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responseBase);
                }

            }
        });
    }

    /**
     * Fetches class report data for a principal, with the ids sent as class, section and
     * department, and a caller-controlled progress flag; the ids are always sent.
     */
    public static void getStudentsByClassForPrincipal(Context context, int classId, int section, int department, boolean isShowProgress, final OnFinishedListener<BaseResponse<GetClassDataResponse>> onFinishedListener){
        final String url = HttpUrl.parse("https://portal.example/api/student/report/data")
                .newBuilder()
                .addQueryParameter("class", String.format("%d", classId))
                .addQueryParameter("section", String.format("%d", section))
                .addQueryParameter("department", String.format("%d", department))
                .build()
                .toString();

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        Headers requestHeaders = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        AsyncTools.apiAsyncProgress(context, isShowProgress, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, requestHeaders, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<GetClassDataResponse> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<GetClassDataResponse>>() {
                    }.getType();
                    BaseResponse<GetClassDataResponse> responseBase = gson.fromJson(result, type);
                    onFinishedListener.onFinishedListener(responseBase);
                }

            }
        });
    }
}
