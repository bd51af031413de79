/*
 * Declares the server endpoints as annotated methods that the NRest client in SessionManager turns
 * into a working implementation through create. Each method returns an Executor for its typed
 * response, which callers either run directly, as the session init task does, or pass to
 * SessionManager.executeWhenReady so that it waits for a session token. @Get or @Post picks the
 * HTTP method and path, @Path fills the brace placeholder of the same name, and @Query, @FormField
 * and @Body name the other request values. Requests carry the Authorization and user-agent headers
 * that SessionManager's connection interceptor adds.
 */
package com.fendabex.adiscope.core.network;

import com.fendabex.adiscope.core.rest.annotation.Body;
import com.fendabex.adiscope.core.rest.annotation.FormField;
import com.fendabex.adiscope.core.rest.annotation.Get;
import com.fendabex.adiscope.core.rest.annotation.Path;
import com.fendabex.adiscope.core.rest.annotation.Post;
import com.fendabex.adiscope.core.rest.annotation.Query;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.model.SessionInit;
import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.model.VideoLoadInfo;
import com.fendabex.adiscope.core.model.VideoShowInfo;
import com.fendabex.adiscope.core.model.adv.CompleteOffer;
import com.fendabex.adiscope.core.model.adv.OfferwallInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallLandingInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.adv.Sponsorship;
import com.fendabex.adiscope.core.model.adv.UserHistory;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.model.cross.CrossInit;
import com.fendabex.adiscope.model.cross.EndingBanner;
import com.fendabex.adiscope.model.cross.FullScreenBanner;
import com.fendabex.adiscope.model.cross.MoreGamesBanner;
import com.fendabex.adiscope.util.nrest.Executor;

public interface SessionApi {

    /**
     * The session init task calls this with appKey as mediaId, a 14-digit local timestamp as time,
     * and the signature of appKey, udid, adid and that timestamp. The session key in the response
     * becomes the Bearer token. On the first init no token exists yet, so this request goes out
     * without an Authorization header.
     */
    @Get(value = "/session/init")
    Executor<SessionInit> initSession(@FormField(value = "mediaId") String mediaId, @FormField(value = "udid") String udid, @FormField(value = "adid") String adid, @FormField(value = "time") String time, @FormField(value = "signature") String signature, @FormField(value = "packageName") String packageName);

    /**
     * The unitId argument replaces {unitId} in the path, so "u1" requests /session/status/unit/u1.
     */
    @Post(value = "/session/status/unit/{unitId}")
    Executor<UnitStatus> getUnitStatus(@Path(value = "unitId") String unitId);

    /**
     * The response type is Void, so only success or failure reaches the caller.
     */
    @Get(value = "/interstitial/statistics/unit/{unitId}/network/{networkId}/view")
    Executor<Void> trackInterstitialView(@Path(value = "unitId") String unitId, @Path(value = "networkId") String networkId, @FormField(value = "userId") String userId);

    /**
     * childYN is passed as a string query value alongside userId.
     */
    @Post(value = "/interstitial/info/unit/{unitId}")
    Executor<InterstitialInfo> fetchInterstitialInfo(@Path(value = "unitId") String unitId, @Query(value = "childYN") String childYN, @Query(value = "userId") String userId);

    /**
     * This path and fetchVideoInfo share the /video-v2/v4/info prefix: this one fetches data per
     * unit, and fetchVideoInfo fetches it for the whole media.
     */
    @Post(value = "/video-v2/v4/info/unit/{unitId}")
    Executor<VideoShowInfo> fetchVideoShowInfo(@Path(value = "unitId") String unitId, @Query(value = "childYN") String childYN, @Query(value = "userId") String userId);

    @Get(value = "/video-v2/statistics/unit/{unitId}/network/{networkId}/instance/{instanceName}/view")
    Executor<Void> trackVideoView(@Path(value = "unitId") String unitId, @Path(value = "networkId") String networkId, @Path(value = "instanceName") String instanceName, @FormField(value = "userId") String userId);

    @Get(value = "/video-v2/reward/{unitId}/{network}/{instanceName}")
    Executor<Void> claimVideoReward(@Path(value = "unitId") String unitId, @Path(value = "network") String network, @Path(value = "instanceName") String instanceName, @FormField(value = "token") String token, @FormField(value = "userId") String userId);

    /**
     * This takes no parameters; anything it needs beyond the URL comes from the interceptor and
     * default headers.
     */
    @Post(value = "/video-v2/v4/info/media")
    Executor<VideoLoadInfo> fetchVideoInfo();

    @Post(value = "/offerwall/v3/offerwalls")
    Executor<OfferwallInfo> fetchOfferwalls(@Query(value = "userId") String userId);

    @Post(value = "/offerwall/v2/info/unit/{unitId}")
    Executor<OfferwallUnitInfo> fetchOfferwallUnitInfo(@Path(value = "unitId") String unitId, @Query(value = "childYN") String childYN, @Query(value = "userId") String userId);

    @Post(value = "/offerwall/v2/offerwalls/done")
    Executor<UserHistory> fetchUserHistory(@Query(value = "userId") String userId);

    @Post(value = "/offerwall/v3/sponsorship/info")
    Executor<Sponsorship> fetchSponsorshipInfo(@Query(value = "userId") String userId);

    /**
     * The two int ids are written into the path, for example item 5 and creative 7 give
     * /item/5/creatives/7/user.
     */
    @Post(value = "/offerwall/v2/sponsorship/validate/item/{itemId}/creatives/{creativesId}/user")
    Executor<SponsorshipValidateItem> validateSponsorship(@Path(value = "itemId") int itemId, @Path(value = "creativesId") int creativesId, @Query(value = "userId") String userId);

    /**
     * This takes the same four values as completeOffer, but sends them as query values on a POST,
     * while completeOffer sends them as form fields on a GET.
     */
    @Post(value = "/offerwall/v2/requestJoin")
    Executor<OfferwallLandingInfo> requestJoinOfferwall(@Query(value = "campaignKey") String campaignKey, @Query(value = "groupId") int groupId, @Query(value = "userId") String userId, @Query(value = "network") String network);

    @Get(value = "/offerwall/v2/completeOffer/v2")
    Executor<CompleteOffer> completeOffer(@FormField(value = "userId") String userId, @FormField(value = "network") String network, @FormField(value = "campaignKey") String campaignKey, @FormField(value = "groupId") int groupId);

    /**
     * The /cross calls that follow carry no arguments, except the tracking call.
     */
    @Get(value = "/cross/init")
    Executor<CrossInit> fetchCrossInit();

    @Post(value = "/cross/fullScreenPopup")
    Executor<FullScreenBanner> fetchFullScreenBanner();

    @Post(value = "/cross/endingPopup")
    Executor<EndingBanner> fetchEndingBanner();

    @Post(value = "/cross/moreGames")
    Executor<MoreGamesBanner> fetchMoreGamesBanner();

    /**
     * gotoMarket and destMediaId are passed as boolean and int form values beside the string
     * category and action.
     */
    @Get(value = "/cross/tracking")
    Executor<Void> trackCrossEvent(@FormField(value = "userId") String userId, @FormField(value = "category") String category, @FormField(value = "action") String action, @FormField(value = "gotoMarket") boolean gotoMarket, @FormField(value = "destMediaId") int destMediaId);

    /**
     * All twelve fields are Strings, including groupId and itemId, which other endpoints take as
     * int.
     */
    @Get(value = "/offerwall/v2/inquire")
    Executor<Void> submitInquiry(@FormField(value = "campaignKey") String campaignKey, @FormField(value = "adName") String adName, @FormField(value = "network") String network,
                                 @FormField(value = "name") String name, @FormField(value = "content") String content, @FormField(value = "email") String email,
                                 @FormField(value = "userId") String userId, @FormField(value = "eventId") String eventId, @FormField(value = "phoneNum") String phoneNum,
                                 @FormField(value = "attendDate") String attendDate, @FormField(value = "groupId") String groupId, @FormField(value = "itemId") String itemId);

    @Get(value = "/analytics/report")
    Executor<String> reportAnalytics(@Body AnalyticsReport report);
}
