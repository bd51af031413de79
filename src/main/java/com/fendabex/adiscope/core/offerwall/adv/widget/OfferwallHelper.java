/*
 * Formats reward amounts and picks resource ids, messages and URLs for offerwall items. The reward
 * text methods choose between a sponsorship's own text and a Korean-grouped number from
 * formatReward, which relies on trimLeadingZeros for each group. Icon and sticker lookups map type
 * strings or codes to drawable names through ResId and return 0 for anything unmatched.
 * openOfferwallUrl and loadImage are the two methods that act: one opens a query URL built from
 * session and core state, and the other shows an image from the widget cache or starts a
 * background load.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.image.ImageLoadListener;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class OfferwallHelper {

    /**
     * A linked sponsorship item takes precedence over the offerwall item's own amount and unit. A
     * null item yields an empty string rather than an exception.
     */
    public static String getRewardText(OfferwallItem offerwallItem) {
        if (offerwallItem != null) {
            if (offerwallItem.getSponsorshipItem() != null) {
                return getRewardText(offerwallItem.getSponsorshipItem());
            } else {
                return formatReward(offerwallItem.getRewardAmount(), offerwallItem.getRewardUnit(), false);
            }
        } else {
            return "";
        }
    }

    /**
     * Checks in order: explicit reward text, then prefix followed by the formatted amount, then
     * the formatted amount alone. For example, prefix "+" with amount 500 and unit "P" gives
     * "+500P".
     */
    public static String getRewardText(SponsorshipItem sponsorshipItem) {
        if (sponsorshipItem != null) {
            if (!TextUtils.isEmpty(sponsorshipItem.getRewardText())) {
                return sponsorshipItem.getRewardText();
            } else if (!TextUtils.isEmpty(sponsorshipItem.getPrefixReward())) {
                return sponsorshipItem.getPrefixReward()
                        + formatReward(sponsorshipItem.getRewardAmount(), sponsorshipItem.getRewardUnit(), false);
            } else {
                return formatReward(sponsorshipItem.getRewardAmount(), sponsorshipItem.getRewardUnit(), false);
            }
        } else {
            return "";
        }
    }

    // Splits the amount into Korean four-digit groups (만, 억, 조, 경)
    public static String formatReward(long value, String unit, boolean isSimple) {

        // Digits are peeled off from the right four at a time. For 123456789, ones is "6789",
        // tenThousands is "2345" and hundredMillions is "1", with nothing left in strValue, so the
        // result is "1억2345만6789". A non-negative long has at most 19 digits, so whatever strValue
        // still holds after four groups is at most three digits.
        String strValue = "" + value;
        String ones = "", tenThousands = "", hundredMillions = "", trillions = "";
        if (strValue.length() >= 4) {
            ones = strValue.substring(strValue.length() - 4);
            strValue = strValue.substring(0, strValue.length() - 4);
        } else {
            ones = strValue;
            strValue = "";
        }
        if (strValue.length() >= 4) {
            tenThousands = strValue.substring(strValue.length() - 4);
            strValue = strValue.substring(0, strValue.length() - 4);
        } else {
            tenThousands = strValue;
            strValue = "";
        }
        if (strValue.length() >= 4) {
            hundredMillions = strValue.substring(strValue.length() - 4);
            strValue = strValue.substring(0, strValue.length() - 4);
        } else {
            hundredMillions = strValue;
            strValue = "";
        }
        if (strValue.length() >= 4) {
            trillions = strValue.substring(strValue.length() - 4);
            strValue = strValue.substring(0, strValue.length() - 4);
        } else {
            trillions = strValue;
            strValue = "";
        }
        // Each group loses its leading zeros and gets its suffix only if digits remain, so empty
        // groups vanish. For 10000, ones is "0000" and becomes "", and tenThousands is "1" and
        // becomes "1만", giving "1만".
        ones = trimLeadingZeros(ones, "");
        tenThousands = trimLeadingZeros(tenThousands, "만");
        hundredMillions = trimLeadingZeros(hundredMillions, "억");
        trillions = trimLeadingZeros(trillions, "조");
        strValue = trimLeadingZeros(strValue, "경");
        String rewardStr = strValue + trillions + hundredMillions + tenThousands + ones;
        // Only a value of 0 leaves every group empty, since "0" trims to "". This restores "0"
        // before the unit is added.
        if (rewardStr.length() == 0) {
            rewardStr = "0";
        }
        // Simple mode keeps only the largest group from 억 upward. For 123456789 the result is
        // "1억", dropping "2345만6789". Below 1억 nothing is replaced, so 50000 stays "5만".
        if (isSimple) {
            if (strValue.isEmpty()) {
                if (!trillions.isEmpty()) {
                    rewardStr = trillions;
                } else if (!hundredMillions.isEmpty()) {
                    rewardStr = hundredMillions;
                }
            } else {
                rewardStr = strValue;
            }
        }

        // A null unit appends nothing instead of the text "null".
        return rewardStr + (unit == null ? "" : unit);
    }

    /**
     * Returns the input without its leading zeros, plus unitStr only when digits remain. For
     * "0050" the loop stops at index 2, so the result is "50" plus the suffix. "0000" and "" both
     * return "" with no suffix.
     */
    private static String trimLeadingZeros(String input, String unitStr) {
        int length = input.length();
        int trimEndIndex = -1;
        int index = 0;
        while (index < length && input.charAt(index) == '0') {
            trimEndIndex = index;
            index++;
        }
        trimEndIndex += 1;
        input = input.substring(trimEndIndex, input.length());
        if (input.length() > 0) {
            input = input + unitStr;
        }

        return input;
    }

    /**
     * Dark variant of getItemTypeIconId. CPI and CPE share the install icon, and CPA, SP_CPA and
     * SP_CPS share the event icon. A null, empty or unlisted type returns 0.
     */
    public static int getItemTypeDarkIconId(Context context, String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "CPI":
                case "CPE":
                    return ResId.getDrawableId(context, "nps_ic_item_type_install_dark");
                case "CPA":
                case "SP_CPA":
                case "SP_CPS":
                    return ResId.getDrawableId(context, "nps_ic_item_type_event_dark");
            }
        }
        return 0;
    }

    public static int getItemTypeIconId(Context context, String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "CPI":
                case "CPE":
                    return ResId.getDrawableId(context, "nps_ic_item_type_install");
                case "CPA":
                case "SP_CPA":
                case "SP_CPS":
                    return ResId.getDrawableId(context, "nps_ic_item_type_event");
            }
        }
        return 0;
    }

    /**
     * Sticker codes 1, 2 and 3 map to participating, success and deadline. Any other code returns
     * 0. getStickerAltIconId uses the same codes for the "_2" drawables.
     */
    public static int getStickerIconId(Context context, int stickerType) {
        switch (stickerType) {
            case 1:
                return ResId.getDrawableId(context, "nps_ic_sticker_participating");
            case 2:
                return ResId.getDrawableId(context, "nps_ic_sticker_success");
            case 3:
                return ResId.getDrawableId(context, "nps_ic_sticker_deadline");
        }
        return 0;
    }

    public static int getStickerAltIconId(Context context, int stickerType) {
        switch (stickerType) {
            case 1:
                return ResId.getDrawableId(context, "nps_ic_sticker_participating_2");
            case 2:
                return ResId.getDrawableId(context, "nps_ic_sticker_success_2");
            case 3:
                return ResId.getDrawableId(context, "nps_ic_sticker_deadline_2");
        }
        return 0;
    }

    /**
     * The error code is used directly as a string resource name. When the lookup yields 0, the
     * status code is shown instead, e.g. "Unknown Error(500)".
     */
    public static String getErrorMessage(Context context, String errorCode, int statusCode) {
        int stringId = ResId.getStringId(context, errorCode);
        return (stringId != 0)
                ? context.getResources().getString(stringId)
                : String.format(Locale.getDefault(), "Unknown Error(%d)", statusCode);
    }

    /**
     * Joins the session base URL, the path and a query of media, item and creative ids, then
     * appends the encoded full user id. The result is whatever Utils.openUrl returns. An empty or
     * null path returns false without opening anything.
     */
    public static boolean openOfferwallUrl(Context context, String urlPath, String extraUserId, int itemId, int creativeId) {
        if (!TextUtils.isEmpty(urlPath)) {
            StringBuilder baseUrl = new StringBuilder(String.format(
                    Locale.getDefault(),
                    "%s%s?mediaId=%s&itemId=%d&creativesId=%d",
                    SessionManager.getInstance().getBaseUrl(),
                    urlPath,
                    CoreManager.getInstance().getMediaId(),
                    itemId,
                    creativeId
            ));
            baseUrl.append("&userId=").append(CoreManager.getInstance().getEncodedFullUserId(extraUserId));
            return Utils.openUrl(context, baseUrl.toString());
        }
        return false;
    }

    /**
     * new URL(src) only validates src. A malformed value is logged and the view is left untouched.
     * Cached bytes are decoded synchronously, and the tag is set only if decoding succeeds; a
     * decode failure is ignored. With no cached bytes, the tag is set first and an ImageLoadTask
     * or DefaultImageLoadTask is started, the first only when a listener is given.
     */
    public static void loadImage(final ImageView imageView, final String src, final ImageLoadListener listener) {
        try {
            new URL(src);
            byte[] bytes = AdvancedOfferwallActivity.widgetHolder.getCachedBytes(src);
            if (bytes != null) {
                try {
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    imageView.setTag(src);
                } catch (Throwable throwable) {
                    // ignore
                }
            } else if (listener != null) {
                imageView.setTag(src);
                ImageLoadTask imageLoadTask = new ImageLoadTask(imageView, src, listener);
                imageLoadTask.execute();
            } else {
                imageView.setTag(src);
                DefaultImageLoadTask imageLoadTask = new DefaultImageLoadTask(imageView, src);
                imageLoadTask.execute();
            }
        } catch (MalformedURLException e) {
            Logger.log("fileUrl MalformedURLException : " + src);
        }
    }
}
