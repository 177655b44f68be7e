/*
 * Chooses one push channel per device and routes alias calls to it. registerPush picks
 * MiPushClient on devices matched by DeviceUtil.isXiaomi and JPushInterface otherwise, shuts the
 * other channel off, and records the choice in the static pushType. setAlias and unsetAlias read
 * pushType, so registerPush must run first in the process. Before that, pushType is 0 and calls go
 * to JPushInterface.
 */
package com.telvivia.eask.util;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telvivia.eask.application.BLYApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Set;

public class PushUtil {

    /**
     * 1 means MiPushClient and 0 means JPushInterface.
     */
    static int pushType = 0;

    public static void registerPush() {
        //注册推送服务
        if (DeviceUtil.isXiaomi()) {
            pushType = 1;
            MiPushClient.registerPush(BLYApplication.getInstance(),
                    "YOUR_MIPUSH_APP_ID",
                    "YOUR_MIPUSH_APP_KEY");

            try {
                // Stopping the other service keeps the device on a single channel; failures are
                // only logged.
                JPushInterface.stopPush(BLYApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pushType = 0;
            // Debug mode is switched on unconditionally.
            JPushInterface.setDebugMode(true);
            JPushInterface.init(BLYApplication.getInstance());

            try {
                MiPushClient.disablePush(BLYApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // isXiaomi is evaluated again here rather than read back from pushType.
        Logger.logDebug("registerPushService", DeviceUtil.isXiaomi() + "," + pushType);
    }

    /**
     * The trader ID in decimal form becomes the alias, so pushes can target one trader.
     */
    public static void setAlias(int traderId) {
        if (pushType == 1) {
            //小米推送
            MiPushClient.setAlias(BLYApplication.getInstance(), traderId + "", null);
        } else {
            //极光推送
            JPushInterface.setAlias(BLYApplication.getInstance(), traderId + "", new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    // 0 is logged as success and 6002 as a timeout; the label string is used as it
                    // stands.
                    switch (code) {
                        case 0:
                            Logger.logDebug("StaggeredGridLayoutManager", "Set tag and alias success");
                            break;
                        case 6002:
                            Logger.logDebug("StaggeredGridLayoutManager", "Failed to set alias and tags due to timeout. Try again after 60s.");
                            break;
                        default:
                            Logger.logDebug("StaggeredGridLayoutManager", "Failed with errorCode = " + code);
                            break;
                    }
                }
            });
        }
    }

    public static void unsetAlias(int traderId) {
        if (pushType == 1) {
            MiPushClient.unsetAlias(BLYApplication.getInstance(), traderId + "", null);
        } else {
            try {
                // On this path the alias is cleared by setting it to an empty string; traderId is
                // used only on the MiPushClient path.
                JPushInterface.setAlias(BLYApplication.getInstance(), "", new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        Logger.logDebug("JPushInterface.setAlias[]", code + "," + alias + "," + tags);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
