package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/***
 * 买手体验帖--取消赞
 */
public class BackUserCancelPraiseResponse  implements Serializable {

    //接口没有返回值
}
