package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/***
 * 买手体验帖--点赞
 */
public class BackUserPraiseResponse  implements Serializable {

    //接口没有返回值
}
