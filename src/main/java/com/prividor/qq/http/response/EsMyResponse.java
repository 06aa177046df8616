/*
 * Carries the payload of one API reply on top of HttpApiResponse as plain fields with
 * getter/setter pairs: status and message strings, a newsid, the current circle and a circle list,
 * friend, group-user and ExtraSysListDTO lists, a QqUserInfo, the int cNum, one praise and one
 * comment record, and a vericode string. No method validates or copies anything: each setter
 * stores the reference it is given and each getter returns it. Any field a caller never sets stays
 * null, except cNum, which stays 0.
 */
package com.prividor.qq.http.response;

import com.prividor.qq.dto.QqEduCircleDTO;
import com.prividor.qq.dto.QqGroupUserDTO;
import com.prividor.qq.entity.ExtraSysListDTO;
import com.prividor.qq.entity.QqEducircleComment;
import com.prividor.qq.entity.QqEducirclePrasie;
import com.prividor.qq.entity.QqUserFriend;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.HttpApiResponse;

import java.util.ArrayList;
import java.util.List;

public class EsMyResponse extends HttpApiResponse{
	private static final long serialVersionUID = 1L;

	private  String status;
	private  String message;
	private  String newsid;
	private  QqEduCircleDTO	currentCircle; // 当前圈子信息
	private String userIdentity;
	/**
	 * Declared as ArrayList, not List, so both setCircleList and setSnsUserNewsList accept only an
	 * ArrayList; a caller holding another List type must copy it into one first.
	 */
	private ArrayList<QqEduCircleDTO> circleList; // 私有圈列表信息
	private List<QqUserFriend>  qqUserFriendList;//我的同学
	private List<QqGroupUserDTO> qqGroupUserDTOList;//我的家长
	/**
	 * The name ends in a lowercase "list" here, while GroupResponse names its field of the same
	 * type extraSysListDTOList, so getter-based mapping gives differently cased property names in
	 * the two replies.
	 */
	private List<ExtraSysListDTO> extraSysListDTOlist;//通信录关注列表
	private QqUserInfo qqUserInfo;



    public List<ExtraSysListDTO> getExtraSysListDTOlist() {
        return extraSysListDTOlist;
    }

    public void setExtraSysListDTOlist(List<ExtraSysListDTO> extraSysListDTOlist) {
        this.extraSysListDTOlist = extraSysListDTOlist;
    }

    public List<QqGroupUserDTO> getQqGroupUserDTOList() {
		return qqGroupUserDTOList;
	}

	public void setQqGroupUserDTOList(List<QqGroupUserDTO> qqGroupUserDTOList) {
		this.qqGroupUserDTOList = qqGroupUserDTOList;
	}

	public List<QqUserFriend> getQqUserFriendList() {
		return qqUserFriendList;
	}

	public void setQqUserFriendList(List<QqUserFriend> qqUserFriendList) {
		this.qqUserFriendList = qqUserFriendList;
	}

	public ArrayList<QqEduCircleDTO> getCircleList() {
		return circleList;
	}

	public void setCircleList(ArrayList<QqEduCircleDTO> circleList) {
		this.circleList = circleList;
	}

	public String getUserIdentity() {
		return userIdentity;
	}

	public void setUserIdentity(String userIdentity) {
		this.userIdentity = userIdentity;
	}


	public QqEduCircleDTO getCurrentCircle() {
		return currentCircle;
	}

	public void setCurrentCircle(QqEduCircleDTO currentCircle) {
		this.currentCircle = currentCircle;
	}


	private int cNum;
	private QqEducirclePrasie  SnsUsernewsPrasieDTO;
	private  QqEducircleComment	 SnsUserCommentDTO;
	
	public int getcNum() {
		return cNum;
	}

	public void setcNum(int cNum) {
		this.cNum = cNum;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}



	public QqEducirclePrasie getSnsUsernewsPrasieDTO() {
		return SnsUsernewsPrasieDTO;
	}

	public void setSnsUsernewsPrasieDTO(
			QqEducirclePrasie snsUsernewsPrasieDTO) {
		// The field and parameter names differ only in the case of their first letter, which is
		// what lets this assignment reach the field without this.; a rename that made them equal
		// would turn it into a self-assignment of the parameter.
		SnsUsernewsPrasieDTO = snsUsernewsPrasieDTO;
	}

	public QqEducircleComment getSnsUserCommentDTO() {
		return SnsUserCommentDTO;
	}

	public void setSnsUserCommentDTO(
			QqEducircleComment snsUserCommentDTO) {
		SnsUserCommentDTO = snsUserCommentDTO;
	}
	

	/**
	 * Reads and writes the same circleList field as getCircleList/setCircleList, so setting either
	 * name replaces the list seen through both.
	 */
	public ArrayList<QqEduCircleDTO> getSnsUserNewsList() {
		return circleList;
	}

	public void setSnsUserNewsList(ArrayList<QqEduCircleDTO> snsUserNewsList) {
		this.circleList = snsUserNewsList;
	}

	private String vericode;
	
	public String getVericode() {
		return vericode;
	}

	public void setVericode(String vericode) {
		this.vericode = vericode;
	}

	public QqUserInfo getQqUserInfo() {
		return qqUserInfo;
	}

	public void setQqUserInfo(QqUserInfo qqUserInfo) {
		this.qqUserInfo = qqUserInfo;
	}
	
	
}
