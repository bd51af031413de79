/*
 * Wraps the member profile endpoints: one combined fetch of member info, friend check and
 * publisher, plus separate reads and updates for nickname, gender, region, profile image and
 * friend blocking. Each method builds one request, mostly a PPRequestAuth, and adds its parameters
 * or multipart parts. It then returns the AsyncTask from PPNetwork.requestCallback, which delivers
 * the JsonResult body parsed to the TypeToken's type. The methods share no state with each other;
 * their common inputs are PPApp.getAppId and the request classes.
 */
package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.util.PPFileUtil;
import com.brareno.member.api.model.AppPublisher;
import com.brareno.member.api.model.AreaItem;
import com.brareno.member.api.model.FriendsCheck;
import com.brareno.member.api.model.Member;
import com.brareno.member.api.model.MyArea;
import com.brareno.member.api.model.ProfileAll;
import com.brareno.member.request.PPRequestComposite;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.multipart.PPFilePart;
import com.brareno.network.multipart.PPStringPart;
import com.brareno.network.request.PPRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 회원정보 REST API
 */
public class PPMemberApi {

    /**
     * 회원정보 조회, 친구리스트 체크, 퍼블리셔 조회를 한 번에 요청한다.<br>
     * 결과는 memberInfo, friendsCheck, publisher 키로 callback에 들어온다.
     *
     * @see Member, FriendsCheck, AppPublisher
     */
    public static AsyncTask<?, ?, ?> requestFriendCheckAndMemberInfoAndPublisher(
            PPCallback<Map<String, Object>> callback) {
        // Each map key is the name its part of the combined result is read by, so renaming a key
        // breaks callers that look it up. A HashMap keeps no insertion order, so the 0-1-2
        // numbering below does not set the order the requests are held in.
        Map<String, PPRequest> requests = new HashMap<String, PPRequest>();

        // 0. Member API 호출
        PPRequestAuth<Member> memberRequest = new PPRequestAuth<Member>(
                HttpScheme.HTTPS, HttpMethod.GET, "/members/@self",
                new TypeToken<JsonResult<Member>>() {
                });

        // app_id is sent as a parameter on the member lookup. The publisher path below carries an
        // {app_id} placeholder with the same name.
        memberRequest.addParam("app_id", PPApp.getAppId());
        requests.put("memberInfo", memberRequest);

        // 1. Friend Check API 호출
        PPRequestAuth<FriendsCheck> friendsCheckRequest = new PPRequestAuth<FriendsCheck>(
                HttpScheme.HTTPS, HttpMethod.GET, "/friends/check",
                new TypeToken<JsonResult<FriendsCheck>>() {
                });

        // The friend check adds no parameters of its own.
        requests.put("friendsCheck", friendsCheckRequest);

        // 2. Publisher API 호출
        PPRequestAuth<AppPublisher> publisherRequest = new PPRequestAuth<AppPublisher>(
                HttpScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/publisher",
                new TypeToken<JsonResult<AppPublisher>>() {
                });

        publisherRequest.addParam("app_id", PPApp.getAppId());

        requests.put("publisher", publisherRequest);

        // The composite wraps all three requests and is sent as one, so the callback receives a
        // single Map rather than three separate results.
        PPRequestComposite request = new PPRequestComposite(requests);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 프로필 전체를 취득하는 api
     *
     * @see ProfileAll
     */
    public static AsyncTask<?, ?, ?> requestProfile(
            PPCallback<ProfileAll> callback) {

        // Fetches the whole profile in one call; the per-field getters below use narrower
        // endpoints.
        PPRequestAuth<ProfileAll> request = new PPRequestAuth<ProfileAll>(HttpScheme.HTTPS,
                HttpMethod.GET, "/members/profile/selectAll",
                new TypeToken<JsonResult<ProfileAll>>() {
                }
        );

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 별명을 취득하는 api
     */
    public static AsyncTask<?, ?, ?> requestNickname(
            PPCallback<Map<String, String>> callback) {

        // The nickname comes back as a string map rather than a model class, so the key to read is
        // whatever the returned JSON object contains.
        PPRequestAuth<Map<String, String>> request = new PPRequestAuth<Map<String, String>>(
                HttpScheme.HTTPS, HttpMethod.GET,
                "/members/profile/nickname/select",
                new TypeToken<JsonResult<Map<String, String>>>() {
                });

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 별명을 저장하는 api
     */
    public static AsyncTask<?, ?, ?> requestNicknameUpdate(String nickname,
                                                           PPCallback<Boolean> callback) {

        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(
                HttpScheme.HTTPS, HttpMethod.POST,
                "/members/profile/nickname/update",
                new TypeToken<JsonResult<Boolean>>() {
                });

        // The nickname is posted as given, with no length or blank check here.
        request.addParam("nickname", nickname);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 성별을 취득하는 api
     */
    public static AsyncTask<?, ?, ?> requestGender(
            PPCallback<Map<String, String>> callback) {

        PPRequestAuth<Map<String, String>> request = new PPRequestAuth<Map<String, String>>(
                HttpScheme.HTTPS, HttpMethod.GET,
                "/members/profile/gender/select",
                new TypeToken<JsonResult<Map<String, String>>>() {
                });

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 성별을 저장하는 api
     *
     * @param gender 성별
     */
    public static AsyncTask<?, ?, ?> requestGenderUpdate(String gender,
                                                         PPCallback<Boolean> callback) {

        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(
                HttpScheme.HTTPS, HttpMethod.POST,
                "/members/profile/gender/update",
                new TypeToken<JsonResult<Boolean>>() {
                });

        // gender is a free string; this method enforces no set of allowed values.
        request.addParam("gender", gender);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 지역 정보를 리스트로 가져오는 api
     *
     * @param depth 지역 단계
     * @param code 해당 depth에 해당하는 지역 정보를 리스트로 가져온다.<br>
     */
    public static AsyncTask<?, ?, ?> requestAreaList(int depth, long code,
                                                     PPCallback<List<AreaItem>> callback) {

        PPRequestAuth<List<AreaItem>> request = new PPRequestAuth<List<AreaItem>>(
                HttpScheme.HTTPS, HttpMethod.GET, "/members/profile/geo/list",
                new TypeToken<JsonResult<List<AreaItem>>>() {
                });

        // depth is an int and code a long. addParam accepts them as numbers, and its own code
        // decides how they become text.
        request.addParam("depth", depth);
        request.addParam("code", code);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 회원 지역 정보를 가져오는 api
     *
     * @see MyArea
     */
    public static AsyncTask<?, ?, ?> requestArea(PPCallback<MyArea> callback) {

        PPRequestAuth<MyArea> request = new PPRequestAuth<MyArea>(
                HttpScheme.HTTPS, HttpMethod.GET, "/members/profile/geo/select",
                new TypeToken<JsonResult<MyArea>>() {
                });

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 회원 지역 정보를 저장하는 api
     *
     * @param districtSrl 시/군/구 (예: 강남구)
     * @param countySrl 동/읍/면 (예: 신사동)
     */
    public static AsyncTask<?, ?, ?> requestAreaUpdate(long districtSrl,
                                                       long countySrl, PPCallback<Boolean> callback) {

        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(
                HttpScheme.HTTPS, HttpMethod.POST,
                "/members/profile/geo/update",
                new TypeToken<JsonResult<Boolean>>() {
                });

        // districtSrl and countySrl are sent together in one POST, so a region update always sets
        // both levels at once.
        request.addParam("district_srl", districtSrl);
        request.addParam("county_srl", countySrl);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 회원 프로필 이미지 리스트를 가져오는 API
     */
    public static AsyncTask<?, ?, ?> requestImageList(
            PPCallback<List<String>> callback) {

        // Unlike the others, this uses the plain PPRequest class with a trailing false argument
        // instead of PPRequestAuth.
        PPRequest request = new PPRequest(
                HttpScheme.HTTPS, HttpMethod.GET, "/members/profile/imgs",
                new TypeToken<JsonResult<List<String>>>() {
                }, false);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 회원 프로필 이미지 정보를 갱신하는 API
     *
     * @param url 이미지 파일 경로
     */
    public static AsyncTask<?, ?, ?> requestImageUpdate(String url,
                                                        PPCallback<Boolean> callback) {

        // Sets the profile image by URL. requestImageFileUpdate instead uploads the file itself to
        // a different endpoint.
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(
                HttpScheme.HTTPS, HttpMethod.POST,
                "/members/profile/img/url",
                new TypeToken<JsonResult<Boolean>>() {
                });

        request.addParam("url", url);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 회원 프로필 이미지를 갱신하는 API
     *
     * @param file 이미지 파일
     */
    public static AsyncTask<?, ?, ?> requestImageFileUpdate(File file,
                                                            PPCallback<Map<String, String>> callback) {

        // The upload is multipart, with a file part named file and a string part named format. It
        // returns a string map rather than a Boolean.
        PPRequestAuth<Map<String, String>> request = new PPRequestAuth<Map<String, String>>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/profile/2/update",
                new TypeToken<JsonResult<Map<String, String>>>() {
                });

        // file must be non-null, since file.getName() is called on it below and would throw a
        // NullPointerException.
        request.addPart(new PPFilePart("file", file));
        // format is the file extension in upper case, converted the same in every locale. For
        // example, an extension "png" becomes "PNG".
        request.addPart(new PPStringPart("format", PPFileUtil
                .getFileExt(file.getName()).toUpperCase(Locale.ROOT)));

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 친구 차단 여부를 설정하는 API
     *
     * @param memberId 대상 회원 id
     * @param block 차단여부
     */
    public static AsyncTask<?, ?, ?> requestFriendBlock(long memberId,
                                                        boolean block, PPCallback<Boolean> callback) {
        // The block flag is sent with a GET, and the path holds a {member_id} placeholder with the
        // same name as the member_id parameter added below.
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(
                HttpScheme.HTTPS, HttpMethod.GET, "/contact/friends/{member_id}/setBlock",
                new TypeToken<JsonResult<Boolean>>() {
                });

        request.addParam("member_id", memberId);
        // block is passed as a boolean, so its form in the request depends on addParam.
        request.addParam("block", block);

        return PPNetwork.requestCallback(request, callback);
    }
}
