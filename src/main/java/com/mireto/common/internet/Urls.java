/*
 * Holds the absolute addresses of the platform endpoints the app calls, and decides for each
 * request whether its access token can be left off. Almost every address is one of three base
 * addresses with a path appended, and callers use it as is or add query values. Several end in
 * '?', '=' or '/', so callers attach an id or a parameter list by plain concatenation.
 * isAccessTokenLessRequest takes a full request address and treats anything outside the platform
 * host as token-free. For platform addresses it cuts off the query string and then matches what
 * remains against a fixed set of sign-in, registration, password and app-download endpoints.
 */
package com.mireto.common.internet;

/**
 * Every field is a constant expression built from literals and earlier constants, so the compiler
 * copies the values into the classes that read them; after changing one, those callers must be
 * recompiled too, not just this class.
 */
public class Urls {
    /**
     * Root of the platform host. The other two bases begin with it, which is why the one
     * startsWith test in isAccessTokenLessRequest covers requests to all three.
     */
    private static final String RESOURCE_SERVER = "https://www.learning-platform.example";
    /**
     * Base for most endpoints: a path such as /user/get is appended, giving the host followed by
     * /api/user/get.
     */
    private static final String ELEARNING_SERVICE = "https://www.learning-platform.example/api";
    /**
     * Base for authentication endpoints such as the token grant, /me and scan confirmation.
     */
    private static final String USER_AUTH = "https://www.learning-platform.example/userauth";
    /**
     * Token endpoint without its query. Both grant types below build on it, and the token check
     * compares against this query-free form.
     */
    public static final String URL_GET_TOKEN_PREFIX = USER_AUTH + "/oauth/token";
    public static final String URL_GET_UserClassBooks = ELEARNING_SERVICE + "/teacher/getUserClassBooks";
    /**
     * Password grant. Once isAccessTokenLessRequest cuts off everything from '?' onward, this
     * becomes URL_GET_TOKEN_PREFIX and is sent without a token.
     */
    public static final String URL_GET_TOKEN = URL_GET_TOKEN_PREFIX + "?grant_type=password";
    public static final String URL_GET_Message = ELEARNING_SERVICE + "/user/getNotice";
    /**
     * Part of the token exemption, so a login-name availability check can run before the user
     * holds a token.
     */
    public static final String URL_GET_HadRegistered = ELEARNING_SERVICE + "/user/loginNameHadRegistered";
    public static final String URL_GET_RefreshClassroom = ELEARNING_SERVICE+"/classroom/get";
    public static final String URL_GET_ClassRoomRes = ELEARNING_SERVICE+"/classroom/resource/list";
    public static final String URL_PUT_ClassRoomAdd = ELEARNING_SERVICE+"/classroom/resource/add";
    public static final String URL_GET_QuetionInfo = ELEARNING_SERVICE+"/question/get";
    /**
     * Cutting off the grant_type query also turns this into URL_GET_TOKEN_PREFIX, so a refresh
     * request is exempt and does not depend on the token it replaces.
     */
    public static final String URL_GET_RefreshTOKEN = URL_GET_TOKEN_PREFIX + "?grant_type=refresh_token";
    /**
     * Not in the exemption list, so this request needs a token.
     */
    public static final String URL_GET_LoginUser = USER_AUTH + "/me";
    public static final String URL_ME_INFO = ELEARNING_SERVICE + "/user/get";
    public static final String URL_GET_UserDefaultMateList = ELEARNING_SERVICE + "/teacher/books/default/all";
    /**
     * The exemption list repeats this path as a literal instead of naming the constant, so
     * changing the value here alone would leave the exemption matching the old path.
     */
    public static final String URL_PUT_HadRegistered = ELEARNING_SERVICE + "/user/hadRegistered";
    /**
     * Same as above: the exemption spells out this path itself, so both places must change
     * together.
     */
    public static final String URL_PUT_RegisterOfStudent = ELEARNING_SERVICE + "/user/registerOfStudent";
    public static final String URL_GET_VoiceRank = ELEARNING_SERVICE + "/voice/stats/rank";
    public static final String URL_PUT_SetDefaultGrade = ELEARNING_SERVICE + "/user/student/defaultclass";
    public static final String URL_PUT_CancleAccount = ELEARNING_SERVICE + "/user/logout";
    public static final String URL_PUT_ModifyPassword = ELEARNING_SERVICE + "/user/modifyPassword";
    public static final String URL_PUT_Ip = ELEARNING_SERVICE + "/user/insertUserLoginIp";
    public static final String URL_GET_ActInfo = ELEARNING_SERVICE + "/user/getReferralCode";
    public static final String URL_INVITATION_ = ELEARNING_SERVICE + "/user/updateReferralCodeFrom";
    public static final String URL_GET_ActList = ELEARNING_SERVICE + "/act/list";
    /**
     * Built on RESOURCE_SERVER rather than the /api base, so the path sits directly under the host
     * root, as do the other resource, trace and pay paths below.
     */
    public static final String URL_GET_GLSign = RESOURCE_SERVER + "/resource/gl/sign";
    public static final String URL_GET_DefaultTree = ELEARNING_SERVICE + "/attr/tree/list";
    public static final String URL_GET_StudyMateDispatch = ELEARNING_SERVICE + "/teacher/books/default/dispatch";
    public static final String URL_GET_FamousBooks = ELEARNING_SERVICE + "/teacher/famous/books";
    public static final String URL_GET_Challenges = ELEARNING_SERVICE + "/challenge/getChallenges";
    public static final String URL_GET_AreaById = ELEARNING_SERVICE + "/area/list";
    /**
     * URL_GET_UserGrade, URL_GET_UserGradeById and URL_GET_NJBySchoolId hold the same address, so
     * any difference between these calls lies in the parameters the callers send.
     */
    public static final String URL_GET_UserGrade = ELEARNING_SERVICE + "/user/boxue/classes";
    public static final String URL_GET_UserGradeById = ELEARNING_SERVICE + "/user/boxue/classes";
    public static final String URL_GET_NJBySchoolId = ELEARNING_SERVICE + "/user/boxue/classes";
    public static final String URL_GET_KnowledgeTree = ELEARNING_SERVICE + "/gl/knowledge/root";
    public static final String URL_GET_KnowledgeSon = ELEARNING_SERVICE + "/gl/knowledge/son";
    public static final String URL_GET_Members = ELEARNING_SERVICE + "/teacher/getStudents";
    public static final String URL_GET_BookContent = ELEARNING_SERVICE + "/teacher/getBookTagContent";
    public static final String URL_GET_MateAddOrUpdate = ELEARNING_SERVICE + "/personal/subject/addOrUpdate";
    public static final String URL_GET_MyMateConfig = ELEARNING_SERVICE + "/personal/config/list";
    public static final String URL_GET_MateConfigUpdate = ELEARNING_SERVICE + "/personal/config/update";
    /**
     * Same value as URL_GET_SearchSchools further down.
     */
    public static final String URL_GET_SearchAreaSchool = ELEARNING_SERVICE + "/user/boxue/schools/page";
    public static final String URL_GET_SearchManager = ELEARNING_SERVICE + "/space/search/public/admin/user";
    public static final String URL_GET_AreaSchoolById = ELEARNING_SERVICE + "/area/school";
    public static final String URL_GET_ClassesByTeacherId = ELEARNING_SERVICE + "/teacher/getClassesByTeacherId";
    public static final String URL_GET_Organ = ELEARNING_SERVICE + "/space/msg/organ";
    public static final String URL_GET_DefaultBookList = ELEARNING_SERVICE + "/teacher/getUserClassDefaultBooks";
    public static final String URL_PUT_SetDefaultBook = ELEARNING_SERVICE + "/teacher/setDefaultBook";
    public static final String URL_PUT_DEFAULT_CLASSES = ELEARNING_SERVICE + "/teacher/setClassDefault";
    public static final String URL_PUT_REVIEW = ELEARNING_SERVICE + "/homework/review";
    public static final String URL_GET_ListByStudent = ELEARNING_SERVICE + "/homework/getListByStudent";
    public static final String URL_GET_ClassRoomHWByStudent = ELEARNING_SERVICE + "/classroom/getListByStudent";
    public static final String URL_GET_ListByTeacher = ELEARNING_SERVICE + "/homework/getListByTeacher";
    public static final String URL_GET_ClassRoomHWByTeacher = ELEARNING_SERVICE + "/classroom/getListByTeacher";
    public static final String URL_GET_QuestionListById = ELEARNING_SERVICE + "/homework/get";
    public static final String URL_GET_HWQueStatis = ELEARNING_SERVICE + "/homework/question/statistic";
    /**
     * Ends in a slash, so callers append a path segment. It is not in the exemption list, so it
     * needs a token.
     */
    public static final String URL_GET_ConfirmScan = USER_AUTH + "/scanConfirm/";
    public static final String URL_PUT_ReceiveHomework = ELEARNING_SERVICE + "/homework/collect";
    public static final String URL_PUT_Assignment = ELEARNING_SERVICE + "/homework/assignNewByClassesQids";
    public static final String URL_PUT_AssignmentRandom = ELEARNING_SERVICE + "/homework/questions/random";
    public static final String URL_PUT_CommitHomework = ELEARNING_SERVICE + "/homework/commitHomework";
    public static final String URL_PUT_CommitQuestion = ELEARNING_SERVICE + "/homework/commitQuestion";
    /**
     * Same value as URL_PUT_CommitQuestionS, so either name gives the same request address.
     */
    public static final String URL_PUT_CommitQuestions = ELEARNING_SERVICE + "/homework/commitQuestions";
    public static final String URL_PUT_CommitCQuestion = ELEARNING_SERVICE + "/challenge/commitQuestion";
    public static final String URL_PUT_CommitQuestionS = ELEARNING_SERVICE + "/homework/commitQuestions";
    public static final String URL_PUT_AssignClassroomHomework = ELEARNING_SERVICE + "/homework/assignClassroomHomework";
    public static final String URL_PUT_AddExamine = ELEARNING_SERVICE + "/tcExamination/addExamination";
    public static final String URL_PUT_AddExamineRandom = ELEARNING_SERVICE + "/tcExamination/question/random";
    public static final String URL_GET_ListByTag = ELEARNING_SERVICE + "/question/getListByTag";
    /**
     * Ends in '?', so callers append name=value pairs directly without adding the separator;
     * URL_GET_SysHelpList and URL_STS are built the same way.
     */
    public static final String URL_GET_FixedTags = ELEARNING_SERVICE + "/question/getFixedTags?";
    public static final String URL_GET_ResourceFavoriteTypeList = ELEARNING_SERVICE + "/user/getResourceFavoriteTypeList";
    public static final String URL_GET_ResourceFavorite = ELEARNING_SERVICE + "/user/getResourceFavorite";
    public static final String URL_PUT_AddResourceFavorites = ELEARNING_SERVICE + "/user/addResourceFavorites";
    public static final String URL_PUT_DeleteResourceFavorites = ELEARNING_SERVICE + "/user/deleteResourceFavorites";
    public static final String URL_GET_Fans = ELEARNING_SERVICE + "/space/follow/fans";
    public static final String URL_GET_MyAttention = ELEARNING_SERVICE + "/space/follow/my";
    public static final String URL_GET_PublicFans = ELEARNING_SERVICE + "/space/follow/public/fans";
    public static final String URL_GET_MyPublic = ELEARNING_SERVICE + "/space/follow/my/public";
    public static final String URL_GET_PersonDynamic = ELEARNING_SERVICE + "/space/user";
    public static final String URL_GET_PersonPublic = ELEARNING_SERVICE + "/space/public";
    public static final String URL_GET_Dynamic = ELEARNING_SERVICE + "/space/msg/read";
    public static final String URL_GET_CommentList = ELEARNING_SERVICE + "/space/comment/list";
    public static final String URL_GET_ReplyList = ELEARNING_SERVICE + "/space/comment/more";
    public static final String URL_PUT_DynamicAdd = ELEARNING_SERVICE + "/space/msg/add";
    public static final String URL_PUT_AddPublic = ELEARNING_SERVICE + "/space/follow/public/add";
    public static final String URL_PUT_DelPublic = ELEARNING_SERVICE + "/space/follow/public/del";
    public static final String URL_PUT_DelAttention = ELEARNING_SERVICE + "/space/follow/del";
    public static final String URL_PUT_DynamicLike = ELEARNING_SERVICE + "/space/msg/like";
    public static final String URL_PUT_CommentLike = ELEARNING_SERVICE + "/space/comment/like";
    public static final String URL_PUT_AddAttention = ELEARNING_SERVICE + "/space/follow/add";
    public static final String URL_PUT_Reply = ELEARNING_SERVICE + "/space/comment/reply";
    public static final String URL_GET_DelComment = ELEARNING_SERVICE + "/space/comment/delete";
    public static final String URL_PUT_DeleteDynamic = ELEARNING_SERVICE + "/space/msg/delete";
    public static final String URL_PUT_AddComment = ELEARNING_SERVICE + "/space/comment/add";
    public static final String URL_GET_SearchPublic = ELEARNING_SERVICE + "/space/search/public";
    public static final String URL_PUT_CreatePublic = ELEARNING_SERVICE + "/space/public/add";
    public static final String URL_GET_SearchUser = ELEARNING_SERVICE + "/space/search/user";
    public static final String URL_PUT_SendFeedBack = ELEARNING_SERVICE + "/feedback/send";
    public static final String URL_PUT_ErrorAdd = ELEARNING_SERVICE + "/question/error/add";
    public static final String URL_PUT_AllStudentsPraises = ELEARNING_SERVICE + "/homeworkComment/getAllStudentsPraises";
    public static final String URL_PUT_AddHomeworkComment = ELEARNING_SERVICE + "/homeworkComment/addHomeworkComment";
    public static final String URL_PUT_AddPraise = ELEARNING_SERVICE + "/homeworkComment/addPraise";
    public static final String URL_GET_SysHelpList = ELEARNING_SERVICE + "/sys/help/list?";
    public static final String URL_GET_FeedBackList = ELEARNING_SERVICE + "/feedback/list";
    public static final String URL_PUT_ExamCommitExam = ELEARNING_SERVICE + "/tcExamination/commitExam";
    public static final String URL_GET_HomeworkCommentsByHomeworkId = ELEARNING_SERVICE + "/homeworkComment/getHomeworkCommentsByHomeworkId";
    public static final String URL_PUT_ExamCommitQuestion = ELEARNING_SERVICE + "/tcExamination/commitQuestion";
    public static final String URL_GET_StudentExamination = ELEARNING_SERVICE + "/tcExamination/getStudentExamination";
    /**
     * Order lookup under the /api base. The payment-creation addresses further down use the
     * resource root instead.
     */
    public static final String URL_GET_QueryOrderById = ELEARNING_SERVICE+"/pay/payOrder/getByIdOrSn";
    public static final String URL_GET_FullExaminationByExaminationId = ELEARNING_SERVICE + "/tcExamination/getFullExaminationByExaminationId";
    public static final String URL_GET_StudentHomework = ELEARNING_SERVICE + "/homework/getStudentHomework";
    public static final String URL_GET_AllStudent_HW_ByTeacher = ELEARNING_SERVICE + "/teacher/getAllStudentsHomeworkByHid";
    public static final String URL_GET_AllStudentsExamByEid = ELEARNING_SERVICE + "/tcExamination/getAllStudentsExamByEid";
    public static final String URL_GET_ExamStats = ELEARNING_SERVICE + "/tcExamination/getExamStats";
    public static final String URL_GET_ExaminationByTeacherId = ELEARNING_SERVICE + "/tcExamination/getExaminationsByTeacherId";
    public static final String URL_GET_ExaminationRuleByExaminationId = ELEARNING_SERVICE + "/tcExamination/getExaminationRuleByExaminationId";
    public static final String URL_GET_ExaminationsByStudentId = ELEARNING_SERVICE + "/tcExamination/getExaminationsByStudentId";
    public static final String URL_GET_AllWrongQuestionStatis = ELEARNING_SERVICE + "/statistics/getAllWrongQuestionStatisticsSimpleInfo";
    public static final String URL_GET_AllWrongQuestion = ELEARNING_SERVICE + "/statistics/getAllWrongQuestionStatistics";

    public static final String URL_GET_ExamWrongQuestionsStatistics = ELEARNING_SERVICE + "/statistics/getExamWrongQuestionsStatistics";
    public static final String URL_GET_SingleQuestion_Stats = ELEARNING_SERVICE + "/homework/getHomeworkQuestionAndStats";
    /**
     * Resource-root address; like the other RESOURCE_SERVER paths, it needs a token because none
     * of them is exempt.
     */
    public static final String URL_GET_BosSts = RESOURCE_SERVER + "/resource/bd/bos/sts";
    public static final String URL_GET_ComBineResInfo = RESOURCE_SERVER + "/resource/resourceController/combine/detail";
    public static final String URL_GET_ResDetailInfo = RESOURCE_SERVER + "/resource/resourceController/getResourcesDetailInfo";
    public static final String URL_GET_GetStudentHomeworkAndExamCount = ELEARNING_SERVICE + "/statistics/getStudentHomeworkAndExamCount";
    public static final String URL_GET_GetToApprovalsByTeacher = ELEARNING_SERVICE + "/user/getToApprovalsByTeacher";
    public static final String URL_GET_ApprovalStudent = ELEARNING_SERVICE + "/user/approvalStudent";
    public static final String URL_GET_AllParentsOfStudent = ELEARNING_SERVICE + "/user/getAllParentsOfStudent";
    public static final String URL_GET_GetHomeworkAndExamListByStudent = ELEARNING_SERVICE + "/student/getHomeworkAndExamListByStudent";
    public static final String URL_GET_OfficeChildren = ELEARNING_SERVICE + "/teacher/getOfficeChildren";
    public static final String URL_GET_ChallengeStatis = ELEARNING_SERVICE + "/statistics/getChallengeRightPercentStatistics";
    public static final String URL_GET_QuestionByChallenge = ELEARNING_SERVICE + "/challenge/getQuestionByChallenge";
    public static final String URL_GET_ExistChallenge = ELEARNING_SERVICE + "/challenge/getExistChallenge";
    public static final String URL_GET_RandomQuestions = ELEARNING_SERVICE + "/challenge/getRandomQuestions";
    public static final String URL_PUT_AddFavorites = ELEARNING_SERVICE + "/teacher/addFavorites";
    public static final String URL_PUT_CommitChallenge = ELEARNING_SERVICE + "/challenge/commitChallenge";
    public static final String URL_GET_FavoritesGroupbySubject = ELEARNING_SERVICE + "/teacher/getFavoritesGroupbySubject";
    public static final String URL_GET_DeleteFavorites = ELEARNING_SERVICE + "/teacher/deleteFavorites";
    public static final String URL_GET_BOOKS = ELEARNING_SERVICE + "/tag/getBooks";
    public static final String URL_GET_ClassRooms = ELEARNING_SERVICE + "/classroom/getClassrooms";
    public static final String URL_GET_CLASSES = ELEARNING_SERVICE + "/teacher/getClasses";
    public static final String URL_PUT_CorrectScore = ELEARNING_SERVICE + "/teacher/rank";
    /**
     * Ends in ?imageId=, so the id is concatenated straight on. Nothing in this class encodes it.
     */
    public static final String URL_IMAGE_INFO = ELEARNING_SERVICE + "/vod/image/info?imageId=";
    /**
     * Same value as URL_PUT_Save.
     */
    public static final String URL_IMAGE_URL = RESOURCE_SERVER + "/resource/resourceController/save";
    /**
     * Ends in ?videoId=; URL_VIDEO_AUTH follows the same append-the-id pattern.
     */
    public static final String URL_VIDEO_INFO = ELEARNING_SERVICE + "/vod/playInfo?videoId=";
    public static final String URL_STS = ELEARNING_SERVICE + "/vod/image/create?";
    public static final String URL_VIDEO_AUTH = ELEARNING_SERVICE + "/vod/playAuth?videoId=";
    /**
     * The platform query value picks which app build is served. Once the query is cut off this
     * equals URL_GET_DOWNLOADNEWAPK_PREFIX, so the download needs no token.
     */
    public static final String URL_GET_downLoadNewApk = ELEARNING_SERVICE + "/tcMobileVersion/downLoadNewApk?platform=android_zxx";
    /**
     * With its query cut off this ends at getLatestVersionNumber, which is not exempt, so the
     * version check needs a token while the matching download does not.
     */
    public static final String URL_GET_LatestVersionNumber = ELEARNING_SERVICE + "/tcMobileVersion/getLatestVersionNumber?platform=android_zxx";
    public static final String URL_GET_downLoadNewApk_Xinhua = ELEARNING_SERVICE + "/tcMobileVersion/downLoadNewApk?platform=android_xinhua";//新华
    public static final String URL_GET_LatestVersionNumber_Xinhua = ELEARNING_SERVICE + "/tcMobileVersion/getLatestVersionNumber?platform=android_xinhua";//新华

    /**
     * Query-free forms used by the exemption check. A query string added to them still matches
     * after it is cut off, but an added path segment does not.
     */
    public static final String URL_GET_DOWNLOADLATEST_PREFIX = ELEARNING_SERVICE+"/tcMobileVersion/downloadLatest";
    public static final String URL_GET_DOWNLOADNEWAPK_PREFIX = ELEARNING_SERVICE+"/tcMobileVersion/downLoadNewApk";
    public static final String URL_GET_GetQueryWay = ELEARNING_SERVICE + "/tcWordQuery/getQueryWay";
    public static final String URL_GET_GetJgCode = ELEARNING_SERVICE + "/koo6/account/usable";
    public static final String URL_GET_ReleaseJgCode = ELEARNING_SERVICE + "/koo6/account/release";
    /**
     * Absolute address on an outside host. It fails the startsWith test in
     * isAccessTokenLessRequest, so it is treated as token-free.
     */
    public static final String URL_PUT_GetVideoUrl = "https://yunstudy.koo6.cn/Apis/Video/getVideoUrl";
    public static final String URL_GET_GetWordByQuery = ELEARNING_SERVICE + "/tcWordQuery/getWord";

    /**
     * Payment creation sits under the resource root, not the /api base, so it is under the host,
     * not exempt, and needs a token.
     */
    public static final String URL_PUT_CreateOrder = RESOURCE_SERVER + "/pay/wx/pay/createOrder";//支付路径,微信
    public static final String URL_PUT_CreateZFOrder = RESOURCE_SERVER + "/pay/ali/app";//支付路径,支付宝
    public static final String URL_PUT_QueryOrder = RESOURCE_SERVER + "/pay/wx/pay/queryOrder";//订单查询,微信
    public static final String URL_GET_AgentOfficeCount = ELEARNING_SERVICE + "/stats/user/dist/office";  //工作组数量
    public static final String URL_GET_AgentRoleCount = ELEARNING_SERVICE + "/stats/user/dist/role";//人数统计
    public static final String URL_GET_AgentRank = ELEARNING_SERVICE + "/stats/user/dist/rank"; //组内排名
    public static final String URL_GET_AgentDispatch = ELEARNING_SERVICE + "/stats/user/dist/dispatch";
    public static final String URL_GET_AgentSchool = ELEARNING_SERVICE + "/stats/user/dist/school";//院校排名
    public static final String URL_GET_AgentArea = ELEARNING_SERVICE + "/stats/user/dist/area"; //地区排名

    public static final String URL_GET_SpacePublicInfo = ELEARNING_SERVICE + "/space/public/info";//组详情
    public static final String URL_GET_SpaceResList = ELEARNING_SERVICE + "/space/public/resource/list";//组 资源
    public static final String URL_GET_SpaceQaList = ELEARNING_SERVICE + "/space/qa/page";//组问答
    public static final String URL_GET_SpacePmNew = ELEARNING_SERVICE + "/space/pm/page";
    /**
     * Ends in ?id=, so the member id is appended directly.
     */
    public static final String URL_MEMBER_REMOVE = ELEARNING_SERVICE + "/user/removeClassStudent?id=";

    public static final String URL_PUT_UpdateTeacherClasses = ELEARNING_SERVICE + "/teacher/updateTeacherClasses";
    public static final String URL_PUT_DeleteTeacherClasses = ELEARNING_SERVICE + "/teacher/deleteTeacherClasses";
    public static final String URL_GET_OfficeChild = ELEARNING_SERVICE + "/user/office/children";
    public static final String URL_GET_QueryPayList = ELEARNING_SERVICE + "/pay/payItem/list";

    public static final String URL_PUT_TraceAc = RESOURCE_SERVER + "/trace/ac";
    public static final String URL_PUT_TraceRs = RESOURCE_SERVER + "/trace/rs";
    public static final String URL_PUT_UploadTeachResources = RESOURCE_SERVER + "/resource/resourceController/uploadTeachResources";
    public static final String URL_PUT_Save = RESOURCE_SERVER + "/resource/resourceController/save";

    public static final String URL_PUT_UpdateTeacherSchool = ELEARNING_SERVICE +"/teacher/updateTeacherSchool";

    /**
     * The host is written out here instead of using RESOURCE_SERVER. The text is the same, so
     * these still pass the startsWith test and are not exempt. Changing RESOURCE_SERVER would not
     * move them.
     */
    public static final String URL_GET_SCORE = "https://www.learning-platform.example/bonus/point/account/getAccount";//账户查询
    public static final String URL_GET_SCORE_RULE_ = "https://www.learning-platform.example/bonus/config/get/rulePage";//规则说明
    public static final String URL_GET_SCORE_DETAIL = "https://www.learning-platform.example/bonus/point/rule/userSummary";//积分明细
    public static final String URL_GET_SCORE_RULE = "https://www.learning-platform.example/bonus/mobile/point/rule/findList";//积分规则
    public static final String URL_GET_SCORE_RECORD = "https://www.learning-platform.example/bonus/user/point/log/page";//积分记录
    public static final String URL_GET_SCORE_STORE = "https://www.learning-platform.example/bonus/mobile/point/goods/page";//积分商城
    /**
     * Bare host root with no path. It has the same value as the private RESOURCE_SERVER but can be
     * read from outside the class.
     */
    public static final String URL_SCORE_HOST = "https://www.learning-platform.example";
    public static final String URL_GET_SCORE_ORDER_LIST = "https://www.learning-platform.example/bonus/user/point/exchangeOrder/findList";//兑换记录
    public static final String URL_GET_SCORE_ORDER_OK = "https://www.learning-platform.example/bonus/point/exchangeOrder/confirmOrder";//积分礼物领取
    public static final String URL_GET_SCORE_SEND_ORDER= "https://www.learning-platform.example/bonus/point/exchangeOrder/createOrder";//创建积分订单

    public static final String URL_GET_QueryOrderById_PING = ELEARNING_SERVICE+"/pay/payOrder/getCheckOrderStatus";//订单状态查询
    /**
     * Host written out as above, so it gets the same token handling as the other platform
     * addresses.
     */
    public static final String URL_ORDER_ZXX = "https://www.learning-platform.example/pay/ping/createCharge";//ping++创建订单
    public static final String URL_GET_QueryPayList_ZXX = ELEARNING_SERVICE+"/pay/payItem/zhuxuexingList";
    /**
     * Ends in ?id=, so the charge id is appended directly.
     */
    public static final String URL_ORDER_ZXX_PAY = "https://www.learning-platform.example/pay/ping/retrieve?id=";//查询订单支付状态

    public static final String URL_PUT_ActiveAccount = ELEARNING_SERVICE+"/user/activeAccount";

    /**
     * Uses http and a different host, so it fails the startsWith test and is treated as
     * token-free. Callers append the document id after the trailing slash.
     */
    public static final String URL_GET_DocInfoFromDocId = "http://doc.bj.baidubce.com/v2/document/";
    public static final String URL_GET_VoiceTestList = ELEARNING_SERVICE+"/voice/test/list";
    public static final String URL_GET_VoiceGroup = ELEARNING_SERVICE+"/voice/group/list";
    public static final String URL_PUT_VoiceTestSaveAnswer = ELEARNING_SERVICE+"/voice/test/answer";
    public static final String URL_GET_VoiceInfo = ELEARNING_SERVICE+"/voice/test/info";
    public static final String URL_PUT_VoiceSaveAnswer = RESOURCE_SERVER+"/resource/read/voice/answer";
    public static final String URL_GET_VoiceReadRank = ELEARNING_SERVICE+"/voice/stats/readrank";
    public static final String URL_GET_VoiceStats = ELEARNING_SERVICE+"/voice/stats/score";
    public static final String URL_GET_ActiveDuration = ELEARNING_SERVICE+"/stats/school/activeDuration";
    public static final String URL_GET_WrongNum = ELEARNING_SERVICE+"/stats/wrongQuestions";
    public static final String URL_GET_VisitNum = ELEARNING_SERVICE+"/stats/resources";
    public static final String URL_PUT_OfficeTime = ELEARNING_SERVICE+"/stats/activeDuration";
    public static final String URL_PUT_UserStage = ELEARNING_SERVICE+"/attr/user/stage";

    /**
     * Exempt from the token, so a phone number can be checked before an account exists.
     */
    public static final String URL_GET_MobileHadRegistered = ELEARNING_SERVICE+"/user/trailMobileHadUsed";
    /**
     * Exempt, so a student can register with a trial phone number without a token.
     */
    public static final String URL_PUT_RegisterStudent = ELEARNING_SERVICE+"/user/registerWithTrialMobile";

    /**
     * This and the confirmation endpoint below are both exempt, so a verification code can be
     * requested and checked while signed out.
     */
    public static final String URL_PUT_SendVerificationCode = ELEARNING_SERVICE+"/user/sendVerificationCode";
    public static final String URL_PUT_ComfirmVerificationCode = ELEARNING_SERVICE+"/user/comfirmVerificationCode";
    public static final String URL_PUT_SpacePmNew = ELEARNING_SERVICE+"/space/pm/new";

    public static final String URL_PUT_SpaceAddRes = ELEARNING_SERVICE+"/space/public/resource/add";
    public static final String URL_GET_SpaceManageList = ELEARNING_SERVICE+"/space/public/admin/list";
    public static final String URL_PUT_SpaceDelRes = ELEARNING_SERVICE+"/space/public/resource/remove";
    public static final String URL_PUT_SpaceAddManager = ELEARNING_SERVICE+"/space/public/admin/add";
    public static final String URL_PUT_SpaceDelManager = ELEARNING_SERVICE+"/space/public/admin/remove";
    public static final String URL_PUT_SpaceDelPublic = ELEARNING_SERVICE+"/space/public/remove";
    public static final String URL_PUT_SpaceResScope = ELEARNING_SERVICE+"/space/public/resource/scope/update";

    public static final String URL_GET_ReadDetailInfoPage = RESOURCE_SERVER+"/resource/read/getReadDetailInfoPage";
    /**
     * Despite the PUT in its name, it is on the exemption list, so it is sent without an access
     * token.
     */
    public static final String URL_PUT_GetUserWithRoles = ELEARNING_SERVICE+"/user/getUserWithRoles";
    public static final String URL_PUT_SpaceInfoEdit = ELEARNING_SERVICE+"/space/public/edit";

    public static final String URL_PUT_SpaceQaNew = ELEARNING_SERVICE+"/space/qa/new";
    public static final String URL_PUT_SpaceRate = ELEARNING_SERVICE+"/space/qa/rate";
    public static final String URL_PUT_GetAllChildrenOfParent = ELEARNING_SERVICE+"/user/getAllChildrenOfParent";
    /**
     * Not on the exemption list. The exemption compares the whole address, so it covers
     * bindChildOfParent but not this bindChild/direct path.
     */
    public static final String URL_PUT_BindChildOfParentDirect= ELEARNING_SERVICE+"/user/parent/bindChild/direct";
    public static final String URL_PUT_SetDefaultStudentOfParent = ELEARNING_SERVICE+"/user/setDefaultStudentOfParent";
    public static final String URL_PUT_UnbindChildOfParent = ELEARNING_SERVICE+"/user/unbindChildOfParent";
    /**
     * Exempt from the token. endsWith on the whole address means only this exact path is covered.
     */
    public static final String URL_PUT_BindChildOfParent = ELEARNING_SERVICE+"/user/bindChildOfParent";

    public static final String URL_PUT_BindClassOfStudent = ELEARNING_SERVICE+"/user/bindClassOfStudent";

    public static final String URL_GET_SearchSchools = ELEARNING_SERVICE+"/user/boxue/schools/page";
    public static final String URL_PUT_ComfirmStudentInfo = ELEARNING_SERVICE+"/user/comfirmStudentInfo";
    /**
     * This and URL_PUT_ResetPassword below are exempt, so a forgotten password can be checked and
     * reset without a token.
     */
    public static final String URL_PUT_ForgetPasswordValidate = ELEARNING_SERVICE+"/user/forgetPasswordValidate";
    public static final String URL_PUT_ResetPassword = ELEARNING_SERVICE+"/user/resetPassword";
    public static final String URL_PUT_EditUserInfo = ELEARNING_SERVICE+"/user/editUserInfo";
    /**
     * Host written out in full, under the platform root and not exempt, so crash-log uploads need
     * a token.
     */
    public static final String URL_PUT_SaveCrashLog= "https://www.learning-platform.example/trace/statCrashLog";

    /**
     * 判断是否是不需要Acess_Token的请求
     *
     * @param url 需要判断的地址
     */
    public static boolean isAccessTokenLessRequest(String url) {
        // A null address has no host to check, so it is reported as token-free instead of failing
        // on the string calls below.
        if (url == null)
            return true;
        // Any address outside the platform root counts as token-free: another host, http instead
        // of https, or a different letter case. Callers that follow the result therefore send the
        // token only to platform requests.
        if (!url.startsWith(RESOURCE_SERVER))
            return true;

        // The query string is cut off so that one entry covers every grant type or parameter set.
        // For example, the password-grant address loses ?grant_type=password and then matches
        // URL_GET_TOKEN_PREFIX.
        if (url.contains("?")) {
            int index = url.indexOf("?");
            // substring(0, index) keeps only the characters before the first '?'. So the address
            // ending in /downLoadNewApk?platform=android_xinhua becomes one ending in
            // /downLoadNewApk, which matches the download prefix entry.
            url = url.substring(0, index);
        }

        // The address already starts with the platform root, and each entry is a full address
        // under that root. So for ordinary addresses, endsWith here is an exact match on the path.
        // A trailing slash or extra path segment makes it fail, and the request then needs a
        // token.
        return url.endsWith(Urls.URL_GET_TOKEN_PREFIX)
                || url.endsWith(Urls.ELEARNING_SERVICE + "/user/registerOfStudent")
                || url.endsWith(Urls.ELEARNING_SERVICE + "/user/registerWithTrialMobile")
                || url.endsWith(Urls.ELEARNING_SERVICE + "/user/hadRegistered")
                || url.endsWith(Urls.URL_GET_MobileHadRegistered)
                || url.endsWith(Urls.URL_GET_HadRegistered)
                || url.endsWith(Urls.URL_PUT_ForgetPasswordValidate)
                || url.endsWith(Urls.URL_PUT_ComfirmStudentInfo)
                || url.endsWith(Urls.URL_PUT_SendVerificationCode)
                || url.endsWith(Urls.URL_PUT_ComfirmVerificationCode)
                || url.endsWith(Urls.URL_PUT_BindChildOfParent)
                || url.endsWith(Urls.URL_PUT_ResetPassword)
                || url.endsWith(Urls.URL_PUT_GetUserWithRoles)
                || url.endsWith(Urls.URL_GET_DOWNLOADNEWAPK_PREFIX)
                || url.endsWith(Urls.URL_GET_DOWNLOADLATEST_PREFIX) ;

    }

}
