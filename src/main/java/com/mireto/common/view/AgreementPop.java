/*
 * Shows a modal user and privacy agreement over an activity and records the user's acceptance. The
 * constructor inflates the layout, puts the agreement HTML into the title view, wires the accept
 * button and builds a focusable PopupWindow; callers then tune it with the setters and open it
 * with one of the two show methods. Both show methods dim the activity window through one shared
 * WindowManager.LayoutParams object, and both dismissal paths undim it. Tapping the single button
 * saves the flag "agree" = "ok", notifies the optional PopCallBack and closes the window.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.teacher.callback.PopCallBack;

/**
 * Wraps one PopupWindow per instance, bound to the activity passed in. Build it, optionally call
 * setWidth, setSingleText and setSingleCallback, then call showAsDropDown or showAtLocation.
 * Because every view and the window itself are created in the constructor, the setters only change
 * state that already exists and may be called before or after showing.
 */
public class AgreementPop {

    /**
     * Taken from the activity rather than the application context, so the inflated views get the
     * activity's theme; used once in the constructor.
     */
    private LayoutInflater inflater;
    /**
     * Root view of the popup, inflated once and shared by initViews (view lookups) and
     * initPopWindow (window content), so both must run after it is assigned.
     */
    private View contentView;

    /**
     * tv_title holds the whole agreement text, not a short heading; tv_single is the clickable
     * accept control whose listener writes the agreement flag.
     */
    private TextView tv_title, tv_single;
    /**
     * Container around tv_single; setSingleText makes it visible before setting the button text.
     */
    private LinearLayout ll_single;
    /**
     * Optional listener fired after the agreement flag is written; it stays null until
     * setSingleCallback is called, so the click handler checks for null.
     */
    private PopCallBack singleCallback;

    /**
     * Application context, used only for the preference write in the click handler.
     */
    private Context mContext;
    /**
     * Host activity: supplies the window whose alpha is changed and is checked with isFinishing
     * before each show.
     */
    private Activity act;
    private PopupWindow popWind;
    /**
     * The activity window's attribute object, read once here and reused. Changing alpha alone does
     * nothing; each change is followed by setAttributes on the same window so the dim (0.7) or
     * full opacity (1) is applied.
     */
    private WindowManager.LayoutParams lp;
    /**
     * Screen width in pixels at construction time; setWidth scales from this value, so a later
     * rotation or resize does not update it.
     */
    private int screenWidth;

    /**
     * Order matters: contentView must be inflated before initViews looks up child views and before
     * initPopWindow hands it to the PopupWindow.
     */
    public AgreementPop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        // Inflated with a null parent, so the root's XML layout size is not used; the
        // PopupWindow's WRAP_CONTENT arguments and setWidth decide the size instead.
        contentView = inflater.inflate(R.layout.edu_v_agreement_pop, null);
        // Example: on a 1080-pixel-wide screen this stores 1080, and setWidth(0.8) later yields
        // 864.
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;

        initViews();
        initPopWindow();
    }

    /**
     * Finds the three views, loads the agreement into tv_title and attaches the accept handler. If
     * an id is missing from the layout, findViewById returns null; setTitle and setSingleText
     * guard for that, but the calls in this method do not.
     */
    private void initViews() {
        tv_title = contentView.findViewById(R.id.edu_v_normal_pop_title);
        tv_single = contentView.findViewById(R.id.edu_v_normal_pop_singel);
        ll_single = contentView.findViewById(R.id.edu_v_normal_ll_single);

        // The full agreement as one HTML page with inline styles. It is converted by Html.fromHtml
        // into styled text; markup that the platform converter does not support is dropped rather
        // than shown as raw tags. Editing the wording means editing this string, and setTitle
        // replaces all of it with plain text.
        String agreement = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta http-equiv=\"Content-Style-Type\" content=\"text/css\" /><meta name=\"generator\" content=\"Aspose.Words for .NET 15.1.0.0\" /><title></title></head><body><div>" +
                "<p style=\"font-size:14pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:center; widows:0\"><span style=\"font-family:宋体; font-size:14pt; font-weight:bold\">助学星用户使用及隐私协议</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt\">【</span><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">引导</span><span style=\"font-family:宋体; font-size:10.5pt\">】</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:21pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">助学星用户及隐私协议（以下简称“协议”）是您在助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">（即您登录</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">进行注册及使用等）涉及的全部行为所订立的权利义务规范。了解本协议至关重要，因此希望每位即将使用助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">的用户能抽取些许时间详细阅读以下内容，（如果您是未成年人，务必让您的监护人详细阅读相关内容并且征求他们的同意）。默认勾选该协议，或您在注册过程中点击“注册”等按钮、及注册后登录和使用时，均表明您已完全同意并接受本协议，即你在享用</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">提供的相关权利时必须遵循协议的相关规则。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:18pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">关于用户使用部分，您通过多种不同的方式在</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">内获取相关服务，例如注册体验账号，获取</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">内的同步丰富的教学资源、使用</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">内的提供的功能。结合用户的实际使用情况，我们尽可能为你提供更加便捷、多样的服务，尽量协助你更好的使用我们的</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">，例如为您提供搜索、发布、新建、分享、互动等功能，让您轻松便捷地搜索、利用、分享</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">内提供的学习资源或与其他用户进行学习上的互动等。再次提醒：既然您即将使用我们</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">提供的相关服务，希望您能耐心地阅读清楚本协议，以帮助您更好地享受、维护个人权利以及履行相关义务。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:18pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">关于协议隐私部分包含了我们收集、储存、使用、共享和保护您的个人信息的处理方式，我们希望通过本协议清晰地向用户讲述我们关于用户个人信息的处理方式。因此建议您详细地阅读本协议，以帮助您了解及更好维护个人隐私。公司也会认真对待每个使用者向公司提及的疑惑以及建议。如您对本协议有任何疑惑，您可以通过助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">公布的服务热线与我们联系，如您不同意本协议，您应立即停止使用助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">以及拒绝接受</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">提供的任何服务。当您使用助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">提供的任何服务时，即默认您同意我们按照本协议为你提供用户服务及合理处理您的个人数据！</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">一、【关于用户信息</span><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">获取】</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt; font-weight:bold\">1</span><span style=\"font-family:宋体; font-size:9pt; font-weight:bold\">、</span><span style=\"font-family:Calibri; font-size:9pt; font-weight:bold\">1</span><span style=\"font-family:宋体; font-size:9pt\">为了向用户提供更好的服务，我们需向用户收集相关数据，包括完成一些操作流程需要的基本数据、也包含一些较复杂的数据。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt; font-weight:bold\">1</span><span style=\"font-family:宋体; font-size:9pt; font-weight:bold\">、</span><span style=\"font-family:Calibri; font-size:9pt; font-weight:bold\">2</span><span style=\"font-family:宋体; font-size:9pt\">我们获取用户数据的来源主要有以下：</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt 13.5pt; orphans:0; text-align:justify; text-indent:0pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">（</span><span style=\"font-family:Calibri; font-size:9pt\">1</span><span style=\"font-family:宋体; font-size:9pt\">）</span><span style=\"font-family:宋体; font-size:9pt\">用户主动向</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">抄送的信息。比如，当用户注册助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">账号时，在这个操作过程中，用户</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">必须把自己的姓名、手机号、学校、年级</span><span style=\"font-family:Calibri; font-size:9pt\">-</span><span style=\"font-family:宋体; font-size:9pt\">班级等信息填写完成，而这些信息也将会储存在用户的个人账号进行维护。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt 13.5pt; orphans:0; text-align:justify; text-indent:0pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">（</span><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">）</span><span style=\"font-family:宋体; font-size:9pt\">为了方便用户或需求方快捷了解相关模块的使用情况而需获取的信息。比如用户何时、何地登录</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">、又预览了哪些资源模块、</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">使用时长以及学生学情汇报等；或通过用户授予的权限，接收并记载用户使用设备的相关信息：包含设备的属性信息（设备型号、操作系统版本、设备设置、唯一标识符软硬件特征信息）、设备位置信息（通过</span><span style=\"font-family:Calibri; font-size:9pt\">GPS</span><span style=\"font-family:宋体; font-size:9pt\">或</span><span style=\"font-family:Calibri; font-size:9pt\">WiFi</span><span style=\"font-family:宋体; font-size:9pt\">信号获取位置信息）、设备连接信息（</span><span style=\"font-family:Calibri; font-size:9pt\">IP</span><span style=\"font-family:宋体; font-size:9pt\">地址）等</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt 13.5pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">除以上信息外，我们还可能为了提供服务及改进服务质量的合理情况下对用户的其他信息进行收集，</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">括您向我们的用户服务团队联系时提供的相关信息，您在参与问卷调查时向我们提供的问卷答复内容，或您在与助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">的关联方、合作伙伴之间互动时我们收集的相关信息！同时，为提高您在使用助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">的安全性能，更准确地预防木马病毒等情况的需要，我们可能需要通过了解您的网络使用习惯、获取您常用的软件信息等手段来评估您账户的风险情况，并可能会记录一些我们认为的有风险性的</span><span style=\"font-family:Calibri; font-size:9pt\">URL</span><span style=\"font-family:宋体; font-size:9pt\">（网络地址）。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt 13.5pt; orphans:0; text-align:justify; text-indent:0pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">（</span><span style=\"font-family:Calibri; font-size:9pt\">3</span><span style=\"font-family:宋体; font-size:9pt\">）</span><span style=\"font-family:宋体; font-size:9pt\">为了给予用户更好地体验</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">内提供的服务（比如随堂反馈等）而需获取用户设备的相关权限。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">比如：存储空间、麦克风、相片和拍照等权限。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt 13.5pt; orphans:0; text-align:justify; text-indent:0pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">（</span><span style=\"font-family:Calibri; font-size:9pt\">4</span><span style=\"font-family:宋体; font-size:9pt\">）</span><span style=\"font-family:宋体; font-size:9pt\">来自第三方提供的信息。为您提供更好、更高质量、更个性化的服务，或为了以预防互联网诈骗</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">为目的，助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">的关联方、合作伙伴等第三方会依照法律的规定与您约定或征得您的同意的基础下，向我们分享您的个人信息。您需了解并同意，以下情况不适合本协议！</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt 27pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">1</span><span style=\"font-family:宋体; font-size:9pt\">）在您使用助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">提供的搜索服务功能时输入的关键字信息；</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt 27pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">）违反法律规定或违反助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">规定行为及助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">已对您采取的措施；</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt 27pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">3</span><span style=\"font-family:宋体; font-size:9pt\">）应法律法规要求必须公示的教学单位名称等相关注册信息以及管理者的信息等。</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:0pt; widows:0\"><span style=\"font-family:Calibri; font-size:10.5pt; font-weight:bold\">2</span><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">、</span><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">【关于用户服务及使用规则】</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt\">\u00a0\u00a0 </span><span style=\"font-family:宋体; font-size:9pt\">收集您的信息是以为向您提供服务以及提高服务质量为目的，为了实现这目的，我们会把您的个人信息用于以下用途：</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">1</span><span style=\"font-family:宋体; font-size:9pt\">我们会利用从所有服务中收集的信息来提供、维护、保护和完善这些服务，同时开发新的服务并保护助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">和助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">用户。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">我们会使用此类信息为您提供制定内容，比如相关程度高的资源以及活动。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">3</span><span style=\"font-family:宋体; font-size:9pt\">我们可能使用您的个人信息以预防、发现、调查诈骗、危害安全、非法或违反与我们或相关联方协议、政策或规则的行为，以保护您或其他用户，或我们相关的合法权益。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">4</span><span style=\"font-family:宋体; font-size:9pt\">我们会使用通过相关技术收集到的信息来提升用户体验服务，并提高我们的整体服务水平。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">5</span><span style=\"font-family:宋体; font-size:9pt\">通过麦克风、相机等手机权限，获取您的授权使用的如相片、视频、音频等数据，学习、教学功能（比如上传资源、新建题目、名单设置等功能）或个性化使用（比如更换头像等）</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">6</span><span style=\"font-family:宋体; font-size:9pt\">记录设置属性信息，用于标识用户身份，提供更多便捷的个性化服务以及产品内容。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">7</span><span style=\"font-family:宋体; font-size:9pt\">经您许可的其他用途。当我们要将信息用于本隐私权政策未载明的其他用途时，则会事先征求您的同意。</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">三、【关于用户透明度】</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt 13.5pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">不同用户关于隐私的关注点各有不同，而我们的目标就是明确指出我们都收集了哪些数据，以便您更</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">明智地选择它的使用方式。比如，您会：</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">3</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">1 </span><span style=\"font-family:宋体; font-size:9pt\">您可以查看或编辑在助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">界面显示相关的个人信息。（比如：个人资料等）</span></p>" +
                "<p style=\"font-size:9.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">3</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">您还可以对自己的设备权限进行设置，以阻止所有</span><span style=\"font-family:Calibri; font-size:9pt\">Cookie(</span><span style=\"font-family:宋体; font-size:9pt\">包括与我们的服务相关联的</span><span style=\"font-family:Calibri; font-size:9pt\">Cookie)</span><span style=\"font-family:宋体; font-size:9pt\">。但是务必注意：停用相关</span><span style=\"font-family:Calibri; font-size:9pt\">Cookie</span><span style=\"font-family:宋体; font-size:9pt\">，可能会使得我们</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">提供的某些服务无法正常运行。【</span><span style=\"font-family:Calibri; font-size:9pt\">cookie</span><span style=\"font-family:宋体; font-size:9pt\">：</span><span style=\"background-color:#ffffff; color:#333333; font-family:宋体; font-size:9.5pt; font-style:normal; text-transform:none\">网络饼干</span><span style=\"background-color:#ffffff; color:#333333; font-family:Arial; font-size:9.5pt; font-style:normal; text-transform:none\">(</span><span style=\"background-color:#ffffff; color:#333333; font-family:宋体; font-size:9.5pt; font-style:normal; text-transform:none\">网络或互联网使用者发给中央服务器信息的计算机文件</span><span style=\"background-color:#ffffff; color:#333333; font-family:Arial; font-size:9.5pt; font-style:normal; text-transform:none\">)</span><span style=\"background-color:#ffffff; color:#333333; font-family:宋体; font-size:9.5pt; font-style:normal; text-transform:none\">】</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">四、【关于用户维护】</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">4</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">1</span><span style=\"font-family:宋体; font-size:9pt\">无论您何时使用我们的服务，我们都会尽力求让您顺利访问自己的个人信息。如果信息有错，我们会提供各种方式给予您快速更新或删除相关信息（除非我们出于合理业务或法律方面等原因必须保存这些信息）。更新或删除您的个人信息时，我们可能会事先要求通过您的身份验证，再给予处理您的请求（比如：用户需要修改手机号，即通过获取新手机号的短信验证码进行下一步操作，等）。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">4</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">请您谨慎保管好自己的账号以及密码等重要信息。助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">将通过向其他服务器备份、对用户的密码进行加密等安全措施来保护您的信息（防止不丢失、不被滥用和变造等情况发生）。尽管有上述的安全保护措施，请您也要理解在互联网信息环境下不存在“绝对的安全措施”。</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">五、【关于共享用户】</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:19.5pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">我们很多的服务都可以为您提供与他人分享信息操作。请谨慎，当您公开分享资源时，分享的资源即会在助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">分享的资源区里展现，供共享区的用户查看、使用等（比如上传备课资源到学校，即本校的其他用户即可查看到您分享的资源）。同时，我们也会向您提供了相关资源分享、删除、修改等多项选择功能，以便您更好的整理您要共享的资源及信息。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:21pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">我们不会与示例集团以外的任何公司、组织或个人分享用户的任何个人信息，但以下情况请注意：</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">（</span><span style=\"font-family:Calibri; font-size:9pt\">1</span><span style=\"font-family:宋体; font-size:9pt\">）已征求用户的同意。在已征求您的同意后，我们会您的相关的个人信息与示例集团以外的合作公司、组织或个人进行分享。我们必须经过您的同意才会将任何敏感的个人信息进行共享！</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">\u00a0 （</span><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">）出于法律缘由。如我们确信：</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:21pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">为了实现以下目的而有必要访问、使用、保存或披露某些用户信息。我们将会与示例集团以外的合作公司、组织或个人分享用户相关个人信息（前提在满足适用的法律法规、法律流程的要求或强制性的政府政策要求下）。执行适用的服务条款。查找、预防或处理敲诈、安全以及技术等方面的问题。助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">用户以及公众的权利、财产以及合作伙伴分享收集的非个人身份信息，例如，我们将对外展示，让公众更加便捷了解助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">的整体使用流程等。</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">六、【关于用户注销权限】</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:21pt; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">如果您需注销助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">的账号，可以使用</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">里面的注销功能或在服务时间（周一至周五：</span><span style=\"font-family:Calibri; font-size:9pt\">8</span><span style=\"font-family:宋体; font-size:9pt\">：</span><span style=\"font-family:Calibri; font-size:9pt\">00-12:00,13:30-17:30</span><span style=\"font-family:宋体; font-size:9pt\">）内拨打服务热线（</span><span style=\"font-family:Calibri; font-size:9pt\">1</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">400-000-0000</span><span style=\"font-family:宋体; font-size:9pt\">；</span><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">000-00000000</span><span style=\"font-family:宋体; font-size:9pt\">）讲述您的需求。但请谨慎考虑，如您一旦注销了账号，将无法使用我们</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">提供的任何服务。为了保护您或他人的合法权益，在接收到用户的账号注销诉求时，我们将对您的账号进行冻结操作，并且在冻结期满</span><span style=\"font-family:Calibri; font-size:9pt\">60</span><span style=\"font-family:宋体; font-size:9pt\">天之后，我们将对用户账号进行彻底清除（法律法规另有规定除外），彻底清除之后账号将无法再恢复使用，彻底清除之后如需再次使用必须重新</span><span style=\"font-family:宋体; font-size:9pt; font-weight:bold\">付费购买</span><span style=\"font-family:宋体; font-size:9pt\">。</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">七、【关于未成年人隐私保护】</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">\u00a0</span><span style=\"font-family:宋体; font-size:9pt\">\u00a0\u00a0 我们对未成年人的个人信息及其重视，如果您是未成年人（</span><span style=\"background-color:#ffffff; color:#333333; font-family:宋体; font-size:10.5pt; font-style:normal; text-transform:none\">未满</span><span style=\"background-color:#ffffff; color:#333333; font-family:Arial; font-size:10.5pt; font-style:normal; text-transform:none\">18</span><span style=\"background-color:#ffffff; color:#333333; font-family:宋体; font-size:10.5pt; font-style:normal; text-transform:none\">周岁的</span><a href=\"https://baike.baidu.com/item/%E5%85%AC%E6%B0%91/218034\" target=\"https://baike.baidu.com/item/%E6%9C%AA%E6%88%90%E5%B9%B4%E4%BA%BA/_blank\"><span style=\"background-color:#ffffff; color:#0000ff; font-family:宋体; font-size:10.5pt; font-style:normal; text-decoration:none; text-transform:none\">公民</span></a><span style=\"font-family:宋体; font-size:9pt\">），建议您定要在您的父母等相关监护人的陪同下详细阅读本协议，务必经过父母等相关监护人的同意下进行使用我们助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">提供的服务以及向我们提供相关个人信息！</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">八、【关于用户协议使用范围】</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">\u00a0 </span><span style=\"font-family:Calibri; font-size:9pt\">8</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">1</span><span style=\"font-family:宋体; font-size:9pt\">我们的助学星用户使用及隐私协议仅适用于用户登录及使用助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">提供的全部服务，用户帐号的所有权归本应用，用户仅享有使用权。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:10.5pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">8</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">2</span><span style=\"font-family:宋体; font-size:9pt\">了解及履行相关政策的义务和积极配合监管机构的监管</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">\u00a0\u00a0\u00a0\u00a0 我们会配合相关政策的要求定期对本协议进行检查完善。此外，我们会不断完善一些自我监管框架。我们在收到正式书面的投诉书时，会第一时间联系相关投诉人，以便快速处理好相关事宜。我们会与积极配合相关的监管机构（包括当地的数据保护监管机构）监管，以解决助学星</span><span style=\"font-family:Calibri; font-size:9pt\">APP</span><span style=\"font-family:宋体; font-size:9pt\">与用户之间无法直接解决的相关个人信息转让的投诉问题。</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:9pt\">\u00a0 </span><span style=\"font-family:Calibri; font-size:9pt\">8</span><span style=\"font-family:宋体; font-size:9pt\">、</span><span style=\"font-family:Calibri; font-size:9pt\">3</span><span style=\"font-family:宋体; font-size:9pt\">需要特别补充说明的是：本协议不适合其他第三方与你提供的服务，你向第三方应用提供的个人信息不在本协议范围之内！</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:0pt; widows:0\"><span style=\"font-family:Calibri; font-size:10.5pt; font-weight:bold\">9</span><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">、</span><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">【关于用户使用及隐私协议变更】</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:宋体; font-size:10.5pt; font-weight:bold\">\u00a0\u00a0\u00a0 </span><span style=\"font-family:宋体; font-size:9pt; font-weight:normal\">我们的协议会结合实际情况随时对本协议进行变更。未经您的明确同意，我们是不会剥削减您按照本隐私协议所应享有的权利。我们会在本页面上发布对协议所作出的任何变更。对于重大的变更，我们还会提供更为明显的通知（比官网更新，</span><span style=\"font-family:Calibri; font-size:9pt; font-weight:normal\">APP</span><span style=\"font-family:宋体; font-size:9pt; font-weight:normal\">系统通知，版本更新，在版本更新页面查看相关更新信息等）</span></p>" +
                "<p style=\"font-size:10.5pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:Calibri; font-size:10.5pt; font-weight:bold\">&#xa0;</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">&#xa0;</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:21pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">&#xa0;</span></p>" +
                "<p style=\"font-size:9pt; line-height:150%; margin:0pt 0pt 10pt; orphans:0; text-align:justify; text-indent:21pt; widows:0\"><span style=\"font-family:Calibri; font-size:9pt\">&#xa0;</span></p>" +
                "</div><div class=\"cnzz\" style=\"display: none;\">\n\t        <script src=\"https://s23.cnzz.com/z_stat.php?id=YOUR_CNZZ_ID&web_id=YOUR_CNZZ_ID\" language=\"JavaScript\"></script>\n            </div>\n            </body></html>";

        // FROM_HTML_MODE_COMPACT exists only from API 24, so older devices use the one-argument
        // overload, which behaves like legacy mode. Legacy mode puts a blank line between block
        // elements, whereas compact mode uses a single line break, so paragraph spacing differs by
        // platform version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_title.setText(Html.fromHtml(agreement, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_title.setText(Html.fromHtml(agreement));
        }

        // Listener reads singleCallback when the click happens, not when it is attached, so a
        // callback set after construction or even after showing is still used.
        tv_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept flag persisted under key "agree" with value "ok" through the application
                // context. It is written before the callback runs and before the window closes, so
                // a click always records acceptance even if no callback was set.
                SharedPreferencesUtil.putString(mContext, "agree", "ok");
                // Null when setSingleCallback was never called or was called with null; then only
                // the flag is saved and the window closes.
                if (singleCallback != null){
                    singleCallback.onSuccess();
                }

                // Goes through this class's dismiss so alpha is reset and the window closed; the
                // dismiss listener then resets alpha a second time, which has no further effect.
                dismiss();
            }
        });
    }

    /**
     * Configures the window once: wrap-content size, focusable, closable by an outside tap, and
     * restoring the activity's opacity however it is dismissed.
     */
    private void initPopWindow() {
        // The final true makes the popup focusable, so it receives key events such as Back and can
        // close on Back while the activity underneath does not get them.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even an empty ColorDrawable, together with setOutsideTouchable
        // lets the window receive outside touches and close when the user taps outside it,
        // including on older platform versions that require a background for this.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        // An outside tap or Back closes the window without calling this class's dismiss, so the
        // undim step must also live here; otherwise the activity would stay at 0.7 alpha after
        // such a dismissal.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Same shared lp object as the show methods, so this undoes exactly the 0.7 they
                // set.
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });
    }


    /**
     * Overwrites the agreement HTML loaded in initViews with plain text, dropping all formatting;
     * calling it after construction is the only way to replace the agreement content. The null
     * check covers a layout without the title id.
     */
    public void setTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * Width is a fraction of the screen width captured in the constructor; height stays
     * WRAP_CONTENT. The new width applies when the window is next shown.
     */
    public void setWidth(double scale) {
        // The cast truncates toward zero: 1080 × 0.85 = 918.0 gives 918, and 720 × 0.333 = 239.76
        // gives 239. A scale of 0 gives width 0, and a scale above 1 gives a width wider than the
        // screen.
        int width = (int) (screenWidth * scale);
        popWind.setWidth(width);
    }

    /**
     * Reveals the button row and labels the accept control. If ll_single is missing nothing
     * happens, including no text change, because the tv_single update is nested inside that check.
     */
    public void setSingleText(String text) {
        if (ll_single != null) {
            // Forced visible whatever visibility the layout gives it; no method here hides it
            // again.
            ll_single.setVisibility(View.VISIBLE);
            if (tv_single != null) {
                tv_single.setText(text);
            }
        }
    }

    /**
     * Anchors the popup below view v and dims the activity first.
     */
    public void showAsDropDown(View v) {
        // A finishing activity's window can no longer host a popup, and showing one can throw a
        // bad-token error, so the call returns early with no dim and no window.
        if (act.isFinishing()) {
            return;
        }
        // Dim is applied before show; if show fails later, alpha stays at 0.7 because no dismiss
        // event fires.
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);

        // PopupWindow places it at the anchor's bottom-left corner, moving it when there is not
        // enough room below.
        popWind.showAsDropDown(v);
    }

    /**
     * Centers the popup in the window that v belongs to; v is used only to find that window, not
     * as an anchor position.
     */
    public void showAtLocation(View v) {
        // Same finishing-activity guard as showAsDropDown, so neither dim nor show happens for a
        // finishing activity.
        if (act.isFinishing()) {
            return;
        }

        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);

        // Gravity.CENTER with offsets 0, 0 centers it both ways; a width from setWidth of 864 on a
        // 1080 screen leaves 108 pixels on each side.
        popWind.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Programmatic close used by the accept button and available to callers. Alpha is reset before
     * dismissing, and the OnDismissListener then sets it to 1 again.
     */
    public void dismiss() {
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        // Calling this when the window is not showing leaves the PopupWindow unchanged, but the
        // activity alpha is still forced to 1.
        popWind.dismiss();
    }


    /**
     * Reflects the PopupWindow's own state, so it is false after both an outside-tap dismissal and
     * a call to dismiss.
     */
    public boolean isShowing() {
        return popWind.isShowing();
    }

    /**
     * Stores the listener run after the agreement flag is written on a click. Passing null turns
     * notification off, and a later call replaces the earlier listener.
     */
    public void setSingleCallback(PopCallBack singleCallback) {
        this.singleCallback = singleCallback;
    }
}
