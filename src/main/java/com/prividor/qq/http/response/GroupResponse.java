/*
 * Holds the data returned by group, contact and configuration calls on top of HttpApiResponse, as
 * independent fields that are each reached through one getter/setter pair. The fields fall into
 * several groups: four lists of QqGroupEasemob, group id lists, contact and user lists, and six
 * SysCodelist lists. There are also news-type records and three Pagination results carrying a page
 * of resources, platforms or news collections. No method checks, copies or derives anything, so
 * each getter returns exactly the reference its setter last stored. A field the producer never
 * sets reaches the consumer as null, except newversion, which defaults to false.
 */
package com.prividor.qq.http.response;

import com.prividor.qq.dto.QqGroupUserDTO;
import com.prividor.qq.entity.EsSpcNewsCollection;
import com.prividor.qq.entity.EsSpcNewsType;
import com.prividor.qq.entity.ExtraSysListDTO;
import com.prividor.qq.entity.Pagination;
import com.prividor.qq.entity.QqEduPlatform;
import com.prividor.qq.entity.QqEduResources;
import com.prividor.qq.entity.QqGroupEasemob;
import com.prividor.qq.entity.QqGroupInfo;
import com.prividor.qq.entity.QqSchoolInfo;
import com.prividor.qq.entity.QqUserFriend;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.entity.QqUserInfoDTO;
import com.prividor.qq.entity.SysCodelist;
import com.prividor.qq.http.api.HttpApiResponse;

import java.util.List;

public class GroupResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;
	
	/**
	 * One of four separate QqGroupEasemob lists; nothing in this class links them, so filling one
	 * leaves the others null and each must be set on its own.
	 */
	private List<QqGroupEasemob> clazzAndOfficeG;
	
	/**
	 *  几中不同的群
	 */
	private List<QqGroupEasemob>  homeworkGroup;//作业班级群
	private List<QqGroupEasemob>  generalAndPersonalG;//通知与个人群
	private List<QqGroupEasemob>  homewAndNoticeG;//作业/班级通知与个人
	private List<QqSchoolInfo> schoolList;       //学校列表
	private String userIdentity;                  //用户角色
	/**
	 * Primitive boolean, so the accessor uses the is prefix and an unset value reads as false
	 * rather than null; a reader cannot tell an unset flag from one set to false.
	 */
	private boolean newversion ; //true ==版本更新
    private QqUserInfo qqUserInfo;

	public boolean isNewversion() {
		return newversion;
	}

	public void setNewversion(boolean newversion) {
		this.newversion = newversion;
	}

	public QqUserInfo getQqUserInfo() {
		return qqUserInfo;
	}

	public void setQqUserInfo(QqUserInfo qqUserInfo) {
		this.qqUserInfo = qqUserInfo;
	}

	private List<QqGroupUserDTO> qqGroupUserDTOList;//我的家长
    /**
     * Holds a single friend record, unlike the list of friends that EsMyResponse carries.
     */
    private QqUserFriend    qqUserFriend;
    private String bookstore;//借书的信息

    public List<QqGroupUserDTO> getQqGroupUserDTOList() {
        return qqGroupUserDTOList;
    }

    public void setQqGroupUserDTOList(List<QqGroupUserDTO> qqGroupUserDTOList) {
        this.qqGroupUserDTOList = qqGroupUserDTOList;
    }

    public QqUserFriend getQqUserFriend() {
        return qqUserFriend;
    }

    public void setQqUserFriend(QqUserFriend qqUserFriend) {
        this.qqUserFriend = qqUserFriend;
    }

    public String getBookstore() {
        return bookstore;
    }

    public void setBookstore(String bookstore) {
        this.bookstore = bookstore;
    }

	private QqGroupInfo qqGroupInfo;//返回单个教务的信息
	
	/**
	 * groupidList and easemobGroupids below are two unrelated List<String> fields; setting one
	 * does not fill the other.
	 */
	private List<String> groupidList;

	//通信录
	private List<QqUserInfoDTO> qqUserInfoDTOList;//同事，同班同学的信息
    /**
     * Note the capital L in extraSysListDTOList; EsMyResponse names the same list type
     * extraSysListDTOlist, so code moving data between the two replies must use each class's own
     * accessor names.
     */
    private List<ExtraSysListDTO> extraSysListDTOList;//同城同项链表
    public List<QqUserInfoDTO> getQqUserInfoDTOList() {
        return qqUserInfoDTOList;
    }

    public void setQqUserInfoDTOList(List<QqUserInfoDTO> qqUserInfoDTOList) {
        this.qqUserInfoDTOList = qqUserInfoDTOList;
    }

    public List<ExtraSysListDTO> getExtraSysListDTOList() {
        return extraSysListDTOList;
    }

    public void setExtraSysListDTOList(List<ExtraSysListDTO> extraSysListDTOList) {
        this.extraSysListDTOList = extraSysListDTOList;
    }

    public List<String> getGroupidList() {
		return groupidList;
	}

	public void setGroupidList(List<String> groupidList) {
		this.groupidList = groupidList;
	}

	public QqGroupInfo getQqGroupInfo() {
		return qqGroupInfo;
	}

	public void setQqGroupInfo(QqGroupInfo qqGroupInfo) {
		this.qqGroupInfo = qqGroupInfo;
	}

	private List<String> easemobGroupids; //需要显示的环信群组id列表
	
	public List<QqGroupEasemob> getHomeworkGroup() {
		return homeworkGroup;
	}

	public void setHomeworkGroup(List<QqGroupEasemob> homeworkGroup) {
		this.homeworkGroup = homeworkGroup;
	}

	public List<String> getEasemobGroupids() {
		return easemobGroupids;
	}

	public void setEasemobGroupids(List<String> easemobGroupids) {
		this.easemobGroupids = easemobGroupids;
	}

	//配置数据
	private List<SysCodelist>  grade;
	
	private List<SysCodelist> subject;
	
	private List<SysCodelist> classType;
	
	private List<SysCodelist> hotCity;
	
	private List<SysCodelist> allCity;
	
	private List<SysCodelist> schoolType;

	public List<SysCodelist> getGrade() {
		return grade;
	}

	public void setGrade(List<SysCodelist> grade) {
		this.grade = grade;
	}

	public List<SysCodelist> getSubject() {
		return subject;
	}

	public void setSubject(List<SysCodelist> subject) {
		this.subject = subject;
	}

	public List<SysCodelist> getClassType() {
		return classType;
	}

	public void setClassType(List<SysCodelist> classType) {
		this.classType = classType;
	}

	public List<SysCodelist> getHotCity() {
		return hotCity;
	}

	public void setHotCity(List<SysCodelist> hotCity) {
		this.hotCity = hotCity;
	}

	public List<SysCodelist> getAllCity() {
		return allCity;
	}

	public void setAllCity(List<SysCodelist> allCity) {
		this.allCity = allCity;
	}

	public List<SysCodelist> getSchoolType() {
		return schoolType;
	}

	public void setSchoolType(List<SysCodelist> schoolType) {
		this.schoolType = schoolType;
	}

	public List<QqSchoolInfo> getSchoolList() {
		return schoolList;
	}

	public void setSchoolList(List<QqSchoolInfo> schoolList) {
		this.schoolList = schoolList;
	}

	public List<QqGroupEasemob> getGeneralAndPersonalG() {
		return generalAndPersonalG;
	}

	public void setGeneralAndPersonalG(List<QqGroupEasemob> generalAndPersonalG) {
		this.generalAndPersonalG = generalAndPersonalG;
	}

	public List<QqGroupEasemob> getHomewAndNoticeG() {
		return homewAndNoticeG;
	}

	public void setHomewAndNoticeG(List<QqGroupEasemob> homewAndNoticeG) {
		this.homewAndNoticeG = homewAndNoticeG;
	}

	public String getUserIdentity() {
		return userIdentity;
	}

	public void setUserIdentity(String userIdentity) {
		this.userIdentity = userIdentity;
	}

	public List<QqGroupEasemob> getClazzAndOfficeG() {
		return clazzAndOfficeG;
	}

	public void setClazzAndOfficeG(List<QqGroupEasemob> clazzAndOfficeG) {
		this.clazzAndOfficeG = clazzAndOfficeG;
	}

	
	private String duty;

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}
	
	/**
	 * A list of full QqUserInfo records, kept apart from the single qqUserInfo field and from
	 * qqUserInfoDTOList.
	 */
	private List<QqUserInfo> userinfolist;

	public List<QqUserInfo> getUserinfolist() {
		return userinfolist;
	}

	public void setUserinfolist(List<QqUserInfo> userinfolist) {
		this.userinfolist = userinfolist;
	}
	
	/**
	 * Kept as a String, so no date format or time zone is enforced here; whatever text the
	 * producer sets is what the consumer has to parse.
	 */
	private String nowdate;

	public String getNowdate() {
		return nowdate;
	}

	public void setNowdate(String nowdate) {
		this.nowdate = nowdate;
	}
	
	
	
	/**
	 * estNewsList holds many EsSpcNewsType records while esSpcNewsTypenew below holds one; the two
	 * are set independently.
	 */
	private List<EsSpcNewsType> estNewsList;

	public List<EsSpcNewsType> getEstNewsList() {
		return estNewsList;
	}

	public void setEstNewsList(List<EsSpcNewsType> estNewsList) {
		this.estNewsList = estNewsList;
	}

	private EsSpcNewsType  esSpcNewsTypenew;

	public EsSpcNewsType getEsSpcNewsTypenew() {
		return esSpcNewsTypenew;
	}

	public void setEsSpcNewsTypenew(EsSpcNewsType esSpcNewsTypenew) {
		this.esSpcNewsTypenew = esSpcNewsTypenew;
	}
	
	
	

	/**
	 * Each Pagination field wraps one page of results of its type; this class stores the
	 * Pagination object as given and never pages or counts items itself.
	 */
	private Pagination<QqEduResources> qqEduResourcesList;
	public Pagination<QqEduResources> getQqEduResourcesList() {
		return qqEduResourcesList;
	}

	public void setQqEduResourcesList(
			Pagination<QqEduResources> qqEduResourcesList) {
		this.qqEduResourcesList = qqEduResourcesList;
	}
	
	private Pagination<QqEduPlatform> qqEduPlatformList;
	
	public Pagination<QqEduPlatform> getQqEduPlatformList() {
		return qqEduPlatformList;
	}

	public void setQqEduPlatformList(
			Pagination<QqEduPlatform> qqEduPlatformList) {
		this.qqEduPlatformList = qqEduPlatformList;
	}

	
	private  Pagination<EsSpcNewsCollection> esSpcNewsCollectionList;

	public Pagination<EsSpcNewsCollection> getEsSpcNewsCollectionList() {
		return esSpcNewsCollectionList;
	}

	public void setEsSpcNewsCollectionList(
			Pagination<EsSpcNewsCollection> esSpcNewsCollectionList) {
		this.esSpcNewsCollectionList = esSpcNewsCollectionList;
	}
}
