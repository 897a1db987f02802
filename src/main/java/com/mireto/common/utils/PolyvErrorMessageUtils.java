/*
 * Turns a numeric video playback error code into a Chinese message for the user by checking it
 * against fixed codes one by one. A code that matches none of them gets a generic message telling
 * the user the video cannot play and to contact the administrator.
 */
package com.mireto.common.utils;

public class PolyvErrorMessageUtils {

    /**
     * Codes in the 20000 range cover network, traffic, account, local file, play credential, video
     * id, quality and video-info loading problems. Codes in the 30000 range cover playback speed,
     * cached files, switching, question data, authorization and storage permission. Many codes,
     * such as 20017, 30003 and 30019, return the same generic text as the final else.
     */
    public static String getPlayErrorMessage(int playErrorReason) {
        String playErrorMsg;
        if (playErrorReason == 20003) {
            playErrorMsg = "无法连接网络，请连接网络后播放";
        } else if (playErrorReason == 20004) {
            playErrorMsg = "流量超标，请向管理员反馈";
        } else if (playErrorReason == 20005) {
            playErrorMsg = "账号过期，请向管理员反馈";
        } else if (playErrorReason == 20007) {
            playErrorMsg = "本地视频文件损坏，请重新下载";
        } else if (playErrorReason == 20008) {
            playErrorMsg = "播放异常，请重新播放";
        } else if (playErrorReason == 20009) {
            playErrorMsg = "非法播放，请向管理员反馈";
        } else if (playErrorReason == 20010) {
            playErrorMsg = "请先设置播放凭证，再进行播放";
        } else if (playErrorReason == 20011) {
            playErrorMsg = "视频状态异常，无法播放，请向管理员反馈";
        } else if (playErrorReason == 20014) {
            playErrorMsg = "视频id不正确，请设置正确的视频id进行播放";
        } else if (playErrorReason == 20015) {
            playErrorMsg = "清晰度不正确，请设置正确的清晰度进行播放";
        } else if (playErrorReason == 20016) {
            playErrorMsg = "视频信息加载失败，请尝试切换网络重新播放";
        }else if (playErrorReason == 20017) {
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }else if (playErrorReason == 20018) {
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }else if (playErrorReason == 30001) {
            playErrorMsg = "播放速度不正确，请设置正确的播放速度进行播放";
        }else if (playErrorReason == 30002) {
            playErrorMsg = "找不到缓存的视频文件，请连网后重新下载";
        }else if (playErrorReason == 30003) {
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }else if (playErrorReason == 30004) {
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }else if (playErrorReason == 30005) {
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }else if (playErrorReason == 30006) {
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }else if (playErrorReason == 30007) {
            // 30007 and 30008 report a switch to the quality or speed already in use. 30009 and
            // 30010 report a switch tried before playback started.
            playErrorMsg = "切换清晰度相同，请选择其它清晰度";
        }else if (playErrorReason == 30008) {
            playErrorMsg = "切换播放速度相同，请选择其它播放速度";
        }else if (playErrorReason == 30009) {
            playErrorMsg = "未开始播放视频不能切换清晰度，请先播放视频";
        }else if (playErrorReason == 30010) {
            playErrorMsg = "未开始播放视频不能切换播放速度，请先播放视频";
        }else if (playErrorReason == 30011) {
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }else if (playErrorReason == 30012) {
            playErrorMsg = "视频问答数据加载失败，请重新播放或者切换网络重新播放";
        }else if (playErrorReason == 30013) {
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }else if (playErrorReason == 30014) {
            playErrorMsg = "视频没有这个清晰度，请切换其它清晰度";
        }else if (playErrorReason == 30015) {
            playErrorMsg = "播放授权获取失败，请重新播放或者切换网络重新播放或者向管理员反馈";
        }else if (playErrorReason == 30016) {
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }else if (playErrorReason == 30017) {
            playErrorMsg = "视频异常结束，请重新播放或者向管理员反馈";
        }else if (playErrorReason == 30018) {
            playErrorMsg = "检测到拒绝读取存储设备，请先为应用程序分配权限，再重新播放";
        }else if (playErrorReason == 30019) {
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }
        else {
            // Any code not listed above, including 0 or a negative value, lands here, so every
            // input returns a non-null message.
            playErrorMsg = "当前视频无法播放，请向管理员反馈";
        }

        return playErrorMsg;
    }

}
