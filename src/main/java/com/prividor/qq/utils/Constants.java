/*
 * Central table of server locations: a base address chosen at startup, a service root derived from
 * it, the text charset name, and the endpoint paths and fixed page addresses used for requests.
 * BASE_URL is resolved once when the class is first loaded, and SERVER_URL and Http.UPLOAD_WB are
 * built from it at that moment, so all three follow the same host. Every other entry in Http is a
 * relative path with no host, so a base must be put in front of it before it can be requested. The
 * NAME pages carry their own fixed host and never follow the qq.server setting.
 */
package com.prividor.qq.utils;

/**
 * Holds no state: every field is a static final constant, and the nested classes only group them.
 */
public class Constants {

    /**
     * Read from the JVM system property qq.server when Constants is first initialised, falling
     * back to the built-in default. Setting the property after that point has no effect, because
     * the value is frozen in a static final field. The value must end with a slash, since paths
     * are appended directly: a base X/ gives X/prividor/, but a base without the slash gives
     * Xprividor/.
     */
    public static final String BASE_URL = System.getProperty("qq.server", "http://203.0.113.10/");

    /**
     * Service root under the base. Http.UPLOAD_WB builds the same "prividor/" segment from
     * BASE_URL itself rather than from this field, so editing the segment here does not move the
     * upload path.
     */
    public static final String SERVER_URL = BASE_URL + "prividor/";

    /**
     * Lower-case charset name; Java charset lookups ignore case, so this resolves to UTF-8
     * wherever a charset name is accepted.
     */
    public static final String DEFAULT_CHARSET = "utf-8";


    /**
     * Namespace only: Http holds request endpoints and NAME holds full web page addresses.
     */
    public static class Api {

        /**
         * http 请求接口
         */
        public static class Http {


            /**
             * 上传文件接口
             */
            public static final String UPLOAD_WB = BASE_URL
                    + "prividor/UIController/upload.json";


            /*朋友圈*/
            public static final String SNS_USER_NEWS_LIST = "App/QqEduCircleController/eduCircleList.json";//加载朋友圈
            /**
             * Like the other Http entries except UPLOAD_WB, these circle-feed paths have no
             * leading slash, so the base they are appended to must end in '/'.
             */
            public static final String SNS_ADD_NEW_COMMENT = "App/QqEduCircleController/sendNewEduCircle.json";//发表朋友圈
            public static final String SNS_ADD_COMMENT = "App/QqEduCircleController/addNewComment.json"; //评论
            public static final String SNS_ADD_LOVE_COMMENT = "App/QqEduCircleController/addNewPraise.json"; //点赞



            /*新接口*/
            public static final String QQ_GETVALCODE = "App/QqUserInfoController/valiBeforeReg.json";//获取验证码
            public static final String QQ_REGISTE = "App/QqUserInfoController/register.json";//注册
            /**
             * Among the relative paths, this is the only one whose controller is not one of the
             * Qq-prefixed controllers.
             */
            public static final String QQ_LOGIN = "App/LoginController/getLoginFlagByAccountPas.json";//登录
            public static final String QQ_RESETPWD_CHECKCODE = "App/QqUserInfoController/getPasswordVerificationCode.json";//获取找回密码验证码
            public static final String QQ_CHECKVERICODE = "App/QqUserInfoController/checkvericode.json";//找回密码验证码检查
            public static final String QQ_EDITPWD = "App/QqUserInfoController/resetPassword.json";//重置密码
            public static final String QQ_SAVEQIAOQIAOLOGINFO = "App/QqExternalController/saveQiaoqiaologinfo.json";//保存账户
            public static final String QQ_BOOKSTORE = "App/QqExternalController/bookstore.json";//查询书店跳转地址
            public static final String QQ_QUERYUSERLIST = "App/QqUserInfoController/queryUserList.json";//更新机构、用户信息
            public static final String QQ_QUERYQQUSERFRIENDBYUSERIDFIRENDPHONENUM = "App/QqUserInfoController/queryQqUserFriendByUseridFirendphonenum.json";//查询是否是好友
            public static final String QQ_UPDATAQQUSERFRIENDBYUSERIDFIRENDPHONENUM = "App/QqUserInfoController/updataQqUserFriendByUseridFirendphonenum.json";//更新好友关系
            public static final String QQ_SAVEPASSSFRIENDAPPLY = "App/QqUserInfoController/savePasssFriendApply.json";//添加好友
            public static final String QQ_UPDATEUSERINFO = "App/QqUserInfoController/updateUserInfo.json";//更新设置
            public static final String QQ_QUERYQQUSERINFOBYPHONE = "App/QqUserInfoController/queryQqUserInfoByPhone.json";//更新好友信息
            /**
             * From here on, the group entries go to QqEasemobController. The server receives the
             * path string, not the constant name, so renaming a constant is harmless, but editing
             * its string changes which endpoint is called.
             */
            public static final String QQ_SAVEQQGROUPINFO = "App/QqEasemobController/saveQqGroupInfo.json";//保存环信群组信息
            public static final String QQ_GETQQGROUPINFO = "App/QqEasemobController/getQqGroupInfo.json";//获取环信群组信息
            public static final String QQ_GETOTHERCREATEINFO = "App/QqEasemobController/getOtherCreateInfo.json";//跳转教育平台
            public static final String QQ_CHANGEWORKGROUPINFO = "App/QqEasemobController/changeWorkGroupInfo.json";//双选活动、配对、群培修改群信息
            public static final String QQ_DISSOLVEGROUP = "App/QqEasemobController/dissolveGroup.json";//双选活动、配对、群培解散群
            public static final String QQ_CHANGEGROUPNAME = "App/QqEasemobController/changeGroupName.json";//普通群修改群信息
            public static final String QQ_SETUSERDUTY = "App/QqEasemobController/setUserDuty.json";//普通群设置群成员角色
            public static final String QQ_DELETENEWSCOLLECTION = "App/QqAssistantController/deleteNewsCollection.json";//删除收藏新闻
            public static final String QQ_DELETEREGISTRATIONID = "App/QqUserInfoController/deleteRegistrationid.json";//判断注册的极光id是否存在 存在删除
            public static final String QQ_QUERYREGISTMEMEBERBYPHONE = "App/QqEasemobController/queryRegistMemeberByPhone.json";//查询注册的临时成员
            public static final String QQ_SAVEACCUSATIONINFO = "App/QqEasemobController/saveAccusationInfo.json";//保存环信举报信息
            public static final String QQ_DELETEFRIENDRELATION = "App/QqUserInfoController/deleteFriendRelation.json";//删除好友


            /*新接口*/
            public static final String QQ_GETSCHOOLLISTBYCITY="App/QqEasemobController/getSchoolListByCityAndType.json";//获取学校列表
            public static final String QQ_GETUSERIDENTITY="App/QqEasemobController/getUserIdentity.json";//获取学生老师角色
            public static final String QQ_GETSUBJECTLIST="App/QqEasemobController/getSubjectList.json";//获取科目列表
            public static final String QQ_SAVENEWSCOLLECTION="App/QqAssistantController/saveNewsCollection.json";//资讯收藏
            public static final String QQ_QUERYESSPCNEWSTYPELIST="App/QqAssistantController/queryEsSpcNewsTypeList.json";//查询资讯列表
            public static final String QQ_QUERYESSPCNEWSCOLLECTIONLIST="App/QqAssistantController/queryEsSpcNewsCollectionList.json";//查询收藏缓存
            public static final String QQ_QUERYQQEDUPLATFORMS="App/QqAssistantController/queryQqEduPlatforms.json";//查询教学平台
            public static final String QQ_QUERYQQEDURESOURCESLIST="App/QqAssistantController/queryQqEduResourcesList.json";//查询教学平台资源
            public static final String QQ_QUERYQQEDURESOURCESEDUNAME="App/QqAssistantController/queryQqEduResourceseduname.json";//查询教学平台公众号
            public static final String QQ_QUERYESSPCNEWSTYPE="App/QqAssistantController/queryEsSpcNewsType.json";//查询Id资讯列表
            public static final String QQ_QUERYEXTWEBLIST = "App/QqExternalController/queryextweblist.json";//查询外部连接列表
            public static final String QQ_GETGROUPIDFORPUSHINFO = "App/QqEasemobController/getGroupIdForPushInfo.json";//推送消息通过环信id获取信息
            /**
             * This path sits among Easemob and Assistant entries but goes to QqExternalController,
             * as do the account-save, bookstore and external-link paths.
             */
            public static final String QQ_GETASSISTANTTABLEBYTYPE = "App/QqExternalController/getAssistantTableByType.json";//查询省市列表
            public static final String QQ_GETALLSUBJECT = "App/QqEasemobController/getAllSubject.json";//获取所有科目列表
            public static final String QQ_GETCITYINFOLIST = "App/QqEasemobController/getCityInfoList.json";//获取所有城市及热门城市列表
            public static final String QQ_GETALLGENERALGROUP = "App/QqEasemobController/getAllGeneralGroup.json";//获取用户所有普通群
            public static final String QQ_ADDMEMBERSFORHOMEWORKGROUP = "App/QqEasemobController/addMembersForHomeworkGroup.json";//班级群同时增加，图钉群班主任跟老师，图钉群家长
            public static final String QQ_GETCLAZZANDOFFICEGROUP = "App/QqEasemobController/getClazzAndOfficeGroup.json";//获取用户班级群和办公群
            public static final String QQ_DELETEMEMBERSFORHOMEWORKGROUP = "App/QqEasemobController/deleteMembersForHomeworkGroup.json";//班级群同时减少，图钉群班主任跟老师，图钉群家长
            public static final String QQ_GETDUTYHOMEWORDGROUP = "App/QqEasemobController/getDutyHomeworkGroup.json";//根据userid 和rlcode 获取群列表
            public static final String QQ_DELETEDUTYINGROUP = "App/QqEasemobController/deleteDutyInGroup.json";//判断普通群是否 管理员，全群禁言
            public static final String QQ_GETDUTYINGROUP = "App/QqEasemobController/getDutyInGroup.json";//判断普通群是否 群主
            public static final String QQ_GETQQGROUPUSERDTOLISTBYEASEGROUPID = "App/QqEasemobController/getQqGroupUserDTOListByEasegroupid.json";//根据环信群id查询群成员
            public static final String QQ_CHANGEGROUPOWNER = "App/QqEasemobController/changeGroupOwner.json";//群主退群，转移群主
            public static final String QQ_GETHOMEWORKANDNOTICEGROUP = "App/QqEasemobController/getHomeworkAndNoticeGroup.json";//根据userid和资讯id查资讯群
            public static final String QQ_APPLYCREATESCHOOL = "App/QqEasemobController/applyCreateSchool.json";//申请创建学校（上二部）
            /**
             * Every relative path in Http has the form App/<controller>/<action>.json, and new
             * entries should keep that shape so they join to the same base.
             */
            public static final String QQ_CHECKNEWVERSION = "App/QqEasemobController/checkNewVersion.json";//检测新版本






        }

        /**
         * 常量
         */
        public class NAME {
            /*
             * 智慧书城
             */
            public final static String SMARTCITY = "http://203.0.113.20/smartBookStore/mainpage.html";
            /*
             * 用户协议
             */
            public final static String AGREEMENT = "http://203.0.113.20/s3/prividor.html";
            /*
             * 一键诊断
             */
            public final static String LEARNING_DIAGNOSIS_STUDENT = "http://203.0.113.20:9001/zd/cosmo/main_stu.html";//学生
            /**
             * NAME is a non-static inner class, but its fields are compile-time string constants.
             * They are therefore read as Constants.Api.NAME.X with no instance needed.
             */
            public final static String LEARNING_DIAGNOSIS_TEACHER = "http://203.0.113.20:9001/zd/cosmo/main_teach.html";//老师

        }


    }

}
