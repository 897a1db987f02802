/*
 * Static lookup tables that turn server codes into what the screens show. Subject names map to
 * color resources, and resource types map to list icons, square icons and display names. Exam
 * status codes, exam type codes, space codes and question-type numbers map to Chinese labels, and
 * scores map to a color, a background, a drawable and a grade word. It also builds random file
 * names and the text sent along with a shared item. Each method is a standalone switch or range
 * test with no shared state. The String switches need a non-null argument, because switching on a
 * null String throws NullPointerException.
 */
package com.mireto.common.utils;

import android.text.TextUtils;

import com.mireto.R;
import com.mireto.parent.entity.ShareEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字典表控制类
 */
public class Dictionary {

    // 根据科目获取颜色值
    public static int getlabelRes(String label) {
        // Any name not listed, including an empty string, keeps this default green; for example
        // "化学" gives subOrange, while an unlisted subject falls through to primaryGreen.
        int primaryGreen = R.color.primaryGreen;
        switch (label) {
            case "语文":
                primaryGreen = R.color.subPurple;
                break;
            case "数学":
                primaryGreen = R.color.subPink;
                break;
            case "英语":
                primaryGreen = R.color.subYellow;
                break;
            case "物理":
                primaryGreen = R.color.subGreen;
                break;
            case "化学":
                primaryGreen = R.color.subOrange;
                break;
            case "生物":
                primaryGreen = R.color.subRed;
                break;
            case "政治":
                primaryGreen = R.color.subPurple2;
                break;
            case "历史":
                primaryGreen = R.color.subBlue2;
                break;
            case "地理":
                primaryGreen = R.color.subBlue;
                break;
            default:
                break;
        }
        return primaryGreen;

    }

    // 根据科目获取图标，目前总是返回 0
    public static int getSubjectRes(String label) {
        int primaryGreen = 0;
        switch (label) {
            case "语文":
                break;
            default:
                break;
        }
        return primaryGreen;

    }

    //资源的image
    public static int getResImage(String type) {
        // The 0 start value is always replaced, since every case and the default assign an icon;
        // an unknown type such as "xyz" gets the word icon.
        int Image = 0;
        switch (type) {
            case "read":
                Image = R.mipmap.edu_res_read_new;
                break;
            case "image":
                Image = R.mipmap.edu_res_picture;
                break;
            case "flash":
                Image = R.mipmap.edu_res_flash;
                break;
            case "pdf":
                Image = R.mipmap.edu_res_pdf;
                break;
            case "ppt":
                Image = R.mipmap.edu_res_ppt;
                break;
            case "video":
                Image = R.mipmap.edu_res_video;
                break;
            // polyvVideo returns the same icon as video, so both video sources look alike in
            // lists.
            case "polyvVideo":
                Image = R.mipmap.edu_res_video;
                break;

            case "sound":
                Image = R.mipmap.edu_res_voice;
                break;
            case "url":
                Image = R.mipmap.edu_res_url;
                break;
            case "word":
                Image = R.mipmap.edu_res_word;
                break;
            // "other" and the default both give the word icon, so this case returns the same as
            // any unknown type.
            case "other":
                Image = R.mipmap.edu_res_word;
                break;

            case "group":
                Image = R.mipmap.edu_res_group;
                break;
            case "pptgroup":
                Image = R.mipmap.edu_res_group_ppt;
                break;
            case "voicegroup":
                Image = R.mipmap.edu_res_group_voice;
                break;
            case "flashgroup":
                Image = R.mipmap.edu_res_group_flash;
                break;
            case "videogroup":
                Image = R.mipmap.edu_res_group_video;
                break;

            case "publicZone": //公共资源区 这里用公共区图标
                Image = R.mipmap.edu_res_public;
                break;
            // personZone returns the same icon as publicZone.
            case "personZone": // 个人资源区
                Image = R.mipmap.edu_res_public;
                break;
            default:
                Image = R.mipmap.edu_res_word;
                break;
        }
        return Image;
    }

    /**
     * Square variant of getResImage for a smaller set of types. url and the group types are not
     * listed here, so they fall to the default word square icon; for example "pptgroup" gives
     * edu_res_word_square.
     */
    public static int getResImageSquare(String type) {
        int Image = 0;
        switch (type) {
            case "read":
                Image = R.mipmap.edu_res_read_square;
                break;
            case "video":
                Image = R.mipmap.edu_res_video_square;
                break;
            case "polyvVideo":
                Image = R.mipmap.edu_res_video_square;
                break;

            case "sound":
                Image = R.mipmap.edu_res_voice_square;
                break;
            case "ppt":
                Image = R.mipmap.edu_res_ppt_square;
                break;
            case "pdf":
                Image = R.mipmap.edu_res_pdf_square;
                break;
            case "image":
                Image = R.mipmap.edu_res_picture_square;
                break;
            case "flash":
                Image = R.mipmap.edu_res_flash_square;
                break;
            case "publicZone":
                Image = R.mipmap.edu_res_public_square;
                break;
            case "personZone":
                Image = R.mipmap.edu_res_public_square;
                break;
            case "word":
                Image = R.mipmap.edu_res_word_square;
                break;
            case "other":
                Image = R.mipmap.edu_res_word_square;
                break;
            default:
                Image = R.mipmap.edu_res_word_square;
                break;
        }
        return Image;
    }

    /**
     * 根据考试状态设置字体
     */
    public static String getStatus(String status) {
        // Unknown codes are returned unchanged by the default branch, so a status the switch does
        // not know is shown as its raw code.
        String TextSample = "未开考";
        switch (status) {
            case "not_open":
                TextSample = "未开考";
                break;
            case "opened":
                TextSample = "已开考";
                break;
            case "recorded":
                TextSample = "已录成绩";
                break;
            case "not_commit":
                TextSample = "未提交";
                break;
            case "committed":
                TextSample = "已提交";
                break;
            default:
                TextSample = status;
                break;
        }
        return TextSample;
    }

    /*单元测试"unit_testing"，周考"week_test"，月考"month_test"，期中考试"midterm_test"，期末考试"final_test"
        模拟考试"mock_test"，课课练"class_test"*/
    public static String getTypeName(String typeName) {
        // Starts as the input, so any code not in the list is shown exactly as received.
        String TextSample = typeName; //default
        switch (typeName) {
            case "unit_testing":
                TextSample = "单元测试";
                break;
            case "week_test":
                TextSample = "周考";
                break;
            case "month_test":
                TextSample = "月考";
                break;
            case "midterm_test":
                TextSample = "期中考试";
                break;
            case "final_test":
                TextSample = "期末考试";
                break;
            case "mock_test":
                TextSample = "模拟考试";
                break;
            case "class_test":
                TextSample = "课课练";
                break;
            default:
                break;
        }
        return TextSample;
    }

    /**
     * Maps a 1-based option number to its letter: 1 gives "A", 4 gives "D" and 11 gives "K". Only
     * 1 to 11 are valid; 0, negatives, or 12 and above throw ArrayIndexOutOfBoundsException.
     */
    public static String getOptionABCD(int i) {
        String opIndex[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
        return opIndex[i - 1];
    }

    // 资源类型的显示名称
    public static String getResType(String typeName) {
        // Unlisted types fall back to the unknown-format label, including polyvVideo and every
        // group type except "group".
        String TextSample = "未知格式"; //default
        switch (typeName) {
            case "image":
                TextSample = "图片";
                break;
            case "sound":
                TextSample = "音频";
                break;
            case "read":
                TextSample = "点读";
                break;
            case "url":
                TextSample = "链接";
                break;
            case "video":
                TextSample = "视频";
                break;
            case "flash":
                TextSample = "flash";
                break;
            case "pdf":
                TextSample = "pdf课件";
                break;
            case "ppt":
                TextSample = "ppt课件";
                break;
            case "group":
                TextSample = "图片组";
                break;
            case "word":
                TextSample = "word课件";
                break;
            case "other":
                TextSample = "其他";
                break;
            default:
                break;
        }
        return TextSample;
    }

    /**
     * 生成 日期 + 10位随机字符串 + 后缀 的文件名
     */
    public static String randomResName(String suffix) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between calls;
        // it formats in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");// 设置日期格式
        // The result is 8 date digits, then 10 random characters, then the suffix exactly as
        // passed, so callers must include any dot themselves; suffix ".jpg" gives a 22-character
        // name.
        return df.format(new Date()) + getRandomString(10) + suffix;
    }

    /**
     * 生成指定长度的字符串
     */
    private static String getRandomString(int len) {
        // 可选字符
        String source = "ABCDEFGHJKMNPQRSTWXYZabcdefhijkmnprstwxyz2345678";
        int range = source.length();
        String pwd = "";
        for (int i = 0; i < len; i++) {
            // Math.random() lies in [0, 1), so multiplying by range and flooring gives an index
            // from 0 to range - 1. With the 48 source characters, 0.999 × 48 floors to index 47,
            // the last one.
            pwd = pwd + source.charAt((int) Math.floor(Math.random() * range));
        }
        return pwd;
    }

    /**
     * Maps space codes "0" to "5" to labels; there is no default branch, so any other code returns
     * an empty string.
     */
    public static String getSpaceType(String type) {
        String resType = "";
        switch (type) {
            case "0":
                resType = "所有";
                break;
            case "1":
                resType = "个人";
                break;
            case "2":
                resType = "班级";
                break;
            case "3":
                resType = "学校";
                break;
            case "4":
                resType = "教师";
                break;
            case "5":
                resType = "人人通";
                break;
        }
        return resType;
    }

    /**
     * 根据分享类型给定内容描述
     */
    public static String getMsgDesc(ShareEntity target, String appName) {
        String msgContent;
        // A null app name becomes empty, so the text never contains the word "null".
        if (appName==null){
            appName="";
        }
        // target and its attachment type must not be null; any type not listed gets the generic
        // file text from the default branch.
        switch (target.getAttType()) {
            case "baiduDoc":
                // For baiduDoc the document type is upper-cased into the text, so "pdf" shows as
                // "PDF"; when that type is null or empty, the app name takes its place.
                if (!TextUtils.isEmpty(target.getBaiduDocType())) {
                    msgContent = "这是一个" + target.getBaiduDocType().toUpperCase() + "文档，请用"+appName+" APP 打开";
                } else {
                    msgContent = "这是一个"+ appName +"文件，请用"+appName+" APP 打开";
                }
                break;
            case "image":
                msgContent = "这是一个图片文件，请用"+appName+" APP 打开";
                break;
            case "pdf":
                msgContent = "这是一个pdf文件，请用" + appName + " APP 打开";
                break;
            case "sound":
                msgContent = "这是一个音频文件，请用" + appName + " APP 打开";
                break;
            case "video":
                msgContent = "这是一个视频文件，请用" + appName + " APP 打开";
                break;
            case "read":
                msgContent = "这是一个点读文档，请用" + appName + " APP 打开";
                break;
            case "question":
                msgContent = "这是一道题目，请用" + appName + " APP 打开";
                break;
            // polyvVideo gets the same text as video.
            case "polyvVideo":
                msgContent = "这是一个视频文件，请用" + appName + " APP 打开";
                break;
            case "vote":
                msgContent = "这是一个投票，请用" + appName + " APP 打开";
                break;
            case "homework":
                msgContent = "这是一个"+appName+"作业，请用" + appName + " APP 打开";
                break;
            case "exam":
                msgContent = "这是一个"+appName+"考试，请用" + appName + " APP 打开";
                break;
            case "exercise":
                msgContent = "这是一份"+appName+"练习，请用" + appName + " APP 打开";
                break;
            default:
                msgContent = "这是一个" + appName + " 文件，请用" + appName + " APP 打开";
                break;
        }
        return msgContent;
    }

    public static int getScoreColor100(int score) {
        int color = 0;
        // The bands are 0–54, 55–69, 70–84 and 85–100; for example 70 gives subFine and 84 is
        // still subFine. Scores below 0 or above 100 match no band and return 0.
        if (score >= 0 && score < 55) {
            color = R.color.subbad;
        } else if (score >= 55 && score < 70) {
            color = R.color.subSoSo;
        } else if (score >= 70 && score < 85) {
            color = R.color.subFine;
        } else if (score >= 85 && score <= 100) {
            color = R.color.subGood;
        }
        return color;
    }

    public static int getScoreColor4(int score) {
        int color = 0;
        // Four-level grading: 1 to 4 map to the same colors as the four bands of getScoreColor100,
        // and any other value returns 0.
        if (score == 1) {
            color = R.color.subbad;
        } else if (score == 2) {
            color = R.color.subSoSo;
        } else if (score == 3) {
            color = R.color.subFine;
        } else if (score == 4) {
            color = R.color.subGood;
        }
        return color;
    }

    public static int getScorebg100(int score) {
        int color = 0;
        // Uses the same bands as getScoreColor100 but picks a background drawable; an out-of-range
        // score returns 0.
        if (score >= 0 && score < 55) {
            color = R.drawable.edu_single_bad;
        } else if (score >= 55 && score < 70) {
            color = R.drawable.edu_single_soso;
        } else if (score >= 70 && score < 85) {
            color = R.drawable.edu_single_fine;
        } else if (score >= 85 && score <= 100) {
            color = R.drawable.edu_single_thumb;
        }
        return color;
    }

    public static String getScoreTxt100(int score) {
        String color = "";
        // Uses the same bands as getScoreColor100; for example 55 gives "中", and an out-of-range
        // score returns an empty string.
        if (score >= 0 && score < 55) {
            color = "差";
        } else if (score >= 55 && score < 70) {
            color = "中";
        } else if (score >= 70 && score < 85) {
            color = "良";
        } else if (score >= 85 && score <= 100) {
            color = "优";
        }
        return color;
    }

    public static int getScoreDrawable100(int score) {
        int dr = 0;
        // Uses the same bands again and returns a mipmap; an out-of-range score returns 0.
        if (score >= 0 && score < 55) {
            dr = R.mipmap.edu_fllowread_bad;
        } else if (score >= 55 && score < 70) {
            dr = R.mipmap.edu_fllowread_soso;
        } else if (score >= 70 && score < 85) {
            dr = R.mipmap.edu_fllowread_fine;
        } else if (score >= 85 && score <= 100) {
            dr = R.mipmap.edu_fllowread_good;
        }
        return dr;
    }
    /**
     * Overload for numeric question types: 1 to 6 map to labels, and any other number returns an
     * empty string.
     */
    public static String getTypeName(int type){
        String typeName="";
        switch (type){
            case 1:
                typeName="选择题";
                break;
            case  2:
                typeName="填空题";
                break;
            case 3:
                typeName="主观题";
                break;
            case 4:
                typeName="写作题";
                break;
            case 5:
                typeName="判断题";
                break;
            case 6:
                typeName="多选题";
                break;

        }
        return typeName;
    }
}
