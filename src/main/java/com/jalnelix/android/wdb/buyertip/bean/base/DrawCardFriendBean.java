package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;
import java.util.List;

//邀请好友弹窗
public class DrawCardFriendBean implements Serializable {

	/** 是否完成 */
	public boolean completed;

	/** 标题 */
	public String title;

	/** 大图 */
	public String awardPic;

	/** 弹窗提示语 */
	public String tip;

	/** 底部提示语 */
	public String subTip;

	/** 当前用户此奖品的获取次数 */
	public int prizeNum;

	/** 当前用户以及当前用户邀请的成员积分总和 */
	public int inviteeNum;

	/** 优惠券面值,整数 */
	public String couponNum;

	/** 好友列表 */
	public List<InviteeBean> invitees;

	/** 邀请链接 */
	public String url;

	/**
	 * One invited friend with a score; the invitees list starts null until filled.
	 */
	public static class InviteeBean implements Serializable{

		/** 用户id */
		public String userId;

		/**用户昵称*/
		public String nickName;

		/**用户头像地址*/
		public String headImg;

		/**用户积分*/
		public int score;
	}
}
